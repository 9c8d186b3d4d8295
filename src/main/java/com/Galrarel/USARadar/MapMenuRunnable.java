package com.Galrarel.USARadar;

final class MapMenuRunnable implements Runnable {
    final RadarOverlay owner;

    MapMenuRunnable(RadarOverlay radaroverlay) {
        owner = radaroverlay;
    }

    public final void run() {
        // Logs before the null check, so the message appears even when no activity exists to show
        // dialog 6.
        AppLog.log("DIALOG_MAP_MENU started");
        USARadarActivity usaradaractivity = USARadarActivity.getInstance();
        if (usaradaractivity != null)
            usaradaractivity.showDialog(6);
    }
}
