/*
 * Parses merchant activity notices from a JSON object or array into serializable records with no
 * setters. The array form hands each element to the object form and drops elements that are not
 * objects. All fields, the times and the photo included, are kept as raw strings.
 */
package com.teltalio.union.enity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家活动
 */
public class Message implements Serializable {
    private String customerID;
    private String customerName;
    private String title;
    private String content;
    private String photo;
    private String startTime;
    private String endTime;

    /**
     * 对象为 null 时返回 null
     */
    public static Message onParseResponse(JSONObject json) {
        if (json == null) {
            return null;
        }
        Message item = new Message();
        item.customerID = json.optString("CustomerID");
        item.customerName = json.optString("CustomerName");
        item.title = json.optString("Title");
        item.content = json.optString("Content");
        // The photo value is stored as given; nothing here joins it with a base address.
        item.photo = json.optString("Photo");
        // Times are not parsed, so their format is whatever the server sends, and a missing key
        // yields an empty string.
        item.startTime = json.optString("StartTime");
        item.endTime = json.optString("EndTime");
        return item;
    }

    /**
     * 数组为 null 时返回 null
     */
    public static List<Message> onParseResponse(JSONArray ja) {
        if (ja == null) {
            return null;
        }
        List<Message> list = new ArrayList<Message>();
        for (int i = 0; i < ja.length(); i++) {
            // optJSONObject returns null for non-object elements, and the check below skips them.
            Message item = onParseResponse(ja.optJSONObject(i));
            if (item != null) {
                list.add(item);
            }
        }
        // An empty array yields an empty list, while a null array yields null.
        return list;
    }

    public String getCustomerID() {
        return customerID;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPhoto() {
        return photo;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
