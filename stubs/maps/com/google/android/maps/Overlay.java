/*
 * Stand-in for the Google Maps API v1 add-on: something drawn on a MapView that may take its
 * touches.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * This stub has no onTap, which the add-on calls on a tap.
 */
public abstract class Overlay {
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        return false;
    }
}
