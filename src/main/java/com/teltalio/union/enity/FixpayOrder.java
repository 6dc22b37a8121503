/*
 * Parses a face-to-face payment order from one JSON object into a serializable record with no
 * setters. The amount and the status stay as the strings the server sent.
 */
package com.teltalio.union.enity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 面对面付款订单, OrderStatue 为 "4" 表示已支付
 */
public class FixpayOrder implements Serializable {
    private String orderID;
    private String customerID;
    private String customerName;
    private String dueMoney;
    private String orderStatue;

    /**
     * 对象为 null 时返回 null
     */
    public static FixpayOrder onParseResponse(JSONObject json) {
        if (json == null) {
            return null;
        }
        FixpayOrder item = new FixpayOrder();
        item.orderID = json.optString("OrderID");
        item.customerID = json.optString("CustomerID");
        item.customerName = json.optString("CustomerName");
        // The amount stays text; callers must parse it before doing any arithmetic.
        item.dueMoney = json.optString("DueMoney");
        // No code here compares the status, so callers compare the raw string themselves.
        item.orderStatue = json.optString("OrderStatue");
        return item;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getCustomerID() {
        return customerID;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getDueMoney() {
        return dueMoney;
    }

    public String getOrderStatue() {
        return orderStatue;
    }
}
