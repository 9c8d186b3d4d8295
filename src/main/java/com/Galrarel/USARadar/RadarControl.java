/*
 * Runs one background daemon thread that keeps radar data current and loads its image tiles.
 * getInstance starts the thread and replaces it once it reports finished; other code steers it
 * through the static volatile flags. Each pass of run first decides whether a refresh is due. A
 * full refresh loads a new AppState from the network, merges it into the current one and publishes
 * the new one through USARadarActivity.setAppState, while lighter paths only filter and recycle.
 * The pass then requests tiles one at a time or, without cache, idles up to about 200 s, and
 * sleeps 1 s before the next pass.
 */
package com.Galrarel.USARadar;

import java.util.HashSet;

public final class RadarControl extends Thread {

    /**
     * The single running thread; getInstance creates it lazily and swaps in a new one when this
     * one is finished.
     */
    private static RadarControl instance = null;

    private static volatile boolean fastUpdate = true;//download all frames or just current
    /**
     * Time of the last refresh in milliseconds. 0 makes the next pass refresh at once and keeps it
     * off the fast path, which requires a non-zero value.
     */
    private static volatile long lastUpdateTime = 0;

    /**
     * Set by requestUpdate to make the next pass refresh, bypass the fast path and cut the
     * no-cache wait short. It is cleared when the full branch starts and again after a merge.
     */
    public static volatile boolean forceUpdate = false;
    /**
     * Ends the no-cache idle wait early and is cleared right after that wait.
     */
    public static volatile boolean redrawRequested = false;

    private static int state = 0;//0 started, 5 - error, 7 - finished

    /**
     * Holds the AppState that received the last merge, so its bitmaps can be recycled at the start
     * of the next pass or after the next tile request.
     */
    protected AppState radar = null;
    protected Preferences options = null;
    /**
     * Zoom seen at the last refresh. A different value in options triggers a refresh and stops the
     * scan of radar items during tile loading.
     */
    private int lastZoom = 0;
    /**
     * When true, run leaves its loop at the next check, and isFinished reports true.
     */
    private boolean stopped = false;

    /**
     * Daemon, so this thread alone does not keep the process alive.
     */
    private RadarControl(Preferences pref) {
        super("USARadarUpdateThread");
        options = pref;
        this.setDaemon(true);
    }

    /**
     * Creates and starts the thread on the first call. A finished instance is checked twice, 200
     * ms apart, before a new thread takes its place.
     */
    public static RadarControl getInstance(Preferences pref) {
        try {
            if (instance == null) {
                RadarControl newInstance = new RadarControl(pref);
                if (instance == null) {
                    instance = newInstance;
                    instance.start();
                    return newInstance;
                }
            }
            // A Java thread cannot be started twice, so a finished instance is replaced by a new
            // thread rather than restarted.
            if (instance.isFinished()) {
                Thread.sleep(200);
                if (instance.isFinished()) {
                    instance = new RadarControl(pref);
                    instance.start();
                }
            }
            return instance;
        } catch (Throwable e) {
            AppLog.logException("USA radar update thread exception in get instance. ", e);
        }
        // On any failure the current field is returned as is; it is null if the first construction
        // threw.
        return instance;
    }

    public static void requestUpdate() {
        forceUpdate = true;
    }

    public static void setFastUpdate(boolean value) {
        // Zeroing lastUpdateTime when fast mode is turned off makes the next pass run a full
        // refresh without waiting out the 60 s interval.
        if (!value) lastUpdateTime = 0;
        fastUpdate = value;
    }

    public static void requestRedraw() {
        redrawRequested = true;
    }

    /**
     * state is static, so it reflects whichever thread last ran or ended.
     */
    private boolean isFinished() {
        return stopped || (state == 7);
    }

