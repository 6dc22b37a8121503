/*
 * Parses a member's account in one business area from JSON, with credit values kept as strings and
 * a promotion flag. Subs holds entries of the same shape, so parsing recurses once per nesting
 * level and builds a tree. isTrue is package-visible, and User reuses it for its own IsPromotion
 * field.
 */
package com.teltalio.union.enity;

import com.teltalio.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会员在某个商圈中的账户信息: 商圈账户、余额、积分、推广人号及其推广的会员(Subs)
 */
public class MemberBusinessInfo implements Serializable {
    private String businessAreaID;
    private String accountID;
    private String selfPromotionID;
    private String credit;
    private String soloCredit;
    private boolean isPromotion;
    private List<MemberBusinessInfo> mSubs;

    /**
     * 对象为 null 时返回 null
     */
    public static MemberBusinessInfo onParseResponse(JSONObject json) {
        if (json == null) {
            return null;
        }
        MemberBusinessInfo info = new MemberBusinessInfo();
        info.businessAreaID = json.optString("BusinessAreaID");
        info.accountID = json.optString("AccountID");
        info.selfPromotionID = json.optString("SelfPromotionID");
        info.credit = json.optString("Credit");
        info.soloCredit = json.optString("SoloCredit");
        // A missing IsPromotion key gives an empty string, which isTrue reads as false.
        info.isPromotion = isTrue(json.optString("IsPromotion"));
        // mSubs stays null when Subs is absent or not an array, and becomes an empty list for an
        // empty array, so callers must tell the two apart.
        JSONArray subs = json.optJSONArray("Subs");
        if (subs != null) {
            info.mSubs = new ArrayList<MemberBusinessInfo>();
            for (int i = 0; i < subs.length(); i++) {
                // Recursion depth follows the JSON nesting; elements that are not objects come
                // back null and are dropped.
                MemberBusinessInfo sub = onParseResponse(subs.optJSONObject(i));
                if (sub != null) {
                    info.mSubs.add(sub);
                }
            }
        }
        return info;
    }

    /**
     * "1" 或 "true" 为真
     */
    static boolean isTrue(String value) {
        // Only "1" or "true" in any letter case is true; "0", "yes", an empty string or null give
        // false.
        return !StringUtil.isEmpty(value) && ("1".equals(value) || "true".equalsIgnoreCase(value));
    }

    public String getBusinessAreaID() {
        return businessAreaID;
    }

    public String getAccountID() {
        return accountID;
    }

    public String getSelfPromotionID() {
        return selfPromotionID;
    }

    public String getCredit() {
        return credit;
    }

    public String getSoloCredit() {
        return soloCredit;
    }

    public boolean isIsPromotion() {
        return isPromotion;
    }

    public List<MemberBusinessInfo> getmSubs() {
        return mSubs;
    }
}
