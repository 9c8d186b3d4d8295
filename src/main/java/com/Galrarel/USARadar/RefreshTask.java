/*
 * A daemon thread that drives the radar animation. Each cycle advances the overlay one step and
 * invalidates the map view from this thread. It then keeps calling refreshOverlay while it waits
 * about 50 × (speed + 1) ms. stopAnimation ends the loop at its next check.
 */
package com.Galrarel.USARadar;

import com.google.android.maps.MapView;

public final class RefreshTask extends Thread {

    private static int speed = 10;//50 msec x speed
    private com.google.android.maps.MapView mapView = null;
    /**
     * Volatile, so a stopAnimation call from another thread is seen by the loop.
     */
    private volatile boolean stopped = false;

    public RefreshTask(com.google.android.maps.MapView mapview) {
        super("USARadarViewThread");

        mapView = mapview;

        this.setDaemon(true);
    }

    /**
     * Levels 0 to 4 give 1, 4, 10, 40 and 100 extra 50 ms waits. For example, level 2 gives 10, so
     * about 550 ms per frame with the fixed 50 ms. Other levels leave speed unchanged.
     */
    public static void setSpeedLevel(int level) {
        switch (level) {
            case 0:
                speed = 1;
                break;
            case 1:
                speed = 4;
                break;
            case 2:
                speed = 10;
                break;
            case 3:
                speed = 40;
                break;
            case 4:
                speed = 100;
                break;
            default:
                break;
        }
    }

    public final void stopAnimation() {
        stopped = true;
    }

    public final void run() {
        try {
            while (!stopped && !stopped) {
                RadarOverlay.advanceAnimation(false);

                // postInvalidate is the View call meant for threads other than the UI thread.
                mapView.postInvalidate();

                if (stopped) break;

                USARadarActivity.refreshOverlay();

                sleep(50);

                USARadarActivity.refreshOverlay();

                for (int i = 0; i < speed && !stopped; i++) {
                    USARadarActivity.refreshOverlay();

                    sleep(50);
                }
            }

        } catch (Throwable throwable) {
            AppLog.logException("USA radar activity failed animation ", throwable);
        }
        super.run();
    }
}
