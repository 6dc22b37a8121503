/*
 * Turns server JSON for comments into Comment beans, one at a time or as a list; the list parser
 * hands each element to the single-object parser. Only the content text is transformed: it arrives
 * URL-encoded and is decoded as UTF-8 while parsing. Every other field is copied as a plain
 * string.
 */
package com.teltalio.union.enity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Comment {
    private String customerId;
    private String customerName;
    private String commentId;
    private String content;
    private String memberId;
    private String memberName;
    private String entryTime;

    /**
     * Returns null for a null object. Missing keys become "" through optString, and an empty
     * Content decodes to "".
     */
    public static Comment onParseResponse(JSONObject jsonObject) {
        Comment comment = null;

        if (jsonObject == null) {
            return null;
        }

        comment = new Comment();
        comment.setCustomerId(jsonObject.optString("CustomerID"));
        comment.setCustomerName(jsonObject.optString("CustomerName"));
        comment.setCommentId(jsonObject.optString("CommentID"));
        // Decoding turns "+" into a space and %XX escapes into UTF-8 bytes, so "a+b%21" becomes "a
        // b!". If the charset name were rejected, the exception is only printed and content stays
        // null, while the fields after it are still set.
        try {
            comment.setContent(URLDecoder.decode(jsonObject.optString("Content"), "utf8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        comment.setMemberId(jsonObject.optString("MemberID"));
        comment.setMemberName(jsonObject.optString("MemberName"));
        comment.setEntryTime(jsonObject.optString("EntryTime"));

        return comment;
    }

    /**
     * Returns null rather than an empty list for a null or empty array. Entries that are not
     * objects are dropped, and the remaining order is kept.
     */
    public static List<Comment> onParseResponse(JSONArray jsonArray) {
        List<Comment> comments = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            comments = new ArrayList<Comment>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Comment comment = onParseResponse(jsonArray.optJSONObject(i));
                if (comment != null) {
                    comments.add(comment);
                }
            }
        }
        return comments;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getEntryTime() {
        return entryTime;
    }

    public void setEntryTime(String entryTime) {
        this.entryTime = entryTime;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }
}
