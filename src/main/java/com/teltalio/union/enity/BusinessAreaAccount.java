/*
 * Turns a JSON array of business areas into serializable records, each noting whether the member
 * has an account there. The opened flag is derived from AccountID once at parse time and stored
 * separately, so the two setters can later change either value without touching the other.
 */
package com.teltalio.union.enity;

import com.teltalio.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商圈及会员在其中的账户. 有账户(AccountID)即已开通
 */
public class BusinessAreaAccount implements Serializable {
    private String businessAreaID;
    private String businessAreaName;
    private String accountID;
    private boolean isOpenBussinessArea;

    /**
     * 返回 ArrayList; 数组为 null 时返回 null
     */
    public static List<BusinessAreaAccount> getList(JSONArray ja) {
        if (ja == null) {
            return null;
        }
        List<BusinessAreaAccount> list = new ArrayList<BusinessAreaAccount>();
        for (int i = 0; i < ja.length(); i++) {
            JSONObject json = ja.optJSONObject(i);
            // Non-object elements are skipped, so list positions need not match array indexes.
            if (json != null) {
                BusinessAreaAccount ba = new BusinessAreaAccount();
                ba.businessAreaID = json.optString("BusinessAreaID");
                ba.businessAreaName = json.optString("BusinessAreaName");
                ba.accountID = json.optString("AccountID");
                // An AccountID that StringUtil.isEmpty accepts leaves the area unopened; a missing
                // key gives an empty string from optString, so it does the same.
                ba.isOpenBussinessArea = !StringUtil.isEmpty(ba.accountID);
                list.add(ba);
            }
        }
        return list;
    }

    public String getBusinessAreaID() {
        return businessAreaID;
    }

    public String getBusinessAreaName() {
        return businessAreaName;
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public boolean isOpenBussinessArea() {
        return isOpenBussinessArea;
    }

    public void setIsOpenBussinessArea(boolean isOpenBussinessArea) {
        this.isOpenBussinessArea = isOpenBussinessArea;
    }
}
