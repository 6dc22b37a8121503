/*
 * Parses bank-card entries from JSON into UserCard beans, singly or from an array. The JSON keys
 * differ from the field names, so the mapping lives only in the single-object parser.
 */
package com.teltalio.union.enity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCard {
    //成员
    private String BankName;//银行卡名字
    private String BankNum;//银行卡号
    private int BankType;//银行卡类型
    private String BankID;//银行卡ID
    /**
     * Returns null for a null object. "CardNumber" fills BankNum and "ID" fills BankID.
     * "BankCardType" fills BankType through optInt, which gives 0 when the key is missing or not
     * numeric.
     */
    public static UserCard onParseResponse(JSONObject jsonObject){
        UserCard bc=null;
        if (jsonObject==null) bc=null;
        else {
            bc=new UserCard();
            bc.setBankName(jsonObject.optString("BankName"));
            bc.setBankNum(jsonObject.optString("CardNumber"));
            bc.setBankType(jsonObject.optInt("BankCardType"));
            bc.setBankID(jsonObject.optString("ID"));
        }
        return bc;

    }
    /**
     * Returns null rather than an empty list for a null or empty array. Elements that are not
     * objects are skipped, and array order is kept.
     */
    public static List<UserCard> onParseResponse(JSONArray jsonArray){
        List<UserCard> bankCards=null;
        if (jsonArray!=null&&jsonArray.length()>0){
            bankCards=new ArrayList<UserCard>();
            for (int i=0;i<jsonArray.length();i++){
                UserCard bc=UserCard.onParseResponse(jsonArray.optJSONObject(i));
                if (bc!=null){
                    bankCards.add(bc);
                }
            }
        }
        return bankCards;
    }

    public String getBankName() {
        return BankName;
    }

    public void setBankName(String bankName) {
        BankName = bankName;
    }

    public String getBankNum() {
        return BankNum;
    }

    public void setBankNum(String bankNum) {
        BankNum = bankNum;
    }

    public int getBankType() {
        return BankType;
    }

    public void setBankType(int bankType) {
        BankType = bankType;
    }

    public String getBankID() {
        return BankID;
    }

    public void setBankID(String bankID) {
        BankID = bankID;
    }

}
