/*
 * Parses one home-page ad slot: the slot key, and the slot's items each wrapped as ADKey. The
 * image base path is a static value that every instance shares, set once and then read when image
 * addresses are built.
 */
package com.teltalio.model.mall;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页广告位：ADKey为广告位编号("0000"轮播，"0001"~"0004"四格)，list为该位置的广告。
 * 图片地址 = getADImagePath() + ADKey.getADImage()
 */
public class HomeAdvertising implements Serializable {
	private static String ADImagePath = "";
	private String ADKey;
	private List<ADKey> listAdKey;

	public HomeAdvertising(JSONObject json) {
		ADKey = json.optString("ADKey");
		listAdKey = new ArrayList<ADKey>();
		JSONArray list = json.optJSONArray("list");
		// A missing "list" leaves an empty, non-null list; non-object elements are skipped.
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.optJSONObject(i);
				if (item != null) {
					listAdKey.add(new ADKey(item));
				}
			}
		}
	}

	public static String getADImagePath() {
		return ADImagePath;
	}

	public static void setADImagePath(String aDImagePath) {
		// Null is stored as "", so joining the path to an image name never yields the text "null".
		ADImagePath = aDImagePath == null ? "" : aDImagePath;
	}

	public String getADKey() {
		return ADKey;
	}

	public List<ADKey> getListAdKey() {
		return listAdKey;
	}
}
