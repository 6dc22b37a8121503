/*
 * Holds the JSONObject data of one step; null until setValue is called.
 */
package com.teltalio.model;

import org.json.JSONObject;

/**
 * 交易流程中的一步, 带该步的数据(如刷卡得到的磁道/IC 数据)
 */
public class ProcessAction {
	private JSONObject value;

	public JSONObject getValue() {
		return value;
	}

	public void setValue(JSONObject value) {
		this.value = value;
	}
}
