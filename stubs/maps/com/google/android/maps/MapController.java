/*
 * Stand-in for the Google Maps API v1 add-on: sets the zoom and the centre of its MapView. The
 * app calls it from background threads too, so it only sets fields and asks for a redraw.
 */
package com.google.android.maps;

public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public int setZoom(int zoomLevel) {
        return mapView.setZoomLevel(zoomLevel);
    }

    public void setCenter(GeoPoint point) {
        mapView.setMapCenter(point);
    }

    public void animateTo(GeoPoint point) {
        mapView.setMapCenter(point);
    }

    /** Zooms in as far as a span of latitude and longitude, in microdegrees, still fits the view. */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        int span = Math.max(Math.abs(latSpanE6), Math.abs(lonSpanE6));
        int width = mapView.getWidth() > 0 ? mapView.getWidth() : MapView.TILE_SIZE;
        if (span == 0) {
            setZoom(mapView.getMaxZoomLevel());
        } else {
            // At zoom z the whole 360 degrees are TILE_SIZE * 2^z pixels wide.
            double scale = 360e6 * width / ((double) MapView.TILE_SIZE * span);
            setZoom((int) Math.floor(Math.log(scale) / Math.log(2)));
        }
    }
}
