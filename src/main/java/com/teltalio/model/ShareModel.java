/*
 * Share template parsed from and written back to JSON with the keys Type, Source and Content.
 */
package com.teltalio.model;

import com.teltalio.systemdefine.Define;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享模板: 类型(Type: "0" 客户, "1" 活动, "2" 推广), 内容, 来源(Source: "0" 系统, "1" 用户设置)
 */
public class ShareModel {
	private Define.ShareModelType type;
	/**
	 * Defaults to System for the no-arg constructor.
	 */
	private Define.ShareModelSource mShareModelSource = Define.ShareModelSource.System;
	private String content;

	public ShareModel() {
	}

	public ShareModel(JSONObject json) {
		type = Define.getShareModelType(json.optString("Type"));
		// Only Source "1" maps to Custoemr; any other value, or a missing key, gives System.
		mShareModelSource = "1".equals(json.optString("Source")) ? Define.ShareModelSource.Custoemr
				: Define.ShareModelSource.System;
		content = json.optString("Content");
	}

	/**
	 * 总是返回可修改的列表, 数组为 null 时为空列表
	 */
	public static List<ShareModel> getList(JSONArray ja) {
		// A null array gives an empty list; non-object entries are skipped.
		List<ShareModel> list = new ArrayList<ShareModel>();
		if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {
				JSONObject json = ja.optJSONObject(i);
				if (json != null) {
					list.add(new ShareModel(json));
				}
			}
		}
		return list;
	}

	/**
	 * 与 ShareModel(JSONObject) 读取的键相同, 出错时返回 null
	 */
	public JSONObject toJsonObject() {
		try {
			JSONObject json = new JSONObject();
			// Type is converted back through the Define overload that takes the enum.
			json.put("Type", Define.getShareModelType(type));
			// Writes "1" for Custoemr and "0" otherwise, the reverse of the constructor's mapping.
			json.put("Source", Define.ShareModelSource.Custoemr.equals(mShareModelSource) ? "1" : "0");
			json.put("Content", content);
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public Define.ShareModelType getType() {
		return type;
	}

	public void setType(Define.ShareModelType type) {
		this.type = type;
	}

	public Define.ShareModelSource getmShareModelSource() {
		return mShareModelSource;
	}

	public void setmShareModelSource(Define.ShareModelSource mShareModelSource) {
		this.mShareModelSource = mShareModelSource;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
