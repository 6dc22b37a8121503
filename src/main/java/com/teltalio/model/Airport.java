/*
 * Wraps the "name" key of one JSON entry; an absent key gives "".
 */
package com.teltalio.model;

import org.json.JSONObject;

/**
 * 机场(资源文件 citys 中的一项)
 */
public class Airport {
	private String name;

	public Airport(JSONObject json) {
		name = json.optString("name");
	}

	public String getName() {
		return name;
	}
}
