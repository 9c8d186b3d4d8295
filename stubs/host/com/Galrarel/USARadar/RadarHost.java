// Stand-in for the Android device that hosts the app: runs it under Robolectric as a user starts it.
// It starts the stand-in radar server on a free 127.0.0.1 port, points XmlFetcher's addresses at it,
// starts USARadarActivity (create, start, resume, visible), keeps the main looper going for
// -Dseconds (20 by default), prints what the screen holds and writes target/usaradar.png.
// Not part of the test run: mvn test -Dtest=RadarHost -Dseconds=20
package com.Galrarel.USARadar;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import stubserver.RadarServer;

/**
 * Runs on a fixed 400 × 700 dp screen set by the qualifiers below, not on a real device's size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp")
public class RadarHost
{
    /** The setting: XmlFetcher's three addresses point at the stand-in server on this machine. */
    public static HttpServer startServer() throws IOException
    {
        HttpServer server = RadarServer.start(0, new File("stubs/data"));
        XmlFetcher.primaryIp = XmlFetcher.backupIp = XmlFetcher.thirdIp = "127.0.0.1:" + server.getAddress().getPort();
        return server;
    }

    /**
     * Runs the main looper for about that long, the fake clock in step with the real one, and draws
     * the window ten times a second, as the device's display would.
     */
    public static void run(USARadarActivity activity, long millis) throws InterruptedException
    {
        // Unlike a device, the main looper runs only during each 100 ms idleFor step; between
        // steps the thread sleeps and queued work waits.
        for (long end = System.nanoTime() + millis * 1000000; System.nanoTime() < end; Thread.sleep(100))
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            screenshot(activity);
        }
    }

    public static int loadedTiles(RadarFrameSet set)
    {
        int tiles = 0;
        for (Object frame : set.frames)
            for (TileGrid grid : ((RadarFrame) frame).zoomLevels)
                for (BitmapTile tile : grid.tiles)
                    tiles += tile.isReady() ? 1 : 0;
        return tiles;
    }

    public static Bitmap screenshot(USARadarActivity activity)
    {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void start() throws Exception
    {
        startServer();
        USARadarActivity activity = Robolectric.buildActivity(USARadarActivity.class).setup().get();
        run(activity, Integer.getInteger("seconds", 20) * 1000L);

        Preferences prefs = activity.getPrefs();
        System.out.println("activated: " + prefs.isActivated() + ", " + prefs.getActivationMessage());
        for (RadarFrameSet set : USARadarActivity.getAppState().getRadarItems())
            System.out.println("radar " + set.name + ": " + set.frames.size() + " frames, " + loadedTiles(set) + " tiles loaded");
        if (AlarmUpdateThread.getAlarms() != null)
            for (Object alert : AlarmUpdateThread.getAlarms())
                System.out.println("alert: " + ((MapArea) alert).getSubtitle() + (((MapArea) alert).isAvailable() ? "" : " (category off)"));
        System.out.println("status: " + USARadarActivity.getAppState().getStatusText());

        File png = new File("target/usaradar.png");
        try (FileOutputStream out = new FileOutputStream(png))
        {
            screenshot(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }
}
