/*
 * Serializable record of one point's details, mostly plain getters and setters. setTipo turns an
 * incoming type code into one of the three groups in the comment below and keeps the raw code,
 * zero-prefixed, in tipoOriginal, while setTelefono strips dashes. Display text fields start empty
 * and coordinates start at 0.0 rather than null.
 */
package com.brilazo.extraclass;

import android.util.Log;

import java.io.Serializable;

public class PointDetall implements Serializable{

	private static final long serialVersionUID = 10L;
	String id, email, twitter, estado, FechaAlta, FranquiciaAsociada, Fax,
	numDir, escPuerta, FechaBaja, idProvincia, idPoblacion, tipoVia, NumSerie, SMS;
 
	String nombre="", direccion="", telefono="", horario24="", horarioOF="", horarioSA="", horarioEN="";
	Double latitud=0.0, longitud=0.0;
	String dirGoogle="", CP="";
	//tipo=1 --> Servicios 24Horas
	//tipo=2 --> Servicios Recogida
	//tipo=3 --> Asociados
	int tipo=3; 
	/**
	 * Matches the default tipo of 3, as if setTipo(3) had run.
	 */
	String tipoOriginal="03";
	
	public String getHor24(){
		return this.horario24;
	}
	public void setHor24(String horario){
		this.horario24 = horario;
	}
	
	public String getHorOf(){
		return this.horarioOF;
	}
	public void setHorOF(String horario){
		this.horarioOF = horario;
	}
	
	public String getHorSA(){
		return this.horarioSA;
	}
	public void setHorSA(String horario){
		this.horarioSA = horario;
	}
	
	public String getHorEN(){
		return this.horarioEN;
	}
	public void setHorEN(String horario){
		this.horarioEN = horario;
	}
	public String getTelefono(){
		return this.telefono;
	}
	public void setTelefono (String tel){
		// Example: "12-34-56" is stored as "123456"; a null number throws on the contains call.
		if (tel.contains("-")){
			tel = tel.replaceAll("-", "");
		}
		this.telefono = tel;
	}
	public String getTipoOriginal(){
		return this.tipoOriginal;
	}
	public void setTipoOriginal(String tipo){
		this.tipoOriginal = tipo;
	}
	public int getTipo(){
		return this.tipo;
	}
	public void setTipo(int tipo){
		Log.v("Tipo","Tipo="+tipo);
		// Codes 2 and 3 and any unlisted code map to 3, code 5 maps to 1, and codes 6 and 7 map to
		// 2.
		if ((tipo==2)||(tipo==3)){
			this.tipo=3;
		}
		else if (tipo==5){
			this.tipo=1;
		}
		else if (tipo==6){
			this.tipo=2;
		}
		
		else if (tipo==7){
			this.tipo=2;
		}
		else{
			this.tipo=3;
		}
		Log.v("Tipo","Tipo saved="+this.tipo);
		// The raw code gets a leading zero: 5 gives "05", while 12 gives "012".
		String saved = "0";
		saved += tipo;
		setTipoOriginal(saved);
	}
	public String getId(){
		return this.id;
	}
	public void setId(String id){
		this.id = id;
	}
	public String getCP(){
		return this.CP;
	}
	public void setCp(String cp){
		this.CP = cp;
	}
	public String getNombre(){
		return this.nombre;
	}
	public void setNombre(String nom){
		this.nombre = nom;
	}
	public Double getLatitud(){
		return this.latitud;
	}
	public void setLatitud (Double lat){
		this.latitud = lat;
	}
	public Double getLongitud(){
		return this.longitud;
	}
	public void setLongitud (Double lon){
		this.longitud = lon;
	}
	public String getDirGoogle(){
		return this.dirGoogle;
	}
	public void setDirGoogle(String dir){
		this.dirGoogle = dir;
	}
}
