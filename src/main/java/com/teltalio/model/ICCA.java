/*
 * Wraps one CA public-key record held as a map from tag to TLV, alongside constants naming its
 * tags. The String factory parses a JSON array of TLV strings, decodes each with
 * TLVUtil.parseTLVdata, and wraps each resulting map. toString packs all entries back into one TLV
 * string.
 */
package com.teltalio.model;

import com.teltalio.util.TLVUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ICCA {
	// CA密钥索引
	public static final String CAInde = "DF04";
	// 结束日期
	public static final String EndDate = "DF05";
	// 哈希标志
	public static final String HashTag = "DF06";
	// CA密钥算法标识
	public static final String CAAlgorithm = "DF07";
	// CA公钥余数
	public static final String CAModel = "DF02";
	// CA公钥指数
	public static final String CAKey = "9F06";
	// CA公钥校验值
	public static final String CACheck = "DF03";
	// 终端公钥索引
	public static final String Index = "9F22";

	/**
	 * Keys are tag strings such as the constants above.
	 */
	public Map<String, TLV> tlvs;

	public ICCA(Map<String, TLV> tlvs) {
		this.tlvs = tlvs;
	}

	/**
	 * One ICCA per map, in list order; a null or empty list gives null.
	 */
	public static List<ICCA> ICCA(List<Map<String, TLV>> list) {
		List<ICCA> l = null;
		if (list != null && list.size() > 0) {
			l = new ArrayList<ICCA>();
			for (int i = 0; i < list.size(); i++) {
				l.add(new ICCA(list.get(i)));
			}
		}
		return l;
	}

	/**
	 * Returns null when the tag is not in the map.
	 */
	public String getValueByTag(String tag) {
		return tlvs.containsKey(tag) ? tlvs.get(tag).value : null;
	}

	/**
	 * A JSON or TLV parse failure anywhere makes the whole call return null, as does an empty
	 * array.
	 */
	public static List<ICCA> ICCA(String raw) {
		List<ICCA> l = null;
		try {
			JSONArray ja = new JSONArray(raw);
			List<Map<String, TLV>> list = new ArrayList<Map<String, TLV>>();
			if (ja != null && ja.length() > 0) {
				for (int i = 0; i < ja.length(); i++) {
					list.add(TLVUtil.parseTLVdata(ja.optString(i)));
				}
				l = ICCA(list);
			}
		} catch (Exception e) {
		}
		return l;
	}

	/**
	 * 按照TLV格式打包
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (tlvs == null || tlvs.isEmpty())
			return "";
		String key;
		TLV tmp;
		// Returns "" for a null or empty map; otherwise the data of every TLV is joined in the
		// map's iteration order, each after its generateData() call.
		for (Iterator<String> it = tlvs.keySet().iterator(); it.hasNext();) {
			key = it.next();
			tmp = tlvs.get(key);
			tmp.generateData();
			sb.append(tmp.data);
		}
		return sb.toString();
	}
}
