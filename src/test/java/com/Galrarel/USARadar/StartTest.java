/*
 * Robolectric tests that start USARadarActivity through Screen and check, by drawing and touching
 * its map, the startup state, the map buttons, the distance label and the long-press map menu.
 * Each test starts a fresh activity with Screen.start, which points the app at the local radar
 * server before creating it. Native graphics mode makes drawing produce real pixels, which the
 * first test counts. Option changes are checked both through Preferences and through the saved
 * options file.
 */
package com.Galrarel.USARadar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest
{
    /**
     * Names of every live thread in the JVM, used to check that the app's worker threads were
     * started.
     */
    private static List<String> threadNames()
    {
        List<String> names = new ArrayList<String>();
        for (Thread thread : Thread.getAllStackTraces().keySet())
            names.add(thread.getName());
        return names;
    }

    @Test
    public void startLoadsOptionsStartsThreadsAndShowsTheActivationMessageWhenRefused() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // Loaded first, then two values changed and saved, so the activity reads them when it
        // starts.
        Preferences saved = new Preferences();
        saved.load(context);
        // Eleven days back: 11 × 24 × 3600 × 1000 = 950,400,000 ms before now.
        saved.setMarketPlaceLastAllowDate(System.currentTimeMillis() - 11L * 24 * 3600 * 1000);
        saved.setZoom(6);
        saved.save(context);

        USARadarActivity activity = Screen.start();

        assertTrue(activity.getPrefs().loaded);
        // 6 comes from the saved options; without them the next test sees 4.
        assertEquals(6, activity.mapView.getZoomLevel());
        assertTrue(activity.mapView.getOverlays().get(0) instanceof MyLocationOverlay2);
        assertTrue(activity.mapView.getOverlays().get(1) instanceof RadarOverlay);
        assertNotNull(USARadarActivity.getAppState());
        assertTrue(threadNames().contains("USARadarUpdateThread"));
        assertTrue(threadNames().contains("USARadarAlarmUpdateThread"));
        assertTrue(threadNames().contains("USARadarViewThread"));

        // the stand-in licence server refuses, and the last allow is 11 days old
        assertFalse(activity.getPrefs().isActivated());
        Screen screen = Screen.draw(activity);
        assertTrue(screen.shows("License error"));
        assertFalse(screen.shows("0 bytes"));
        // Counts exact Color.RED pixels in the top 60 rows across the full width; anti-aliased
        // edges do not match, so a threshold of 20 is used rather than an exact count.
        int red = 0;
        for (int y = 0; y < 60; y++)
            for (int x = 0; x < screen.bitmap.getWidth(); x++)
                if (screen.bitmap.getPixel(x, y) == Color.RED)
                    red++;
        assertTrue(red > 20);
    }

    @Test
    public void mapButtonsZoomToggleOpenTheOptionsAndGoBack() throws Exception
    {
        USARadarActivity activity = Screen.start();
        Context context = activity;
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // No zoom was saved in this test, so the map starts at 4.
        assertEquals(4, activity.mapView.getZoomLevel());

        // Each press redraws first, so the bounds it taps match the current zoom's layout.
        Screen.press(activity, "zoomIn");
        assertEquals(5, activity.mapView.getZoomLevel());
        assertTrue(shadowOf(vibrator).isVibrating());
        Screen.press(activity, "zoomOut");
        Screen.press(activity, "zoomOut");
        Screen.press(activity, "zoomOut");
        Screen.press(activity, "zoomOut");
        // 5 → 4 → 3 → 2, and the fourth zoomOut leaves 2, so the app stops zooming out at 2
        // although the map itself allows 1.
        assertEquals(2, activity.mapView.getZoomLevel());
        activity.mapView.getController().setZoom(17);
        Screen.press(activity, "zoomIn");
        // At 17 a zoomIn press changes nothing, so the app's upper limit is 17, below the map's
        // own 21.
        assertEquals(17, activity.mapView.getZoomLevel());

        Screen.press(activity, "alarm");
        assertFalse(activity.getPrefs().isRadarAlert());
        // The toggle is saved at once, as the "RadarAlert##false" entry in the options file.
        assertTrue(Screen.options(context).contains("RadarAlert##false"));

        Screen.press(activity, "settings");
        // Runs queued main-thread work so the dialog shown by the press exists before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof OptionsDialog);
        // Removes dialog id 1, the options dialog just checked, before the next press.
        activity.removeDialog(1);

        // the main button hides the other buttons, which then take no touch
        Screen.press(activity, "main");
        assertFalse(activity.getPrefs().isRadarButtons());
        assertTrue(Screen.options(context).contains("RadarButtons##false"));
        // Bounds from the last draw, made while the buttons were still shown; the next draw hides
        // them, so tapping the same spot must leave the activity running.
        android.graphics.Rect back = Screen.button(activity, "back");
        Screen.draw(activity);
        Screen.tap(activity, back.centerX(), back.centerY());
        assertFalse(activity.isFinishing());
        Screen.press(activity, "main");
        assertTrue(activity.getPrefs().isRadarButtons());

        Screen.press(activity, "back");
        // With the buttons shown again, the back button finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void distanceFromTheMapCentreToTheMarkerIsShownInMiles() throws Exception
    {
        USARadarActivity activity = Screen.start();
        Preferences prefs = activity.getPrefs();
        activity.mapView.getController().setZoom(8);
        // Micro-degrees: the centre is 40°N 95°W and the marker 41°N on the same meridian, so one
        // degree of latitude apart, about 69 miles, which gives the "69 miles" label.
        activity.mapView.getController().setCenter(new GeoPoint(40000000, -95000000));
        // GPS following is off so the location set next stays the marker.
        prefs.setFollowByGPS(false);
        prefs.setMyLocation(new GeoPoint(41000000, -95000000));

        assertTrue(Screen.draw(activity).shows("69 miles"));

        prefs.setDistance(false);
        // With the distance option off, the label is no longer drawn.
        assertFalse(Screen.draw(activity).shows("69 miles"));
    }

    @Test
    public void longPressOpensTheMapMenuWhoseActionsSetAndResetTheMarker() throws Exception
    {
        USARadarActivity activity = Screen.start();
        Preferences prefs = activity.getPrefs();
        Screen.draw(activity);

        Screen.touch(activity, MotionEvent.ACTION_DOWN, 60, 80);
        // Both the real clock and the looper's clock move past 2 s, so the hold counts as long
        // whichever of them the long-press check reads.
        Thread.sleep(2100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(ShadowDialog.getLatestDialog() instanceof WeatherMapContextMenuDialog);
        Screen.touch(activity, MotionEvent.ACTION_UP, 60, 80);

        // Taken before markerHere is clicked, because that click recentres the map and fromPixels
        // depends on the centre.
        GeoPoint touched = activity.mapView.getProjection().fromPixels(60, 80);
        ShadowDialog.getLatestDialog().findViewById(R.id.markerHere).performClick();
        assertFalse(prefs.isFollowByGPS());
        assertEquals(touched.getLatitudeE6(), prefs.getMyLocation().getLatitudeE6());
        assertEquals(touched.getLongitudeE6(), prefs.getMyLocation().getLongitudeE6());
        Point centre = activity.mapView.getProjection().toPixels(prefs.getMyLocation(), null);
        // After markerHere the map is centred on the marker, so its x is half the width, within 1
        // pixel for rounding.
        assertEquals(activity.mapView.getWidth() / 2, centre.x, 1);

        // a touch that is let go before 2 s opens nothing
        ShadowDialog.reset();
        Screen.touch(activity, MotionEvent.ACTION_DOWN, 60, 80);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Screen.touch(activity, MotionEvent.ACTION_UP, 60, 80);
        // Held 1 s, then 2 s more after release: past 2 s in total, yet the release cancels the
        // menu.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(null, ShadowDialog.getLatestDialog());

        // Opens the map menu directly by id 6; its markerReset turns GPS following back on.
        activity.showDialog(6);
        ShadowDialog.getLatestDialog().findViewById(R.id.markerReset).performClick();
        assertTrue(prefs.isFollowByGPS());
    }
}
