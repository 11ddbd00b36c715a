/*
 * Draws a user-location bitmap centred on the latitude and longitude given through the setters,
 * stretched to a square of twice the 25 dp radius in pixels. Nothing is drawn until a longitude
 * other than -1 is set.
 */
package com.fenbevio.overlay;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.fenbevio.podersdorf.R;

public class UserLocationOverlay extends Overlay {
	private int radiusPx;
	private double latitude = -1;
	private double longitude = -1;
	private Bitmap bitmap;
	private int radiusDp = 25;
	
	public UserLocationOverlay(Resources resources) {
		bitmap = BitmapFactory.decodeResource(resources, R.drawable.user_location);
		final float scale = resources.getDisplayMetrics().density;
		// Converts dp to pixels with rounding: at density 2.0, 25 * 2 + 0.5 = 50.5 truncates to
		// 50.
		radiusPx = (int) (radiusDp * scale + 0.5f);
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		
		// Only longitude is checked, so latitude is used as it stands, even if it is still -1.
		if(longitude != -1) {
			Projection projection = mapView.getProjection();
			// GeoPoint takes microdegrees, so 47.8 becomes 47800000.
			GeoPoint geoPoint = new GeoPoint((int) (latitude*1e6), (int) (longitude*1e6));
			Point point = new Point();
			projection.toPixels(geoPoint, point);
			
			// A square of side 2 * radiusPx centred on the projected point; drawBitmap stretches
			// the whole bitmap into it.
			RectF rectangle = new RectF(point.x - radiusPx, point.y - radiusPx, point.x + radiusPx, point.y + radiusPx);
			canvas.drawBitmap(bitmap,  null, rectangle, null);
		}
	}
	
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