    public final void run() {

        super.run();

        // Reset on start, so a new thread is not reported finished because of its predecessor's
        // value.
        state = 0;

        try {
            do {
                if (stopped) break;

                // leaving this block skips the image loading below
                update:
                try {
                    // Recycles the AppState kept from the previous merge before dropping the
                    // reference.
                    if (radar != null) {
                        radar.recycleAll();
                    }
                    radar = null;

                    AppState appState = USARadarActivity.getAppState();
                    // Read once per pass and used for both the refresh choice and the tile loading
                    // further down.
                    final boolean hasCache = appState.hasCache();
                    long currentTime = System.currentTimeMillis();
                    // A fresh empty set is handed to applyFilter on every path of this pass.
                    HashSet<Long> cachedNWideRadar = new HashSet<Long>();

                    if (lastZoom != options.getZoomLast())
                        AppLog.log("Update becouse mLastZoom != mOptionsFile.getZoomLast() " + lastZoom + "!=" + options.getZoomLast());

                    // A refresh is due when over 60 s have passed, when one is forced, when none
                    // has been done yet, or when the zoom changed. For example, a last update at
                    // 100000 ms and a current time of 161000 ms gives 61000, which is over 60000.
                    if ((currentTime - lastUpdateTime > 60 * 1000) || forceUpdate || (lastUpdateTime == 0) || (lastZoom != options.getZoomLast())) {

                        lastZoom = options.getZoomLast();
                        // Fast path: in fast mode, not forced and after an earlier refresh, with
                        // no cache or with data already present, it only filters, recycles and
                        // stamps the time. It then skips tile loading and the idle wait.
                        if ((fastUpdate) && (!forceUpdate) && (lastUpdateTime != 0) && ((!hasCache) || (appState.hasData()))) {
                            appState.applyFilter(cachedNWideRadar, !fastUpdate);
                            appState.recycleOldest();
                            appState.recycleExceptLast();
                            appState.recycleAll();
                            lastUpdateTime = System.currentTimeMillis();
                            break update;
                        } else {
                            forceUpdate = false;

                            // Without cache, it filters and recycles like the fast path and also
                            // skips tile loading and the idle wait.
                            if (!hasCache) {
                                appState.applyFilter(cachedNWideRadar, !fastUpdate);
                                appState.recycleOldest();
                                appState.recycleExceptLast();
                                appState.recycleAll();
                                lastUpdateTime = System.currentTimeMillis();
                                break update;
                            } else {
                                // With cache, a new AppState is fetched from the network and
                                // merged into the current one. The new one is then published, and
                                // the merged old one is kept in radar for later recycling.
                                appState.applyFilter(cachedNWideRadar, !fastUpdate);
                                lastUpdateTime = currentTime;

                                AppState newAppState = new AppState(options);
                                lastZoom = options.getZoomLast();

                                newAppState.loadFromNetwork();

                                // Reread after the network load, so a zoom change made during the
                                // load counts as seen and does not trigger another refresh.
                                lastZoom = options.getZoomLast();

                                appState.mergeFrom(newAppState);

                                forceUpdate = false;

                                radar = appState;
                                USARadarActivity.setAppState(newAppState);

                                AppLog.log("USA radar updated XML with " + ((System.currentTimeMillis() - currentTime) / 1000) + " sec.");

                                sleep(20);

                                newAppState.recycleOldest();
                                newAppState.recycleExceptLast();
                                newAppState.recycleAll();

                                try {
                                    System.gc();
                                } catch (Throwable e1) {
                                    AppLog.logException("USA radar update thread exception in GC", e1);
                                }
                            }
                        }
                    }

                    // Each round scans frames, then grid indexes, then radar items from last to
                    // first, and starts at most one tile load before breaking out of all three
                    // loops.
                    if (hasCache) {
                        final AppState stateNow = USARadarActivity.getAppState();
                        long timeLoadStart = System.currentTimeMillis();
                        int frameCount = stateNow.getMaxFrameCount();
                        // All frames are loaded only when an image is pending and fast mode is
                        // off; otherwise only frame 0 is loaded.
                        boolean loadAllFrames = stateNow.hasPendingImage() && !fastUpdate;
                        if (!loadAllFrames) frameCount = 1;

                        // At most 100 rounds. The loop ends sooner when no tile was requested, the
                        // cache is gone, the thread is stopped, or 60 s have passed since
                        // timeLoadStart.
                        for (int round = 0; round < 100; round++) {
                            boolean anyMissedImage = false;

                            for (int frame = 0; (frame < frameCount) && !stopped; frame++) {

                                for (int i = 0; i < stateNow.getGridSize(); i++) {
                                    // The scan also ends as soon as the zoom in options differs
                                    // from lastZoom.
                                    for (int j = stateNow.getRadarItems().size() - 1; (j >= 0) && (lastZoom == options.getZoomLast()); j--) {
                                        RadarFrameSet radarFrameSet = stateNow.getRadarItems().get(j);
                                        if (radarFrameSet == null) continue;
                                        RadarFrame radarFrame = radarFrameSet.getFrame(frame);
                                        if ((radarFrame == null) || (!radarFrame.hasRects())) continue;

                                        // A non-null tile at grid index i is treated as one to
                                        // load; null means nothing to fetch there.
                                        BitmapTile radarTile = radarFrame.getTileAt(i);

                                        if (radarTile != null) {
                                            // Marks the frame being loaded; it is reset to -1 once
                                            // loading ends.
                                            stateNow.setCurrentIndex(frame);

                                            anyMissedImage = true;

                                            int loadResult = radarTile.startLoadThread(radarFrame.buildUrl(radarTile.getZoom(), radarTile.getRow(), radarTile.getColumn()), stateNow);
                                            // A result of 0 while a tile of the frame's level i
                                            // reports an error switches server and clears
                                            // lastUpdateTime, which forces a full update on the
                                            // next pass.
                                            if ((loadResult == 0) && (radarFrame.hasTileError(i))) {
                                                AppState.switchLastGoodServer(" Update image");
                                                lastUpdateTime = 0;
                                            }

                                            // After each request, the kept merge target and the
                                            // current state's bitmaps are recycled, so bitmaps are
                                            // freed as each tile load is started.
                                            if (radar != null) {
                                                radar.recycleAll();
                                            }
                                            radar = null;

                                            int recycled = stateNow.recycleAll();
                                            if (recycled > 0) {
                                                AppLog.log("radar recicled last: " + recycled + " bitmaps");
                                            }

                                            // Fast mode narrows any later rounds to frame 0.
                                            if (fastUpdate) {
                                                frameCount = 1;//update first frame only
                                                anyMissedImage = true;
                                            }
                                            break;
                                        }
                                    }
                                    // Leaves the grid loop once a request was made, so only one
                                    // load starts per round.
                                    if (anyMissedImage || stopped || frame >= frameCount) break;
                                }
                                if (anyMissedImage || stopped) break;
                            }

                            long timeNow = System.currentTimeMillis();
                            if (!stateNow.hasCache() || !anyMissedImage || stopped || (timeNow - timeLoadStart > 60 * 1000)) {
                                break;
                            }
                            sleep(10);
                        }
                        // -1 clears the loading marker once the rounds end.
                        stateNow.setCurrentIndex(-1);
                    } else {
                        // Without cache, waits up to 100 × 2 s, about 200 s, and stops early on
                        // forceUpdate, stop or redrawRequested.
                        for (int i = 0; i < 100 && !forceUpdate && !stopped && !redrawRequested; i++) {
                            sleep(2000);
                        }
                        redrawRequested = false;
                    }
                } catch (java.lang.Throwable e) {
                    // A failure in one pass is logged, and the loop continues with the next pass
                    // after the 1 s pause.
                    AppLog.logException("USA radar update thread exception in update time. ", e);
                }
                if (stopped) break;
                this.sleep(1000);
                if (stopped) break;
            } while (true);
            // Every exit path ends with state 7, so isFinished lets getInstance replace this
            // thread.
            state = 7;
        } catch (java.lang.Throwable e) {
            AppLog.logException("USA radar update thread exception in runtime. ", e);
            state = 5;
        }

        state = 7;
    }

}
