/*
 * Holds an order's shipping info: carrier, tracking number, dispatch time and status text, copied
 * as strings from the keys of the same names.
 */
package com.teltalio.model.mall;

import java.io.Serializable;

import org.json.JSONObject;

/**订单的物流信息*/
public class ConfirmGoods implements Serializable {
	private String ExpressCompany;
	private String ExpressNo;
	private String OutTime;
	private String StatuText;

	public ConfirmGoods(JSONObject json) {
		// The object must not be null, because optString is called on it directly.
		ExpressCompany = json.optString("ExpressCompany");
		ExpressNo = json.optString("ExpressNo");
		OutTime = json.optString("OutTime");
		StatuText = json.optString("StatuText");
	}

	public String getExpressCompany() {
		return ExpressCompany;
	}

	public String getExpressNo() {
		return ExpressNo;
	}

	public String getOutTime() {
		return OutTime;
	}

	public String getStatuText() {
		return StatuText;
	}
}
