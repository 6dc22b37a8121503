/*
 * Wraps the "compName" key of one JSON entry; an absent key gives "".
 */
package com.teltalio.model;

import org.json.JSONObject;

/**
 * 游戏厂商(资源文件 gamemenu 中的一项)
 */
public class GameComps {
	private String compName;

	public GameComps(JSONObject json) {
		compName = json.optString("compName");
	}

	public String getCompName() {
		return compName;
	}
}
