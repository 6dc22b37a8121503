/*
 * Parses bank entries from a JSON object or array into serializable name/code pairs, which cannot
 * be changed after parsing.
 */
package com.teltalio.union.enity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 银行(可选的开户行)
 */
public class Bank implements Serializable {
    private String name;
    private String code;

    /**
     * 对象为 null 时返回 null
     */
    public static Bank onParseResponse(JSONObject json) {
        if (json == null) {
            return null;
        }
        Bank item = new Bank();
        // optString gives an empty string for a missing key, so a bank with no Name or CODE still
        // parses.
        item.name = json.optString("Name");
        item.code = json.optString("CODE");
        return item;
    }

    /**
     * 数组为 null 时返回 null
     */
    public static List<Bank> onParseResponse(JSONArray ja) {
        if (ja == null) {
            return null;
        }
        List<Bank> list = new ArrayList<Bank>();
        for (int i = 0; i < ja.length(); i++) {
            // Elements that are not JSON objects come back null from optJSONObject and are
            // skipped, so the list can be shorter than the array.
            Bank item = onParseResponse(ja.optJSONObject(i));
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
