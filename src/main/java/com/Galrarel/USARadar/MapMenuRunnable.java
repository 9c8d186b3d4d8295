/*
 * Logs, then asks the current activity to show dialog 6. It does nothing when no activity instance
 * is available.
 */
package com.Galrarel.USARadar;

final class MapMenuRunnable implements Runnable {
    final RadarOverlay owner;

    MapMenuRunnable(RadarOverlay owner) {
        this.owner = owner;
    }

    public final void run() {
        AppLog.log("DIALOG_MAP_MENU started");
        USARadarActivity activity = USARadarActivity.getInstance();
        if (activity != null)
            activity.showDialog(6);
    }
}
