/*
 * Stand-in for the mapviewutil marker clusterer, which no registry serves: one point to place on
 * the map, in microdegrees, with its type, name and address.
 */
package com.erdao.android.mapviewutil;

import com.google.android.maps.GeoPoint;

public class GeoItem {
	private final long id;
	private final GeoPoint location;
	private final int tipo;
	private final String nombre;
	private final String dirGoogle;

	public GeoItem(long id, int latitudeE6, int longitudeE6, int tipo, String nombre, String dirGoogle) {
		this.id = id;
		this.location = new GeoPoint(latitudeE6, longitudeE6);
		this.tipo = tipo;
		this.nombre = nombre;
		this.dirGoogle = dirGoogle;
	}

	public GeoPoint getLocation() {
		return location;
	}

	public int getTipo() {
		return tipo;
	}
}
