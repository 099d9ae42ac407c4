/*
 * Serializable holder for either a category name or a Servei, with isCategoria telling a reader
 * which of the two to use.
 */
package com.brilazo.extraclass;

import java.io.Serializable;

public class CatServei implements Serializable{
	private static final long serialVersionUID = 2L;
	String nomCategoria;
	boolean isCategoria;
	Servei servei;
	public String getNomCategoria() {
		return nomCategoria;
	}
	public void setNomCategoria(String nomCategoria) {
		this.nomCategoria = nomCategoria;
	}
	public boolean isCategoria() {
		return isCategoria;
	}
	public void setCategoria(boolean isCategoria) {
		this.isCategoria = isCategoria;
	}
	public void setServei(Servei servei) {
		this.servei = servei;
	}
	public Servei getServei() {
		return servei;
	}
}
