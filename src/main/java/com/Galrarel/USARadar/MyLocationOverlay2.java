/*
 * Subclasses the maps MyLocationOverlay without adding behavior, passing context and map view
 * straight to the superclass.
 */
package com.Galrarel.USARadar;

import android.content.Context;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

public final class MyLocationOverlay2 extends MyLocationOverlay {

  public MyLocationOverlay2( Context context,  MapView mapView) {
    super(context, mapView);
  }
}
