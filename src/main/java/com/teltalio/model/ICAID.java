/*
 * Wraps one set of TLV-encoded application parameters, held as a map from tag to TLV, and names
 * the tags the terminal reads from it. The String factory parses a JSON array of TLV strings,
 * decodes each element with TLVUtil.parseTLVdata, and wraps each resulting map. getValueByTag
 * reads one tag's value, and toString packs every TLV back into a single string.
 */
package com.teltalio.model;

import com.teltalio.util.TLVUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ICAID {
	public static final String Key = "9F06";
	public static final String ASI = "DF01";
	// app版本号
	public static final String AppVersion = "9F09";
	// 缺省每项指标
	public static final String DDOLDefault = "DF14";
	// 舍入值有效偏移位
	public static final String RoundValue = "DF15";
	// 舍入最高有效位
	public static final String RoundMaxValue = "DF16";
	// 舍入目标值
	public static final String RoundTargetValue = "DF17";
	// pin failed internet
	public static final String PINInternet = "DF18";
	// 借记卡小额免签支付限额
	public static final String MinLimit = "9F1B";
	// 终端国际脱机小额支付限额
	public static final String PBOCMinLimit = "9F7B";
	// 应用特征标志
	public static final String CVM = "DF21";
	// Internet拒绝脱机检查指标
	public static final String TACInternet = "DF12";
	// 拒绝交易行为代码
	public static final String TACRefuse = "DF13";
	// 缺省交易行为代码
	public static final String TACDefault = "DF11";
	// 非接触读写器交易限制
	public static final String NOTouchMinLimit = "DF19";
	// 非接触读写器持要求卡人验证限额
	public static final String NOTouchMaxLimit = "DF20";

	/**
	 * Keys are tag strings such as the constants above.
	 */
	public Map<String, TLV> tlvs;

	public ICAID(Map<String, TLV> tlvs) {
		this.tlvs = tlvs;
	}

	/**
	 * One ICAID per map, in list order; a null or empty list gives null.
	 */
	public static List<ICAID> ICAID(List<Map<String, TLV>> list) {
		List<ICAID> l = null;
		if (list != null && list.size() > 0) {
			l = new ArrayList<ICAID>();
			for (int i = 0; i < list.size(); i++) {
				l.add(new ICAID(list.get(i)));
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
	 * Any exception while parsing the JSON or a TLV element ends the whole call with null, and an
	 * empty array also gives null.
	 */
	public static List<ICAID> ICAID(String raw) {
		List<ICAID> l = null;
		try {
			JSONArray ja = new JSONArray(raw);
			List<Map<String, TLV>> list = new ArrayList<Map<String, TLV>>();
			if (ja != null && ja.length() > 0) {
				for (int i = 0; i < ja.length(); i++) {
					list.add(TLVUtil.parseTLVdata(ja.optString(i)));
				}
				l = ICAID(list);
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
		// Output follows the map's own key order, which its implementation decides; each TLV's
		// data is appended after generateData() runs on it.
		for (Iterator<String> it = tlvs.keySet().iterator(); it.hasNext();) {
			key = it.next();
			tmp = tlvs.get(key);
			tmp.generateData();
			sb.append(tmp.data);
		}
		return sb.toString();
	}
}
