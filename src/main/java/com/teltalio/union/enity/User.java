/*
 * Parses the logged-in member from JSON: profile fields, credit values, promotion data, and
 * sub-members parsed by recursing into Subs under the same rules. When the JSON has a
 * BusinessAreaID, MemberBusinessInfo parses the same object again into BAInfo, so both views start
 * from the same values. Only P2PAccountID, credit and BAInfo can change after parsing.
 */
package com.teltalio.union.enity;

import com.teltalio.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录会员. 登录返回的数据含当前商圈(BusinessAreaID)时, 同一对象也解析为商圈信息(BAInfo)
 */
public class User implements Serializable {
    private String userAccount;
    private String memberID;
    private String accountId;
    private String businessAreaID;
    private String selfPromotionID;
    private String P2PAccountID;
    private String name;
    private String credit;
    private String soloCredit;
    private boolean isPromotion;
    private List<User> subUsers;
    private String email;
    private String mobilePhone;
    private String sex;
    private String headPhoto;
    private String birthday;
    private String ids;
    private MemberBusinessInfo BAInfo;

    /**
     * An instance made this way has every field null until one of the few setters is called.
     */
    public User() {
    }

    /**
     * 对象为 null 或没有会员号(MemberID)时返回 null
     */
    public static User onParseResponse(JSONObject json) {
        // MemberID is the gate: an object without it yields null rather than a half-filled user,
        // and the same rule drops sub-members that lack one.
        if (json == null || StringUtil.isEmpty(json.optString("MemberID"))) {
            return null;
        }
        User user = new User();
        user.userAccount = json.optString("UserAccount");
        user.memberID = json.optString("MemberID");
        user.accountId = json.optString("AccountID");
        user.businessAreaID = json.optString("BusinessAreaID");
        user.selfPromotionID = json.optString("SelfPromotionID");
        user.P2PAccountID = json.optString("P2PAccountID");
        user.name = json.optString("Name");
        user.credit = json.optString("Credit");
        user.soloCredit = json.optString("SoloCredit");
        // Uses the same string-to-boolean rule as MemberBusinessInfo, so only "1" or "true" in any
        // letter case is true.
        user.isPromotion = MemberBusinessInfo.isTrue(json.optString("IsPromotion"));
        user.email = json.optString("Email");
        user.mobilePhone = json.optString("MobilePhone");
        user.sex = json.optString("Sex");
        user.headPhoto = json.optString("HeadPhoto");
        user.birthday = json.optString("Birthday");
        user.ids = json.optString("IDs");
        JSONArray subs = json.optJSONArray("Subs");
        if (subs != null) {
            // subUsers stays null when Subs is absent; an empty array gives an empty list.
            user.subUsers = new ArrayList<User>();
            for (int i = 0; i < subs.length(); i++) {
                // Sub-members without a MemberID, and elements that are not objects, are left out,
                // so the list may be shorter than Subs.
                User sub = onParseResponse(subs.optJSONObject(i));
                if (sub != null) {
                    user.subUsers.add(sub);
                }
            }
        }
        // BAInfo is read from the same JSON object, so its AccountID, Credit, SoloCredit and
        // IsPromotion repeat the user's values. Its own tree comes from Subs too, parsed as
        // MemberBusinessInfo, not as User. A later setCredit changes only the user field, not
        // BAInfo's copy.
        if (!StringUtil.isEmpty(user.businessAreaID)) {
            user.BAInfo = MemberBusinessInfo.onParseResponse(json);
        }
        return user;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public String getMemberID() {
        return memberID;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getBusinessAreaID() {
        return businessAreaID;
    }

    public String getSelfPromotionID() {
        return selfPromotionID;
    }

    public String getP2PAccountID() {
        return P2PAccountID;
    }

    public void setP2PAccountID(String p2PAccountID) {
        P2PAccountID = p2PAccountID;
    }

    public String getName() {
        return name;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getSoloCredit() {
        return soloCredit;
    }

    public boolean isPromotion() {
        return isPromotion;
    }

    public List<User> getSubUsers() {
        return subUsers;
    }

    public String getEmail() {
        return email;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getSex() {
        return sex;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getIds() {
        return ids;
    }

    public MemberBusinessInfo getBAInfo() {
        return BAInfo;
    }

    public void setBAInfo(MemberBusinessInfo bAInfo) {
        BAInfo = bAInfo;
    }
}
