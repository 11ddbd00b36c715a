/*
 * Stand-in for the Google Maps API v1 add-on. No map tiles are fetched: it paints a plain ground
 * (one colour for the map, another for satellite) and draws its overlays on it in Web Mercator
 * pixels around its centre. A tap goes to the overlays, topmost first.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Zoom, centre and mode sit in volatile fields whose setters call postInvalidate; getProjection
 * copies zoom, centre and size when it is called.
 */
public class MapView extends View {
    static final int TILE_SIZE = 256;
    private static final int MAX_ZOOM_LEVEL = 21;

    private final MapController controller = new MapController(this);
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private volatile int zoomLevel = 1;
    private volatile GeoPoint mapCenter = new GeoPoint(0, 0);
    private volatile boolean satellite;
    private volatile boolean streetView;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    /**
     * A fixed 21 here; the real MapView's maximum can depend on the centre point and the map mode.
     */
    public int getMaxZoomLevel() {
        return MAX_ZOOM_LEVEL;
    }

    int setZoomLevel(int zoomLevel) {
        this.zoomLevel = Math.max(1, Math.min(MAX_ZOOM_LEVEL, zoomLevel));
        postInvalidate();
        return this.zoomLevel;
    }

    public GeoPoint getMapCenter() {
        return mapCenter;
    }

    void setMapCenter(GeoPoint mapCenter) {
        this.mapCenter = mapCenter;
        postInvalidate();
    }

    public boolean isSatellite() {
        return satellite;
    }

    public void setSatellite(boolean satellite) {
        this.satellite = satellite;
        postInvalidate();
    }

    public void setStreetView(boolean streetView) {
        this.streetView = streetView;
        postInvalidate();
    }

    public Projection getProjection() {
        final double worldSize = TILE_SIZE * Math.pow(2, zoomLevel);
        final GeoPoint center = mapCenter;
        final int width = getWidth();
        final int height = getHeight();
        return new Projection() {
            public Point toPixels(GeoPoint in, Point out) {
                if (out == null) {
                    out = new Point();
                }
                out.x = (int) Math.round(width / 2.0 + worldX(in, worldSize) - worldX(center, worldSize));
                out.y = (int) Math.round(height / 2.0 + worldY(in, worldSize) - worldY(center, worldSize));
                return out;
            }
        };
    }

    private static double worldX(GeoPoint point, double worldSize) {
        return (point.getLongitudeE6() / 1e6 + 180) / 360 * worldSize;
    }

    static double worldY(GeoPoint point, double worldSize) {
        double sin = Math.sin(Math.toRadians(point.getLatitudeE6() / 1e6));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(satellite ? Color.rgb(46, 74, 46) : Color.rgb(232, 228, 216));
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            // Drawn only with shadow false; the real MapView first calls draw with shadow true.
            overlay.draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).onTouchEvent(event, this)) {
                return true;
            }
        }
        // Taking the down event lets the up event, the tap, arrive.
        return event.getAction() == MotionEvent.ACTION_DOWN;
    }
}
