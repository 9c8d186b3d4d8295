// Stand-in for the Google Maps v1 add-on's Overlay: what a MapView draws over the map and hands touches to.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Lacks the add-on's protected static drawAt helper, which draws a drawable at a point.
 */
public abstract class Overlay
{
    public void draw(Canvas canvas, MapView mapView, boolean shadow)
    {
    }

    public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when)
    {
        draw(canvas, mapView, shadow);
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event, MapView mapView)
    {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event, MapView mapView)
    {
        return false;
    }

    public boolean onTap(GeoPoint p, MapView mapView)
    {
        return false;
    }

    public boolean onTouchEvent(MotionEvent e, MapView mapView)
    {
        return false;
    }

    public boolean onTrackballEvent(MotionEvent e, MapView mapView)
    {
        return false;
    }
}
