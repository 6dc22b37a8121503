/*
 * Value for one slide of a carousel, filled only through its constructor. It holds ids for the
 * click target, the ad type, a web address, an image path and an already loaded Bitmap.
 */
package com.teltalio.union.enity;

import android.graphics.Bitmap;

/**
 * 首页轮播广告的一页: 点击目标(商品 PID / 商家 CID / 网页), 图片地址及已缓存的图片
 */
public class SlideADEnity {
    private String PID;
    private String CID;
    private String ADType;
    private String webViewUrl;
    private String path;
    /**
     * The Bitmap is kept as passed, null included; this class neither loads nor recycles it.
     */
    private Bitmap bitmap;

    public SlideADEnity(String PID, String CID, String ADType, String webViewUrl, String path, Bitmap bitmap) {
        this.PID = PID;
        this.CID = CID;
        this.ADType = ADType;
        this.webViewUrl = webViewUrl;
        this.path = path;
        this.bitmap = bitmap;
    }

    public String getPID() {
        return PID;
    }

    public String getCID() {
        return CID;
    }

    public String getADType() {
        return ADType;
    }

    public String getWebViewUrl() {
        return webViewUrl;
    }

    public String getPath() {
        return path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
