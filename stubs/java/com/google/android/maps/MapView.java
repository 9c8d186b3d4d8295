// Stand-in for the Google Maps v1 add-on's MapView, which no registry serves. It keeps a centre and a
// zoom level and projects with Web Mercator math, so overlays land where their coordinates say. It
// draws no map tiles: a plain background (another plain colour in satellite mode), then its overlays,
// and hands each touch to them, last added first, until one takes it.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends View, not ViewGroup as the add-on's MapView does, so it holds no child views such as
 * built-in zoom controls.
 */
public class MapView extends View implements Projection
{
    private static final double TILE_SIZE = 256;

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private int zoomLevel = 4;
    private GeoPoint center = new GeoPoint(0, 0);
    private boolean satellite = false;

    /**
     * The API key is ignored; the add-on's MapView needs a valid key to fetch map tiles.
     */
    public MapView(Context context, String apiKey)
    {
        super(context);
        setClickable(true);
    }

    public MapController getController()
    {
        return controller;
    }

    public Projection getProjection()
    {
        return this;
    }

    public List<Overlay> getOverlays()
    {
        return overlays;
    }

    public int getZoomLevel()
    {
        return zoomLevel;
    }

    public GeoPoint getMapCenter()
    {
        return center;
    }

    public void setSatellite(boolean on)
    {
        satellite = on;
        postInvalidate();
    }

    int setZoom(int level)
    {
        zoomLevel = Math.max(1, Math.min(21, level));
        postInvalidate();
        return zoomLevel;
    }

    void setCenter(GeoPoint point)
    {
        center = point;
        postInvalidate();
    }

    private double worldSize()
    {
        return TILE_SIZE * Math.pow(2, zoomLevel);
    }

    private double worldX(double lonE6)
    {
        return (lonE6 / 1E6 + 180) / 360 * worldSize();
    }

    private double worldY(double latE6)
    {
        double sin = Math.sin(Math.toRadians(latE6 / 1E6));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    @Override
    public Point toPixels(GeoPoint in, Point out)
    {
        if (out == null)
            out = new Point();
        out.x = (int) Math.round(worldX(in.getLongitudeE6()) - worldX(center.getLongitudeE6()) + getWidth() / 2.0);
        out.y = (int) Math.round(worldY(in.getLatitudeE6()) - worldY(center.getLatitudeE6()) + getHeight() / 2.0);
        return out;
    }

    @Override
    public GeoPoint fromPixels(int x, int y)
    {
        double wx = worldX(center.getLongitudeE6()) + x - getWidth() / 2.0;
        double wy = worldY(center.getLatitudeE6()) + y - getHeight() / 2.0;
        double lon = wx / worldSize() * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize()))));
        return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawColor(satellite ? Color.rgb(96, 112, 88) : Color.rgb(232, 228, 216));
        long when = System.currentTimeMillis();
        for (Overlay overlay : new ArrayList<Overlay>(overlays))
            overlay.draw(canvas, this, true, when);
        for (Overlay overlay : new ArrayList<Overlay>(overlays))
            overlay.draw(canvas, this, false, when);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Only onTouchEvent is passed to the overlays; onTap is never called here, unlike the
        // add-on's MapView, which calls it with the tapped point.
        for (int i = overlays.size() - 1; i >= 0; i--)
            if (overlays.get(i).onTouchEvent(event, this))
                return true;
        // the map itself takes the gesture, as the real one does to pan
        return true;
    }
}
