/*
 * Draws a position held in three setter-filled fields each time the map draws its overlays; until
 * the setters run it draws at 0,0 with a zero radius.
 */
package com.brilazo.gpsmrw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * Draws the user's stored position as a dot inside a circle as wide as the fix's accuracy.
 */
public class MyPositionOverlay extends Overlay {

	private Double latitud = 0.0;
	private Double longitud = 0.0;
	private Float accuracy = 0f;

	public void setLatitud(Double latitud) {
		this.latitud = latitud;
	}

	public void setLongitude(Double longitud) {
		this.longitud = longitud;
	}

	public void setAccuracy(Float accuracy) {
		this.accuracy = accuracy;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass draws nothing, so each frame draws the circle once.
		if (shadow) {
			return;
		}
		// GeoPoint takes microdegrees, so 37.3891 becomes 37389100; the int cast drops any further
		// digits.
		Point p = mapView.getProjection().toPixels(new GeoPoint((int) (latitud * 1E6), (int) (longitud * 1E6)), null);
		// Accuracy in metres becomes pixels at the current zoom, using the equator scale.
		float radius = mapView.getProjection().metersToEquatorPixels(accuracy);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0x402060FF);
		// A filled disc, then its outline at the same radius, then a 6-pixel dot at the centre
		// once the style is back to fill.
		canvas.drawCircle(p.x, p.y, radius, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFF2060FF);
		canvas.drawCircle(p.x, p.y, radius, paint);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(p.x, p.y, 6, paint);
	}
}
