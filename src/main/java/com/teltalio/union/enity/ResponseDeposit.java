/*
 * Parses a withdrawal result from one JSON object into a serializable record whose fields can
 * still be set afterwards. Money and fee are kept as text, so any arithmetic on them is left to
 * callers.
 */
package com.teltalio.union.enity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 提现结果
 */
public class ResponseDeposit implements Serializable {
    private String orderID;
    private String cardNumber;
    private String money;
    private String fee;
    private String paymentDate;

    /**
     * 对象为 null 时返回 null
     */
    public static ResponseDeposit onParseResponse(JSONObject json) {
        // A null object gives null rather than an empty record, so callers must check before
        // reading fields.
        if (json == null) {
            return null;
        }
        ResponseDeposit item = new ResponseDeposit();
        item.orderID = json.optString("OrderID");
        // CardNumber is stored exactly as received; nothing here masks or reformats it.
        item.cardNumber = json.optString("CardNumber");
        item.money = json.optString("Money");
        item.fee = json.optString("Fee");
        // PaymentDate is not parsed as a date, and a missing key leaves an empty string.
        item.paymentDate = json.optString("PaymentDate");
        return item;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }
}
