/*
 * Stand-in for the mapviewutil marker clusterer, which no registry serves: the picture of a
 * marker, its anchor (the pixel of the bitmap that sits on the point) and the size it is drawn at,
 * in dp.
 */
package com.erdao.android.mapviewutil.markerclusterer;

import android.graphics.Bitmap;
import android.graphics.Point;

public class MarkerBitmap {
	final Bitmap normal;
	final Bitmap selected;
	final Point anchor;
	final int width;
	final int height;

	public MarkerBitmap(Bitmap normal, Bitmap selected, Point anchor, int width, int height) {
		this.normal = normal;
		this.selected = selected;
		this.anchor = anchor;
		this.width = width;
		this.height = height;
	}
}
