/*
 * Serializable holder for a single product name, set and read through its accessors.
 */
package com.teltalio.union.enity;

import java.io.Serializable;

/**
 * 充值/支付所用的产品
 */
public class Product implements Serializable {
    private String pName;

    public String getpName() {
        return pName;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }
}
