/*
 * Turns server JSON describing brands into Brands beans and formats their distance for display.
 * onParse takes the "list" array and a shared "LogoAndFacePhotoPath" from a response object. The
 * array parser builds each item through the single-object parser and then stamps that shared path
 * onto it. getDistance converts the stored raw distance string into whole-number text each time it
 * is read. The path is not a per-item key, so it is set only when items go through the array
 * parser or onParse.
 */
package com.teltalio.union.enity;

import com.teltalio.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Brands implements Serializable{
    private String Intro;
    private String CustomerID;
    private String CustomerName;
    private String Type;
    private String Logo;
    private String TypeName;
    private String logoAndFacePhotoPath;
    /**
     * Raw distance string as received. getDistance reformats it on every read, so this field and
     * the getter's output can differ.
     */
    private String Distance;
    private String BrandName;//名称
    private String Discount;
    private String Coupon;
    private String ReturnCredit;
    private String SoloCreditPercent;

    public String getDiscount() {
        return Discount;
    }

    public void setDiscount(String discount) {
        Discount = discount;
    }

    public String getCoupon() {
        return Coupon;
    }

    public void setCoupon(String coupon) {
        Coupon = coupon;
    }

    public String getReturnCredit() {
        return ReturnCredit;
    }

    public void setReturnCredit(String returnCredit) {
        ReturnCredit = returnCredit;
    }

    public String getSoloCreditPercent() {
        return SoloCreditPercent;
    }

    public void setSoloCreditPercent(String soloCreditPercent) {
        SoloCreditPercent = soloCreditPercent;
    }

    /**
     * Returns null for a null object; otherwise it copies twelve string keys, each defaulting to
     * "" when absent. logoAndFacePhotoPath stays null here because it sits at the response level;
     * the list parser sets it afterwards.
     */
    public static Brands onParseResponse(JSONObject jsonObject) {
        Brands customer = null;

        if (jsonObject == null) {
            return null;
        }

        customer = new Brands();
        customer.setTypeName(jsonObject.optString("TypeName"));
        customer.setDiscount(jsonObject.optString("Discount"));
        customer.setCoupon(jsonObject.optString("Coupon"));
        customer.setReturnCredit(jsonObject.optString("ReturnCredit"));
        customer.setSoloCreditPercent(jsonObject.optString("SoloCreditPercent"));
        customer.setCustomerID(jsonObject.optString("CustomerID"));
        customer.setLogo(jsonObject.optString("Logo"));
        customer.setCustomerName(jsonObject.optString("CustomerName"));
        customer.setType(jsonObject.optString("Type"));
        customer.setIntro(jsonObject.optString("Intro"));
        customer.setDistance(jsonObject.optString("Distance"));
        customer.setBrandName(jsonObject.optString("BrandName"));
        return customer;
    }
    public void  setDistance(String distance){
        this.Distance=distance;
    }
    /**
     * Divides the raw value by 1000 and truncates toward zero: "2500" gives 2.5, shown as "2";
     * "800" gives 0.8, so "小于1" is returned. A value the pattern rejects, such as "-5" or "1e3",
     * yields "未知".
     */
    public String getDistance(){
        //未知
        if(!isNumeric(this.Distance)){
            return "未知";
        }
        // An empty string passes isNumeric, so this check is what keeps it away from parseDouble,
        // which throws on "". The empty value is logged and returned unchanged.
        if(Distance != null && !"".equals(Distance)){
            double db= Double.parseDouble(Distance);
            db=db/1000;
            int abs= (int)db;

            if(abs<1 ){
                return "小于1";
            }
            return abs+"";
        }else{
            LogUtil.log("abs",Distance+"   ");
            return Distance;
        }
    }
    /**
     * Strings made only of digits count as numeric, the empty string included. So does a decimal
     * made of digits around a single dot.
     */
    public boolean isNumeric(String str){
        // Besides plain digit runs, the pattern accepts digits followed by a dot with optional
        // digits, such as "5.", and a leading dot, such as ".5". Signs and exponents never match.
        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile("[0-9]*|[0-9]+\\.[0-9]*|\\.[0-9]+");
        Matcher isNum = pattern.matcher(str);
        if( !isNum.matches()){
            return false;
        }
        return true;
    }
    /**
     * 通用于相同数据格式的解析
     *
     * @param jsonObject
     * @return
     */
    public static List<Brands> onParse(JSONObject jsonObject) {
        // "list" and "LogoAndFacePhotoPath" are read from the same object. If "list" is missing,
        // the array is null and the result is null.
        JSONArray jsonArray=jsonObject.optJSONArray("list");
        String path=jsonObject.optString("LogoAndFacePhotoPath");
        return onParseResponse(jsonArray, path);
    }

    /**
     * 通用于相同数据格式的解析
     * @param jsonArray
     * @param logoAndFacePhotoPath
     * @return
     */
    public static List<Brands> onParseResponse(JSONArray jsonArray,
                                               String logoAndFacePhotoPath) {
        // Returns null, not an empty list, for a null or empty array, and skips elements that are
        // not objects. Every kept item receives the same path string reference.
        List<Brands> customers = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            customers = new ArrayList<Brands>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Brands customer = onParseResponse(jsonArray.optJSONObject(i));
                if (customer != null) {
                    customer.setLogoAndFacePhotoPath(logoAndFacePhotoPath);
                    customers.add(customer);
                }
            }
        }
        return customers;
    }

    public String getIntro() {
        return Intro;
    }

    public void setIntro(String intro) {
        Intro = intro;
    }

    public String getCustomerID() {
        return CustomerID;
    }

    public void setCustomerID(String customerID) {
        CustomerID = customerID;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public void setCustomerName(String customerName) {
        CustomerName = customerName;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getLogo() {
        return Logo;
    }

    public void setLogo(String logo) {
        Logo = logo;
    }

    public String getTypeName() {
        return TypeName;
    }

    public void setTypeName(String typeName) {
        TypeName = typeName;
    }

    public String getLogoAndFacePhotoPath() {
        return logoAndFacePhotoPath;
    }

    public void setLogoAndFacePhotoPath(String logoAndFacePhotoPath) {
        this.logoAndFacePhotoPath = logoAndFacePhotoPath;
    }

    public String getBrandName() {
        return BrandName;
    }

    public void setBrandName(String brandName) {
        BrandName = brandName;
    }
}
