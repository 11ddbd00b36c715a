/*
 * Stand-in for the Google Maps API v1 add-on: turns a GeoPoint into pixels on its MapView.
 */
package com.google.android.maps;

import android.graphics.Point;

/**
 * Only toPixels is here; the add-on's Projection also has fromPixels.
 */
public interface Projection {
    Point toPixels(GeoPoint in, Point out);
}
