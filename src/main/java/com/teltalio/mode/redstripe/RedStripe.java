/*
 * Holds the image path of one item, read from the key "ImgPath".
 */
package com.teltalio.mode.redstripe;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 首页红条行的一项，ImgPath为其图片
 */
public class RedStripe implements Serializable {
	private String ImgPath;

	public RedStripe(JSONObject json) {
		// A null JSON leaves ImgPath null rather than "".
		if (json != null) {
			ImgPath = json.optString("ImgPath");
		}
	}

	public void setImgPath(String imgPath) {
		ImgPath = imgPath;
	}
}
