/*
 * Runs the map screen against RadarHost and checks radar and alert behaviour end to end. Radar
 * frames load for the stations in view and are drawn only inside their bounds. Play and step move
 * the frame time and dots. Alerts are drawn, tapped, mailed and filtered by category. Large images
 * split into tiles, old frames are released, and failed or partial downloads keep earlier data.
 * The helpers find a station by name, list alert subtitles, map station bounds to screen pixels,
 * and detect echo pixels. waitFor lets the background work run until a condition holds.
 */
package com.Galrarel.USARadar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.xml.sax.InputSource;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadarTest
{
    private static void waitFor(USARadarActivity activity, BooleanSupplier done) throws Exception
    {
        // Polls up to 80 times, each round calling RadarHost.run with 500, then fails if the
        // condition still does not hold.
        for (int i = 0; i < 80 && !done.getAsBoolean(); i++)
            RadarHost.run(activity, 500);
        assertTrue(done.getAsBoolean());
    }

    private static RadarFrameSet station(String name)
    {
        // Returns null until a station of that name has been loaded.
        for (RadarFrameSet set : USARadarActivity.getAppState().getRadarItems())
            if (set.name.equals(name))
                return set;
        return null;
    }

    private static List<String> alerts()
    {
        List<String> names = new ArrayList<String>();
        // getAlarms is null before the first alert download, and then the list is empty.
        if (AlarmUpdateThread.getAlarms() != null)
            for (Object alert : AlarmUpdateThread.getAlarms())
                names.add(((MapArea) alert).getSubtitle());
        return names;
    }

    private static Rect pixels(USARadarActivity activity, RadarFrameSet set)
    {
        // GeoPoint takes latitude then longitude in millionths of a degree, so top with left gives
        // the upper-left corner and bottom with right the lower-right.
        Point ul = activity.mapView.getProjection().toPixels(new GeoPoint((int) set.top, (int) set.left), null);
        Point lr = activity.mapView.getProjection().toPixels(new GeoPoint((int) set.bottom, (int) set.right), null);
        return new Rect(ul.x, ul.y, lr.x, lr.y);
    }

    private static boolean echo(int pixel)
    {
        // A yellowish pixel: red and green above 150 and blue below 90.
        return Color.red(pixel) > 150 && Color.green(pixel) > 150 && Color.blue(pixel) < 90;
    }

    /** The label a user reads for a frame: its time from the file name (UTC), in this zone. */
    private static String timeLabel(RadarFrameSet set, int index) throws Exception
    {
        String name = set.getFrame(index).getFileName();
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH-mm-ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Parses the text between the first '_' and ".gif" as UTC and formats it in the default
        // zone. Example: a stamp with hours field 08 and minutes 30 reads "8:30 AM" when the zone
        // is UTC.
        return new SimpleDateFormat("h:mm a", Locale.US).format(utc.parse(name.substring(name.indexOf('_') + 1, name.indexOf(".gif"))));
    }

    private static float currentDotX(Screen screen)
    {
        // Picks the dot with the largest second value and returns its first value, its x.
        float[] biggest = screen.dots.get(0);
        for (float[] dot : screen.dots)
            if (dot[1] > biggest[1])
                biggest = dot;
        return biggest[0];
    }

    @Test
    public void radarFramesFromTheServerAreDrawnOverTheirStations() throws Exception
    {
        USARadarActivity activity = Screen.start();
        waitFor(activity, () -> station("KFWS") != null && RadarHost.loadedTiles(station("KFWS")) > 0
            && RadarHost.loadedTiles(station("KLOT")) > 0);

        assertEquals(3, USARadarActivity.getAppState().getRadarItems().size());
        RadarFrameSet kfws = station("KFWS");
        assertEquals(6, kfws.frames.size());
        // The bounds in millionths of a degree: left −100.1°, top 34.9°, right −94.5°, bottom
        // 30.3°.
        assertEquals(new Rect(-100100000, 34900000, -94500000, 30300000), new Rect((int) kfws.left, (int) kfws.top, (int) kfws.right, (int) kfws.bottom));
        // the map starts over the middle of the country: the east coast station loads nothing
        assertEquals(0, RadarHost.loadedTiles(station("KOKX")));

        Screen screen = Screen.draw(activity);
        Rect fws = pixels(activity, kfws);
        Rect lot = pixels(activity, station("KLOT"));
        int inside = 0;
        int outside = 0;
        for (int y = 0; y < screen.bitmap.getHeight(); y++)
            for (int x = 0; x < screen.bitmap.getWidth(); x++)
                if (echo(screen.bitmap.getPixel(x, y)))
                {
                    // Echo pixels inside KFWS count as inside. Pixels inside KLOT are counted as
                    // neither. Any other echo pixel is drawn outside every station, and the test
                    // expects none.
                    if (fws.contains(x, y))
                        inside++;
                    else if (!lot.contains(x, y))
                        outside++;
                }
        assertTrue(inside > 10);
        assertEquals(0, outside);
        // The download total comes first in the drawn text.
        assertTrue(screen.texts.toString(), screen.texts.get(0).matches("\\d+ KBytes.*"));

        // A centre far from every station, where the map reports no radar.
        activity.mapView.getController().setCenter(new GeoPoint(30000000, -40000000));
        assertTrue(Screen.draw(activity).shows("No radar"));
    }

    @Test
    public void playStopAndStepMoveTheFrameDotsAndTime() throws Exception
    {
        USARadarActivity activity = Screen.start();
        waitFor(activity, () -> station("KFWS") != null && RadarHost.loadedTiles(station("KFWS")) >= 6);
        RadarFrameSet kfws = station("KFWS");

        // playing at the start: the play button stops at the newest frame
        Screen.press(activity, "play");
        // Stopping is saved at once under the key animationstate.
        assertFalse(activity.getPrefs().isAnimationState());
        assertTrue(Screen.options(activity).contains("animationstate##false"));
        Screen newest = Screen.draw(activity);
        assertTrue(newest.texts.toString(), newest.shows(timeLabel(kfws, 0)));

        // a step goes from the newest frame round to the oldest, then one newer
        Screen.press(activity, "step");
        Screen oldest = Screen.draw(activity);
        // Frame 5 is the oldest; its dot lies left of the newest frame's dot, and one step moves
        // it back to the right.
        assertTrue(oldest.texts.toString(), oldest.shows(timeLabel(kfws, 5)));
        assertTrue(currentDotX(oldest) < currentDotX(newest));
        Screen.press(activity, "step");
        Screen next = Screen.draw(activity);
        assertTrue(next.shows(timeLabel(kfws, 4)));
        assertTrue(currentDotX(next) > currentDotX(oldest));

        Screen.press(activity, "play");
        // A second press resumes playing.
        assertTrue(activity.getPrefs().isAnimationState());
    }

    @Test
    public void alertsAreDrawnTappedAndSentByMail() throws Exception
    {
        USARadarActivity activity = Screen.start();
        // Three alerts arrive in the first download, without the two that appear only later.
        waitFor(activity, () -> alerts().size() == 3);
        assertFalse(alerts().contains("High Wind Warning"));
        assertFalse(alerts().contains("Severe Thunderstorm Watch"));

        // Zooms in over the tornado area so its outline is drawn in the colour of category 1.
        activity.mapView.getController().setZoom(8);
        activity.mapView.getController().setCenter(new GeoPoint(32800000, -96600000));
        int tornadoColour = AlertCategory.fromId(activity.getPrefs(), 1).getColor();
        assertTrue(Screen.draw(activity).pathColors.contains(tornadoColour));

        Point inside = activity.mapView.getProjection().toPixels(new GeoPoint(32800000, -97250000), null);
        // A tap inside the area shows its label.
        Screen.tap(activity, inside.x, inside.y);
        assertTrue(Screen.draw(activity).shows("Tornado Warning >>>"));

        MapArea tornado = (MapArea) AlarmUpdateThread.getAlarms().get(alerts().indexOf("Tornado Warning"));
        // A tap on the alert's centre opens the send dialog with the alert text; Send starts a
        // mail whose subject is the alert name.
        Screen.tap(activity, tornado.bounds.centerX(), tornado.bounds.centerY());
        shadowOf(Looper.getMainLooper()).idle();
        AlertSendDialog dialog = (AlertSendDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.IDAlert)).getText().toString().endsWith("A tornado was reported near the airport. Take shelter now."));
        dialog.findViewById(R.id.IDSend).performClick();
        Intent mail = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Tornado Warning", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Take shelter now."));

        // Disabling category 1 removes its colour from the drawing without a new download.
        AlertCategory.fromId(activity.getPrefs(), 1).setEnabled(false, activity);
        assertFalse(Screen.draw(activity).pathColors.contains(tornadoColour));

        // Europe alerts come with the next download once the alerts list asks for them
        activity.showDialog(5);
        ShadowDialog.getLatestDialog().findViewById(R.id.IDEuro).performClick();
        assertTrue(activity.getPrefs().isAlertsEU());
        waitFor(activity, () -> alerts().contains("High Wind Warning"));
    }

    @Test
    public void largeImagesSplitIntoTilesOverTheStation() throws Exception
    {
        // At the default image size a frame has 3 zoom levels. Its URL swaps the svc folder for
        // png and appends _25 before ".gif".
        AppState state = new AppState(Preferences.getInstance());
        String path = "http://host/ridge/svc/KFWS_2026-12-16T08-30-00.gif";
        RadarFrame small = new RadarFrame(state);
        small.setPath(path);
        assertEquals(3, small.zoomLevels.length);
        assertEquals("http://host/ridge/png/KFWS_2026-12-16T08-30-00_25.gif", small.buildUrl(25, 0, 0));

        // With image size 200 a fourth level appears. Its URLs add station, size and first index
        // as folders, and size-first-second as the suffix.
        state.setImageSize(200);
        RadarFrame large = new RadarFrame(state);
        large.setPath(path);
        assertEquals(4, large.zoomLevels.length);
        assertEquals("http://host/ridge/png/KFWS/200/1/KFWS_2026-12-16T08-30-00_200-1-3.gif", large.buildUrl(200, 1, 3));

        // top, left, right, bottom: each tile of the 2 x 2 grid covers a quarter of the station
        large.setBounds(34900000, -100100000, -94500000, 30300000, 840, 800);
        BitmapTile[] tiles = large.zoomLevels[2].tiles;
        assertEquals(4, tiles.length);
        for (BitmapTile tile : tiles)
        {
            assertTrue(tile.minX >= -100100000 && tile.maxX <= -94500000 && tile.minX < tile.maxX);
            // One unit of slack on y allows for rounding when the latitude span is divided between
            // the two rows.
            assertTrue(tile.minY >= 30300000 - 1 && tile.maxY <= 34900000 + 1 && tile.minY < tile.maxY);
        }
        // The box near the south-east corner touches tiles[3] and not tiles[0].
        assertTrue(tiles[3].intersects(-95000000, 31000000, -94600000, 30500000));
        assertFalse(tiles[0].intersects(-95000000, 31000000, -94600000, 30500000));
        // A new grid has no pending loads.
        assertFalse(new TileGrid(0, 512).hasPending());

        // the station's own pixel size, when the server gives it, reaches the grids of its frames
        AppState parsed = new AppState(Preferences.getInstance());
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(new InputSource(new StringReader("<rad zoom=\"100\"><ridge n=\"KFWS\" ullt=\"34.9\" ulln=\"-100.1\" rblt=\"30.3\" rbln=\"-94.5\" w=\"420\" h=\"400\"/></rad>")),
            new RidgeXmlHandler(Preferences.getInstance(), parsed));
        parsed.getRadarItems().get(0).loadFrames(new ArrayList<Object>(Arrays.asList(small)));
        // The station height 400 over the XML zoom 100 scales level 0: 25 × 400 / 100 = 100.
        assertEquals(25 * 400 / 100, small.zoomLevels[0].getHeight());
    }

    private static BitmapTile loadFirstTile(RadarFrame frame)
    {
        BitmapTile tile = frame.zoomLevels[0].tiles[0];
        // Loads tile 0 of level 0 at that tile's own zoom. A positive result means data arrived; a
        // failed load returns 0, as the last test shows.
        assertTrue(tile.loadUrl(frame.buildUrl(tile.getZoom(), 0, 0)) > 0);
        return tile;
    }

    @Test
    public void framesOlderThanTheRefreshLimitAreReleased() throws Exception
    {
        RadarHost.startServer();
        Preferences prefs = new Preferences();
        prefs.setUpdatePeriod(10);
        AppState state = new AppState(prefs);
        assertTrue(state.loadFromNetwork());
        // Index 1 is KFWS in the order the server lists the stations.
        RadarFrameSet kfws = state.getRadarItems().get(1);
        BitmapTile newest = loadFirstTile(kfws.getFrame(0));
        BitmapTile oldest = loadFirstTile(kfws.getFrame(5));

        // six frames of ten minutes are all within the limit; with two frames the oldest is not
        state.recycleOldest();
        assertNotNull(oldest.getBitmap());
        // With two frames kept, frame 5 falls outside the limit and loses its bitmap, while frame
        // 0 keeps it.
        prefs.setFramesCount(2);
        state.recycleOldest();
        assertNull(oldest.getBitmap());
        assertNotNull(newest.getBitmap());
    }

    @Test
    public void aFailedDownloadKeepsWhatWasThere() throws Exception
    {
        Preferences.getInstance().loaded = true;
        HttpServer server = RadarHost.startServer();
        AlertsDownloader downloader = new AlertsDownloader();
        assertTrue(downloader.load());
        List<?> alerts = downloader.getAlerts();
        assertEquals(3, alerts.size());
        AppState state = new AppState(Preferences.getInstance());
        assertTrue(state.loadFromNetwork());

        // With the server stopped, both loads fail. The downloader keeps the same list object and
        // the state keeps its data.
        server.stop(0);
        assertFalse(downloader.load());
        assertSame(alerts, downloader.getAlerts());
        assertFalse(state.loadFromNetwork());
        assertTrue(state.hasData());
        // With no server, the fetch returns null instead of throwing.
        assertNull(XmlFetcher.getXmlWithRetry(Preferences.getInstance(), 4, "", new int[1], new int[1], new String[1], null));

        // a tile whose download breaks off partway is a failed load, not a tile
        server = RadarHost.startServer();
        String path = "/ridge/svc/KFWS_2026-12-16T08-30-00_25.gif";
        byte[] png;
        try (InputStream in = new URL("http://127.0.0.1:" + server.getAddress().getPort() + path).openStream())
        {
            png = in.readAllBytes();
        }
        try (ServerSocket broken = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            new Thread(() -> {
                try (Socket client = broken.accept(); OutputStream out = client.getOutputStream())
                {
                    // The chunk header announces the full image length, but only half the bytes
                    // are written before the socket closes.
                    out.write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n" + Integer.toHexString(png.length) + "\r\n").getBytes());
                    out.write(png, 0, png.length / 2);
                }
                catch (Exception e)
                {
                }
            }).start();
            BitmapTile tile = new BitmapTile(25);
            // A cut-off download returns 0, leaves no bitmap and sets the error flag.
            assertEquals(0, tile.loadUrl("http://127.0.0.1:" + broken.getLocalPort() + path));
            assertNull(tile.getBitmap());
            assertTrue(tile.hasError());
        }
    }
}
