/*
 * Holds a spec name and value shown with an ordered product, read from the "SpecName" and "Value"
 * keys; OrderProduct builds one for each element of its array.
 */
package com.teltalio.model.mall;

import java.io.Serializable;

import org.json.JSONObject;

/**显示用的规格, 如 颜色:红*/
public class SpecValues implements Serializable {
	private String specName;
	private String value;

	public SpecValues(JSONObject json) {
		// A null object leaves both fields null.
		if (json != null) {
			specName = json.optString("SpecName");
			value = json.optString("Value");
		}
	}

	public String getSpecName() {
		return specName;
	}

	public String getValue() {
		return value;
	}
}
