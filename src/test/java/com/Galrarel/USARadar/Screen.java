/*
 * Test helper that starts USARadarActivity under Robolectric, renders its map view into a canvas
 * that records what is drawn, and feeds the map touches. The overridden drawText, drawCircle and
 * drawPath store each call in the public lists and then draw as usual, so a test can check both
 * what the overlays drew and the resulting pixels. press draws before it taps because the button
 * bounds are read by reflection from RadarOverlay fields that only drawing sets.
 */
package com.Galrarel.USARadar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Draws the map into a bitmap, recording the texts, frame dots and path colours that the overlays
 * draw, and touches the screen as a finger does.
 */
final class Screen extends Canvas
{
    final Bitmap bitmap;
    final List<String> texts = new ArrayList<String>();
    /**
     * Each entry is {centre x, radius}; the centre y is not recorded.
     */
    final List<float[]> dots = new ArrayList<float[]>();
    final List<Integer> pathColors = new ArrayList<Integer>();

    private Screen(Bitmap bitmap)
    {
        super(bitmap);
        this.bitmap = bitmap;
    }

    /** Starts the app as a user does, its server addresses pointed at the stand-in server first. */
    static USARadarActivity start() throws Exception
    {
        RadarHost.startServer();
        return Robolectric.buildActivity(USARadarActivity.class).setup().get();
    }

    static Screen draw(USARadarActivity activity)
    {
        // A new Screen per call, so the lists hold only this draw's calls; the map view must
        // already be laid out, since createBitmap rejects a zero width or height.
        Screen screen = new Screen(Bitmap.createBitmap(activity.mapView.getWidth(), activity.mapView.getHeight(), Bitmap.Config.ARGB_8888));
        activity.mapView.draw(screen);
        return screen;
    }

    @Override
    public void drawText(String text, float x, float y, Paint paint)
    {
        texts.add(text);
        super.drawText(text, x, y, paint);
    }

    @Override
    public void drawCircle(float cx, float cy, float radius, Paint paint)
    {
        dots.add(new float[] {cx, radius});
        super.drawCircle(cx, cy, radius, paint);
    }

    @Override
    public void drawPath(Path path, Paint paint)
    {
        pathColors.add(paint.getColor());
        super.drawPath(path, paint);
    }

    /**
     * Prefix match over every recorded text, so a longer message still counts; false when nothing
     * was drawn as text.
     */
    boolean shows(String start)
    {
        for (String text : texts)
            if (text.startsWith(start))
                return true;
        return false;
    }

    /** A touch in map coordinates, through the activity as the window hands it on. */
    static void touch(USARadarActivity activity, int action, int x, int y)
    {
        int[] at = new int[2];
        // dispatchTouchEvent takes window coordinates, so the map view's offset in the window is
        // added to the map coordinates given.
        activity.mapView.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and the meta state is 0.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x + at[0], y + at[1], 0));
    }

    static void tap(USARadarActivity activity, int x, int y)
    {
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, MotionEvent.ACTION_UP, x, y);
    }

    static RadarOverlay overlay(USARadarActivity activity)
    {
        // Index 1 depends on the overlay order the activity builds, with the location overlay at
        // index 0, as StartTest checks.
        return (RadarOverlay) activity.mapView.getOverlays().get(1);
    }

    /** The bounds of a map button as the last draw placed it. */
    static Rect button(USARadarActivity activity, String name) throws Exception
    {
        // The field is private and named like zoomInButtonBounds; a wrong name throws
        // NoSuchFieldException.
        Field field = RadarOverlay.class.getDeclaredField(name + "ButtonBounds");
        field.setAccessible(true);
        // A copy, so later draws that move the button do not change the Rect handed back.
        return new Rect((Rect) field.get(overlay(activity)));
    }

    static void press(USARadarActivity activity, String name) throws Exception
    {
        // Draw first so the bounds fields hold the current layout before they are read.
        draw(activity);
        Rect bounds = button(activity, name);
        tap(activity, bounds.centerX(), bounds.centerY());
    }

    /** The saved options file. */
    static String options(Context context) throws Exception
    {
        try (InputStream in = context.openFileInput("GalrarelWeatherOptions"))
        {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file; an empty file makes next() throw NoSuchElementException.
            return new Scanner(in).useDelimiter("\\A").next();
        }
    }
}
