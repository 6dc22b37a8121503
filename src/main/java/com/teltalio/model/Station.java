/*
 * Holds one train station read from a JSON entry, keeping only the value of its "name" key.
 */
package com.teltalio.model;

import org.json.JSONObject;

/**
 * 火车站(资源文件 trainstation 中的一项)
 */
public class Station {
	private String name;

	public Station(JSONObject json) {
		name = json.optString("name");
	}

	public String getName() {
		return name;
	}
}
