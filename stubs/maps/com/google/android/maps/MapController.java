/*
 * Stand-in for the Google Maps API v1 add-on: sets the zoom and the centre of its MapView. The
 * app calls it from background threads too, so it only sets fields and asks for a redraw.
 */
package com.google.android.maps;

public class MapController {
    private final MapView mapView;
    // The last zoomToSpan, fitted again around the centre that the next setCenter gives.
    private volatile int[] spanE6;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public int setZoom(int zoomLevel) {
        spanE6 = null;
        return mapView.setZoomLevel(zoomLevel);
    }

    public void setCenter(GeoPoint point) {
        mapView.setMapCenter(point);
        int[] span = spanE6;
        if (span != null) {
            zoomToSpan(span[0], span[1]);
            spanE6 = null;
        }
    }

    /**
     * Jumps to the point at once. The Maps add-on animates the move.
     */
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
            // At zoom z the whole 360 degrees are TILE_SIZE * 2^z pixels wide. Without a height
            // the larger span fits the width; with one, longitude fits the width.
            int widthSpan = mapView.getHeight() > 0 ? Math.abs(lonSpanE6) : span;
            double scale = 360e6 * width / ((double) MapView.TILE_SIZE * widthSpan);
            if (mapView.getHeight() > 0) {
                // Latitude fits the height in the projection's Mercator pixels, with the centre in
                // the middle: the northern half, which is the longer, sets the scale.
                int latitude = mapView.getMapCenter().getLatitudeE6();
                double north = MapView.worldY(new GeoPoint(latitude, 0), 1)
                        - MapView.worldY(new GeoPoint(latitude + Math.abs(latSpanE6) / 2, 0), 1);
                scale = Math.min(scale, mapView.getHeight() / (2 * north * MapView.TILE_SIZE));
            }
            setZoom((int) Math.floor(Math.log(scale) / Math.log(2)));
        }
        spanE6 = new int[] {latSpanE6, lonSpanE6};
    }
}
