/*
 * Stand-in for the mapviewutil marker clusterer, which no registry serves: one point to place on
 * the map, in microdegrees, with its type. The clusterer reads no more than that, so the id, name
 * and address the caller gives are not kept.
 */
package com.erdao.android.mapviewutil;

import com.google.android.maps.GeoPoint;

public class GeoItem {
	private final GeoPoint location;
	private final int tipo;

	public GeoItem(long id, int latitudeE6, int longitudeE6, int tipo, String nombre, String dirGoogle) {
		this.location = new GeoPoint(latitudeE6, longitudeE6);
		this.tipo = tipo;
	}

	public GeoPoint getLocation() {
		return location;
	}

	public int getTipo() {
		return tipo;
	}
}
