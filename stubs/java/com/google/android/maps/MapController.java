// Stand-in for the Google Maps v1 add-on's MapController: moves and zooms its MapView.
package com.google.android.maps;

/**
 * Has no animateTo, scrollBy or zoomToSpan, which the add-on's MapController offers.
 */
public class MapController
{
    private final MapView mapView;

    MapController(MapView mapView)
    {
        this.mapView = mapView;
    }

    public int setZoom(int zoomLevel)
    {
        return mapView.setZoom(zoomLevel);
    }

    public boolean zoomIn()
    {
        return mapView.getZoomLevel() != setZoom(mapView.getZoomLevel() + 1);
    }

    public boolean zoomOut()
    {
        return mapView.getZoomLevel() != setZoom(mapView.getZoomLevel() - 1);
    }

    public void setCenter(GeoPoint point)
    {
        mapView.setCenter(point);
    }
}
