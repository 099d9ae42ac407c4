/*
 * Stand-in for the old Google Maps library (com.google.android.maps), which no registry serves:
 * converts between screen pixels and map points in Web Mercator, from the MapView's centre, zoom
 * and size.
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private static final double EARTH_CIRCUMFERENCE = 40075016.686;
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private double worldSize() {
		return 256.0 * Math.pow(2, mapView.zoom);
	}

	private static double x(double lon) {
		return (lon + 180.0) / 360.0;
	}

	private static double y(double lat) {
		double s = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	public GeoPoint fromPixels(int px, int py) {
		double world = worldSize();
		double wx = x(mapView.center.getLongitudeE6() / 1E6) * world + px - mapView.getWidth() / 2.0;
		double wy = y(mapView.center.getLatitudeE6() / 1E6) * world + py - mapView.getHeight() / 2.0;
		double lon = wx / world * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / world))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}

	public Point toPixels(GeoPoint in, Point out) {
		double world = worldSize();
		double dx = (x(in.getLongitudeE6() / 1E6) - x(mapView.center.getLongitudeE6() / 1E6)) * world;
		double dy = (y(in.getLatitudeE6() / 1E6) - y(mapView.center.getLatitudeE6() / 1E6)) * world;
		if (out == null) {
			out = new Point();
		}
		out.set((int) Math.round(mapView.getWidth() / 2.0 + dx), (int) Math.round(mapView.getHeight() / 2.0 + dy));
		return out;
	}

	/** Pixels that a distance in metres covers at the equator at the current zoom. */
	public float metersToEquatorPixels(float meters) {
		return (float) (meters * worldSize() / EARTH_CIRCUMFERENCE);
	}
}
