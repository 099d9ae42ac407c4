package com.brilazo.extraclass;

import java.io.Serializable;

/**
 * One entry of the services list: its title, the page it opens, its image and its category.
 */
public class Servei implements Serializable {
	private static final long serialVersionUID = 3L;
	String titulo, link, imagen, categoria;

	public String getTitulo() {
		return titulo;
	}
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getImagen() {
		return imagen;
	}
	public void setImagen(String imagen) {
		this.imagen = imagen;
	}
	public String getCategoria() {
		return categoria;
	}
	public void setCategoria(String categoria) {
		this.categoria = categoria;
	}
}
