/*
 * Holds one record of a shipment's history in plain fields, each set through its own setter; date,
 * time, status and location can be read back, while noInfo and error have setters only.
 */
package com.brilazo.extraclass;

/**
 * One record of a shipment's history: when, what status and where.
 */
public class Historico {
	String fecha, hora, estado, ubicacion, noInfo;
	/**
	 * Stays false until setError is called.
	 */
	boolean error = false;

	public String getFecha() {
		return fecha;
	}
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}
	public String getHora() {
		return hora;
	}
	public void setHora(String hora) {
		this.hora = hora;
	}
	public String getEstado() {
		return estado;
	}
	public void setEstado(String estado) {
		this.estado = estado;
	}
	public String getUbicacion() {
		return ubicacion;
	}
	public void setUbicacion(String ubicacion) {
		this.ubicacion = ubicacion;
	}
	public void setNoInfo(String noInfo) {
		this.noInfo = noInfo;
	}
	public void setError(boolean error) {
		this.error = error;
	}
}
