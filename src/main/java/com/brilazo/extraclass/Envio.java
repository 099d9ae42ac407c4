package com.brilazo.extraclass;

/**
 * A shipment as the tracking service describes it. error and noInfo are set when the service
 * answers NO_INFO for an unknown number.
 */
public class Envio {
	String numAlbaran, fecha, hora, estado, receptor, noInfo;
	boolean error = false;

	public String getNumAlbaran() {
		return numAlbaran;
	}
	public void setNumAlbaran(String numAlbaran) {
		this.numAlbaran = numAlbaran;
	}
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
	public void setReceptor(String receptor) {
		this.receptor = receptor;
	}
	public String getNoInfo() {
		return noInfo;
	}
	public void setNoInfo(String noInfo) {
		this.noInfo = noInfo;
	}
	public boolean getError() {
		return error;
	}
	public void setError(boolean error) {
		this.error = error;
	}
}
