/*
 * Serializable province name with its list of cities.
 */
package com.teltalio.model;

import java.io.Serializable;
import java.util.List;

/**
 * 省份及其下的城市(City)
 */
public class Province implements Serializable {
	private String name;
	/**
	 * Typed as Object, so elements are not checked.
	 */
	private List<Object> cities;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Object> getCities() {
		return cities;
	}

	public void setCities(List<Object> cities) {
		this.cities = cities;
	}
}
