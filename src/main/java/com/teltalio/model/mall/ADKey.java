/*
 * Holds one advertising entry read from a JSON object: the PID and CID values, an image, a type
 * and a link URL, each with a getter and setter. The constructor reads every key with optString,
 * so a missing key yields an empty string rather than null, and it logs the parsed values under
 * the HomeAdvertising tag.
 */
package com.teltalio.model.mall;

import com.teltalio.util.LogUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class ADKey implements Serializable {
	private String PID;
	private String CID;
	private String ADImage;
	private String ADType;
	private String webViewUrl;
	public ADKey(JSONObject json) {
		PID=json.optString("PID");
		CID=json.optString("CID");
		ADImage=json.optString("ADImage");
		ADType=json.optString("ADType");	
		// The value comes from the JSON key Url and is stored as webViewUrl through its setter.
		setWebViewUrl(json.optString("Url"));
			LogUtil.log("HomeAdvertising", "PID" + PID+";CID"+CID+";ADImage"+ADImage+";ADType"+ADType+";setWebViewUrl"+json.optString("Url")+";");
		}
	public String getPID() {
		return PID;
	}
	public void setPID(String pID) {
		PID = pID;
	}
	public String getADImage() {
		return ADImage;
	}
	public void setADImage(String aDUrl) {
		ADImage = aDUrl;
	}
	public String getADType() {
		return ADType;
	}
	public void setADType(String aDName) {
		ADType = aDName;
	}
	public String getCID() {
		return CID;
	}
	public void setCID(String cID) {
		CID = cID;
	}
	public String getWebViewUrl() {
		return webViewUrl;
	}
	public void setWebViewUrl(String webViewUrl) {
		this.webViewUrl = webViewUrl;
	}
}
