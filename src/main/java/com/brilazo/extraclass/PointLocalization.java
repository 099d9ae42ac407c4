package com.brilazo.extraclass;

import java.io.Serializable;

/**
 * A point as the list and the map show it. Fields that no answer fills stay null.
 */
public class PointLocalization implements Serializable {
	private static final long serialVersionUID = 5L;
	String id, nombre, dirGoogle, CP;
	Double latitud, longitud;
	//tipo=1 --> Servicios 24Horas
	//tipo=2 --> Servicios Recogida
	//tipo=3 --> Asociados
	int tipo = 3;

	public String getId() {
		return this.id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getTipo() {
		return this.tipo;
	}
	/**
	 * Maps the service's code as PointDetall.setTipo does: 5 gives 1, 6 and 7 give 2, anything
	 * else gives 3.
	 */
	public void setTipo(int tipo) {
		if (tipo == 5) {
			this.tipo = 1;
		}
		else if ((tipo == 6) || (tipo == 7)) {
			this.tipo = 2;
		}
		else {
			this.tipo = 3;
		}
	}
	public String getCP() {
		return this.CP;
	}
	public void setCp(String cp) {
		this.CP = cp;
	}
	public String getNombre() {
		return this.nombre;
	}
	public void setNombre(String nom) {
		this.nombre = nom;
	}
	public Double getLatitud() {
		return this.latitud;
	}
	public void setLatitud(Double lat) {
		this.latitud = lat;
	}
	public Double getLongitud() {
		return this.longitud;
	}
	public void setLongitud(Double lon) {
		this.longitud = lon;
	}
	public String getDirGoogle() {
		return this.dirGoogle;
	}
	public void setDirGoogle(String dir) {
		this.dirGoogle = dir;
	}
}
