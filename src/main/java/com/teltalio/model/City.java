/*
 * Serializable holder for a city name, null until setName is called.
 */
package com.teltalio.model;

import java.io.Serializable;

/**
 * 城市
 */
public class City implements Serializable {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
