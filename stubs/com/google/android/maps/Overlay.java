/*
 * Stand-in for the old Google Maps library (com.google.android.maps), which no registry serves:
 * something drawn over a MapView that may take its touches and taps.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Returns true when the touch is used up and the map should not handle it. */
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}

	/** Returns true when the tap at p is handled. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
