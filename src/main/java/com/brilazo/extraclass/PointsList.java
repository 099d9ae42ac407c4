/*
 * Serializable wrapper that carries a list of PointLocalization objects as one value; the list is
 * stored and returned as given.
 */
package com.brilazo.extraclass;

import java.io.Serializable;
import java.util.List;

public class PointsList implements Serializable {
	private static final long serialVersionUID = 4L;
	List <PointLocalization> listaDePoints;
	public void setListPoints(List <PointLocalization> listPoints){
		this.listaDePoints = listPoints;
	}
	public List <PointLocalization> getListPoints(){
		return this.listaDePoints;
	}
}
