/*
 * Runs one background daemon thread that keeps loading alerts through an AlertsDownloader and
 * serves the latest list to callers. getInstance creates and starts the thread on first use. When
 * the running thread has stopped, getInstance replaces it with a fresh one that reuses the same
 * downloader. getAlarms goes through getInstance, so reading alerts also revives the loop.
 * setEnabled pauses loading without ending the thread, and requestUpdate cuts short the wait after
 * a successful load. The static state field is shared by every instance and tells getInstance
 * whether the current thread has finished.
 */
package com.Galrarel.USARadar;

import java.util.ArrayList;

public final class AlarmUpdateThread extends Thread {


    /**
     * Checked at every step of run and read by isStopped.
     */
    private boolean stopRequested = false;

    private static AlarmUpdateThread instance = null;

    private static volatile boolean enabled = true;

    private AlertsDownloader alarmData = new AlertsDownloader();

    private static volatile boolean updateRequested = false;

    /**
     * Shared by all instances: run sets 0 on start, 5 after an exception and 7 on exit, so any
     * thread whose run has returned reads as stopped.
     */
    private static int state = 0;

    public AlarmUpdateThread()
    {
        super("USARadarAlarmUpdateThread");
        setDaemon(true);
    }

    public static AlarmUpdateThread getInstance()
    {
        try
        {
            if (instance == null)
            {
                AlarmUpdateThread thread = new AlarmUpdateThread();

                if (instance == null)
                {
                    instance = thread;
                    AppLog.log("USA radar alarm update thread created");
                    thread.start();
                    return thread;
                }
            }

            // The 200 ms pause lets a just-started replacement reset the shared state to 0 before
            // another replacement is made.
            if (instance.isStopped())
            {
                sleep(200);
                if (instance.isStopped()) {
                    AppLog.log("USA radar alarm update thread started");
                    // a finished thread cannot start again: a new one takes over its alerts
                    AlarmUpdateThread thread = new AlarmUpdateThread();
                    // The new thread takes over the downloader, so alerts loaded earlier stay
                    // available through getAlarms.
                    thread.alarmData = instance.alarmData;
                    instance = thread;
                    thread.start();
                }
            }
        }
        catch (Throwable err2)
        {
            AppLog.logException("USA radar alarm update thread exception in get instance. ", err2);
        }

        return instance;
    }

    public  static void setEnabled(boolean enable)
    {
        enabled = enable;
    }

    public static ArrayList getAlarms()
    {
        AlarmUpdateThread alarmThread = AlarmUpdateThread.getInstance();
        // Returns null only when getInstance itself returned null.
        return ((alarmThread == null) ? null : alarmThread.alarmData.getAlerts());
    }

    public static void requestUpdate()
    {
        updateRequested = true;
    }

    private boolean isStopped()
    {
        return stopRequested || (state == 7);
    }

    @Override
    public final void run()
    {
        super.run();

        state = 0;

        try {
            for (;;)
            {
                if (stopRequested)
                    break;

                // A 100 ms poll; while disabled the loop keeps spinning at this rate without
                // loading.
                sleep(100);

                if (!enabled)
                    continue;

                // Clearing the flag before the load means a request made during the load survives
                // and shortens the wait that follows.
                updateRequested = false;

                // A failed load is retried after 5 seconds; a successful one waits for the next
                // update below.
                if (!alarmData.load())
                    sleep(5000);
                else
                {
                    if (stopRequested)
                        break;

                    sleep(1000);

                    long start = System.currentTimeMillis();
                    // Waits up to 600 one-second steps, also capped at 5 minutes of wall time;
                    // since each step sleeps at least 1 s, the 5-minute check normally ends the
                    // wait after about 300 steps.
                    for (int i = 0; i < 600; i++)
                    {
                        if (stopRequested || updateRequested)
                            break;

                        sleep(1000);
                        if (start + 5*60*1000 < System.currentTimeMillis())
                            // we can wait for maximum 5 mintes, while next load started
                            break;
                    }

                    if (stopRequested)
                        break;
                }
            }

            state = 7;
        }
        catch (Throwable err)
        {
            AppLog.logException("USA radar update thread exception in runtime. ", err);
            state = 5;
        }

        // Reached after both a normal exit and an exception, so isStopped always sees a finished
        // thread.
        state = 7;

    }
}
