/*
 * Turns JSON arrays of ad entries into Advertising objects, reading only the "ADID" and
 * "ImageName" keys of each entry. The three-argument getList also sets each entry's type and puts
 * host in front of its image name. The one-argument form keeps the image name as it is and leaves
 * type null. Both return null, not an empty list, when the array is null or has no elements.
 */
package com.teltalio.model;

import com.teltalio.systemdefine.Define;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Advertising {

	private Define.AdvertisingType type;
	private String url;
	private String taget;
	private String adId;

	public Advertising() {
		super();
	}

	public Advertising(String url) {
		super();
		this.url = url;
	}
	
	/**
	 * Keys missing from jo read as "" through optString, so an entry with no "ImageName" gets an
	 * empty url; taget is never set here and stays null.
	 */
	public Advertising(JSONObject jo) {
		adId = jo.optString("ADID");
		url = jo.optString("ImageName");
	}

	public static List<Advertising> getList(Define.AdvertisingType type, String host,
			JSONArray ja) {
		List<Advertising> list = null;
		if (ja != null) {
			int len = ja.length();
			if (len > 0) {
				Advertising item;
				list = new ArrayList<Advertising>();
				for (int i = 0; i < len; i++) {
					item = new Advertising(ja.optJSONObject(i));
					item.setType(type);
					// url is rebuilt as host followed by the raw image name, so host "img/" and
					// ImageName "a.png" give "img/a.png"; an empty ImageName leaves url equal to
					// host.
					item.setUrl(host + item.getUrl());
					list.add(item);
				}
			}
		}
		return list;
	}
	
	/**
	 * The same loop as above, but url stays the bare "ImageName" value and type stays null.
	 */
	public static List<Advertising> getList(JSONArray ja) {
		List<Advertising> list = null;
		if (ja != null) {
			int len = ja.length();
			if (len > 0) {
				list = new ArrayList<Advertising>();
				for (int i = 0; i < len; i++) {
					list.add(new Advertising(ja.optJSONObject(i)));
				}
			}
		}
		return list;
	}

	public Define.AdvertisingType getType() {
		return type;
	}

	public void setType(Define.AdvertisingType type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTaget() {
		return taget;
	}

	public void setTaget(String taget) {
		this.taget = taget;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

}
