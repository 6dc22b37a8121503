/*
 * Parses prepaid card issuers from a JSON object or array into name/code pairs, the same way Bank
 * does with the same Name and CODE keys.
 */
package com.teltalio.union.enity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预付卡发卡公司
 */
public class PrepaymentCardCompany implements Serializable {
    private String name;
    private String code;

    /**
     * 对象为 null 时返回 null
     */
    public static PrepaymentCardCompany onParseResponse(JSONObject json) {
        if (json == null) {
            return null;
        }
        PrepaymentCardCompany item = new PrepaymentCardCompany();
        item.name = json.optString("Name");
        // The key must be the upper-case CODE; any other spelling finds nothing and leaves an
        // empty string.
        item.code = json.optString("CODE");
        return item;
    }

    /**
     * 数组为 null 时返回 null
     */
    public static List<PrepaymentCardCompany> onParseResponse(JSONArray ja) {
        if (ja == null) {
            return null;
        }
        List<PrepaymentCardCompany> list = new ArrayList<PrepaymentCardCompany>();
        for (int i = 0; i < ja.length(); i++) {
            // Non-object elements give null and are left out, so the list may be shorter than the
            // array.
            PrepaymentCardCompany item = onParseResponse(ja.optJSONObject(i));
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
