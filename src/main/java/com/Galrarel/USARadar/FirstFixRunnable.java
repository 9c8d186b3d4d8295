/*
 * Logs, then calls the overlay's moveToMyLocation with the activity's map view and false. Nothing
 * happens when getInstance returns no activity yet.
 */
package com.Galrarel.USARadar;

final class FirstFixRunnable implements Runnable {
    final RadarOverlay owner;

    FirstFixRunnable(RadarOverlay owner) {
        this.owner = owner;
    }

    public final void run() {
        AppLog.log("moveToMyLocation runOnFirstFix");
        USARadarActivity activity = USARadarActivity.getInstance();
        if (activity != null) {
            owner.moveToMyLocation(activity.mapView, false);
        }
    }
}
