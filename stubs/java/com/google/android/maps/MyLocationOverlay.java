// Stand-in for the Google Maps v1 add-on's MyLocationOverlay: my location is the last GPS fix that
// Android's LocationManager knows; a first-fix action runs once a fix is there.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay
{
    private final LocationManager locationManager;
    private Runnable firstFix = null;

    public MyLocationOverlay(Context context, MapView mapView)
    {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public GeoPoint getMyLocation()
    {
        try
        {
            Location fix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix != null)
                return new GeoPoint((int) (fix.getLatitude() * 1E6), (int) (fix.getLongitude() * 1E6));
        }
        catch (SecurityException e)
        {
        }
        return null;
    }

    public boolean runOnFirstFix(Runnable runnable)
    {
        firstFix = runnable;
        return runFirstFix();
    }

    private boolean runFirstFix()
    {
        if (firstFix == null || getMyLocation() == null)
            return false;
        Runnable runnable = firstFix;
        firstFix = null;
        runnable.run();
        return true;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow)
    {
        // Draws no location marker, unlike the add-on's overlay; drawing only runs a first-fix
        // action that is still waiting.
        runFirstFix();
    }
}
