package com.teltalio.pay.http;

import android.content.Context;

/**
 * 支付接口: the public calls into Pay and UnionApi for code outside this package.
 */
public class PayInterface {

	public static Response login(Context context, String url,
			String customerID, String passwd) throws PayException {
		return new Pay(context, url).login(context, customerID, passwd);
	}

	public static Response noPwdLogin(Context context, String url,
			String customerID, String passwd, String IsNoPassword)
			throws PayException {
		return new Pay(context, url).noPwdLogin(context, customerID, passwd,
				IsNoPassword);
	}

	public static Response getCustomers(Context context, String url,
			String mobilePhone) throws PayException {
		return new Pay(context, url).getCustomers(mobilePhone);
	}

	public static com.teltalio.model.response.Response getAds(Context context,
			String url, String userAccount, String type, String businessAreaId)
			throws PayException {
		return new Pay(context, url, userAccount, true).getAds(type,
				businessAreaId);
	}

	public static Response UploadImg(Context context, String url, byte[] data,
			String tag, PayFileUpLoadListener listener, String MemberID,
			String AccountID, String bussinessID) throws PayException {
		return new UnionApi(context, url).UploadimgPhotoFile(data, tag,
				listener, MemberID, AccountID, bussinessID);
	}

	public static String onEncryptData(Context context, String customerID,
			String data) throws PayException {
		return Pay.onEncrptData(context, data, customerID);
	}
}
