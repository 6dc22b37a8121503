/*
 * Parses the home page response into recommended stores and a map of advertising slots keyed by
 * ADKey. The shared ad image path is stored statically on HomeAdvertising as a side effect of
 * construction.
 */
package com.teltalio.model;

import com.teltalio.model.mall.HomeAdvertising;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页数据: 推荐店铺 {"HomeRecommendStores": {"LogoAndFacePhotoPath", "list"}}, 广告图片路径
 * "ADImagePath" 及各广告位 "Advertisings": [{"ADKey", "list"}]
 */
public class HomeViewShowData {
	private List<HomeRecommendStore> homeRecommendStores;
	private Map<String, HomeAdvertising> advertisings;

	public HomeViewShowData(JSONObject json) {
		JSONObject stores = json.optJSONObject("HomeRecommendStores");
		if (stores != null) {
			// The whole HomeRecommendStores object is passed on; without it the list stays null.
			homeRecommendStores = HomeRecommendStore.getList(stores);
		}
		// A static setter, so the last parsed response sets the path for every HomeAdvertising; an
		// absent key gives "".
		HomeAdvertising.setADImagePath(json.optString("ADImagePath"));
		JSONArray ads = json.optJSONArray("Advertisings");
		// 没有广告数据时为空
		advertisings = new HashMap<String, HomeAdvertising>();
		if (ads != null) {
			for (int i = 0; i < ads.length(); i++) {
				JSONObject item = ads.optJSONObject(i);
				if (item != null) {
					HomeAdvertising ad = new HomeAdvertising(item);
					// A duplicate ADKey replaces the earlier entry.
					advertisings.put(ad.getADKey(), ad);
				}
			}
		}
	}

	/**
	 * ArrayList, 没有推荐店铺时为 null
	 */
	public List<HomeRecommendStore> getHomeRecommendStores() {
		return homeRecommendStores;
	}

	public Map<String, HomeAdvertising> getAdvertisings() {
		return advertisings;
	}
}
