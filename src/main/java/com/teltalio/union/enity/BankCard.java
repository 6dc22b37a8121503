/*
 * Maps a JSON object of bank-card details onto a bean, and maps a JSON array of such objects onto
 * a list of beans. The array parser hands each element to the single-object parser, so both use
 * one key-to-field mapping. Every field is a String copied from the JSON key of the same name.
 */
package com.teltalio.union.enity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Because the class is Serializable, a whole card can be passed as one Intent extra. Any field
 * added later must also be Serializable, or serialization fails.
 */
public class BankCard implements Serializable {
    private String id;
    private String cardHolder;
    private String mobilePhone;
    private String IDs;
    private String province;
    private String city;
    private String zhiHang;
    private String fenHang;
    private String bankName;
    private String bankCard;
    private String bankCode;
    private String accountType;

    /**
     * Returns null only when the object itself is null; otherwise every field is set. optString
     * gives an empty string for an absent key, so a partial response yields a card with "" in the
     * missing fields rather than nulls.
     */
    public static BankCard onParseResponse(JSONObject jsonObject) {
        BankCard bankCard = null;
        if(jsonObject != null) {
            bankCard = new BankCard();
            bankCard.setId(jsonObject.optString("id"));
            bankCard.setCardHolder(jsonObject.optString("cardHolder"));
            bankCard.setMobilePhone(jsonObject.optString("mobilePhone"));
            // Keys are matched exactly, including case, because org.json lookups are
            // case-sensitive. A key spelled differently by the server leaves the field empty.
            bankCard.setIDs(jsonObject.optString("IDs"));
            bankCard.setProvince(jsonObject.optString("province"));
            bankCard.setCity(jsonObject.optString("city"));
            bankCard.setZhiHang(jsonObject.optString("zhiHang"));
            bankCard.setFenHang(jsonObject.optString("fenHang"));
            bankCard.setBankName(jsonObject.optString("bankName"));
            bankCard.setBankCard(jsonObject.optString("bankCard"));
            bankCard.setBankCode(jsonObject.optString("bankCode"));
            bankCard.setAccountType(jsonObject.optString("accountType"));
        }
        return bankCard;
    }

    /**
     * Returns null, not an empty list, when the array is null or has no elements, so callers must
     * check for null. optJSONObject returns null for an element that is not an object, and that
     * element is skipped: for [{..}, 7, {..}] the list holds two cards, in array order.
     */
    public static List<BankCard> onParseResponse(JSONArray jsonArray) {
        List<BankCard> bankCards = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            bankCards = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                BankCard bankCard = onParseResponse(jsonArray
                        .optJSONObject(i));
                if (bankCard != null) {
                    bankCards.add(bankCard);
                }
            }
        }
        return bankCards;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getIDs() {
        return IDs;
    }

    public void setIDs(String iDs) {
        IDs = iDs;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZhiHang() {
        return zhiHang;
    }

    public void setZhiHang(String zhiHang) {
        this.zhiHang = zhiHang;
    }

    public String getFenHang() {
        return fenHang;
    }

    public void setFenHang(String fenHang) {
        this.fenHang = fenHang;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankCard() {
        return bankCard;
    }

    public void setBankCard(String bankCard) {
        this.bankCard = bankCard;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }
}
