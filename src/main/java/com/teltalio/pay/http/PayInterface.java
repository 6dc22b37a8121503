/*
 * A thin static bridge that builds a new Pay or UnionApi object for each call and forwards the
 * arguments, returning the result unchanged. No state lives here: the url, and where given the
 * user account, go into the constructor, so consecutive calls never share an object. PayException
 * from the underlying call passes straight through. getAds and uploadSignData return the Response
 * type from the model package, not this package's Response.
 */
package com.teltalio.pay.http;

import android.content.Context;
import android.os.Bundle;

/**
 * 支付接口: the public calls into Pay and UnionApi for code outside this package (payplugin.PayManager and
 * bean.FastPaymentBean among them).
 */
public class PayInterface {

	/**
	 * The Context is used twice, once to build Pay and again as an argument to login.
	 */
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

	/**
	 * The only call here that uses the four-argument Pay constructor, passing true.
	 */
	public static com.teltalio.model.response.Response getAds(Context context,
			String url, String userAccount, String type, String businessAreaId)
			throws PayException {
		return new Pay(context, url, userAccount, true).getAds(type,
				businessAreaId);
	}

	/**
	 * The only call routed through UnionApi; the listener is handed over as is, together with the
	 * bytes and the three ids.
	 */
	public static Response UploadImg(Context context, String url, byte[] data,
			String tag, PayFileUpLoadListener listener, String MemberID,
			String AccountID, String bussinessID) throws PayException {
		return new UnionApi(context, url).UploadimgPhotoFile(data, tag,
				listener, MemberID, AccountID, bussinessID);
	}

	/**
	 * No url and no Pay instance are involved: the static Pay.onEncrptData is called directly. The
	 * argument order flips, with data placed before customerID.
	 */
	public static String onEncryptData(Context context, String customerID,
			String data) throws PayException {
		return Pay.onEncrptData(context, data, customerID);
	}


	/**
	 * The new Pay is dropped right away, so all the work of signIn happens inside that
	 * three-argument constructor, and nothing is returned.
	 */
	public static void signIn(Context context, String url, String userAccount) throws PayException {
		new Pay(context, url, userAccount);
	}

	public static Response rechargeAccountByBankCard(Context context, String url, String userAccount,
			String pid, String passwd, String amount, String flowId, Bundle bundle) throws PayException {
		// setFlowId runs on the same instance before the request, so the flow id is already set
		// when rechargeAccountByBankCard runs.
		return new Pay(context, url, userAccount).setFlowId(flowId).rechargeAccountByBankCard(pid, passwd,
				amount, bundle);
	}

	public static Response queryBankCardBalance(Context context, String url, String userAccount, String pid,
			String passwd, String flowId, Bundle bundle) throws PayException {
		// The arguments are reordered: Pay.queryBankCardBalance takes passwd before pid, while
		// this method takes pid first.
		return new Pay(context, url, userAccount).setFlowId(flowId).queryBankCardBalance(passwd, pid, bundle);
	}

	public static Response reverse(Context context, String url, String userAccount, String reverseFlowID)
			throws PayException {
		return new Pay(context, url, userAccount).reverse(reverseFlowID);
	}

	public static Response AutoDeposit(Context context, String url, String userAccount, String pid,
			String amount) throws PayException {
		return new Pay(context, url, userAccount).AutoDeposit(pid, amount);
	}

	public static com.teltalio.model.response.Response uploadSignData(Context context, String url,
			String userAccount, String orderId, byte[] datas) throws PayException {
		// Returns the model package's Response, so callers cannot read it as this package's
		// Response type.
		return new Pay(context, url, userAccount).uploadSignData(orderId, datas);
	}

	public static Response getFastPayMentSupportBanks(Context context, String url, String userAccount,
			String accountID, String orderID) throws PayException {
		return new Pay(context, url, userAccount).getFastPayMentSupportBanks(accountID, orderID);
	}

	public static Response getFastPayMentUserBindBankCards(Context context, String url, String userAccount,
			String accountID, String orderID) throws PayException {
		return new Pay(context, url, userAccount).getFastPayMentUserBindBankCards(accountID, orderID);
	}

	public static Response fastPayMentRechargPrePayOrder(Context context, String url, String userAccount,
			String accountID, String orderID, String bindId, String bankCode, String cardNumber,
			String cardHolder, String cvv2, String validate, String ids, String accountType, String cardType,
			String mobile) throws PayException {
		// All twelve card and order fields are forwarded in the same order they arrive.
		// fastPayMentRechargPayOrder below takes the same list plus verifyCode.
		return new Pay(context, url, userAccount).fastPayMentRechargPrePayOrder(accountID, orderID, bindId,
				bankCode, cardNumber, cardHolder, cvv2, validate, ids, accountType, cardType, mobile);
	}

	public static Response fastPayMentRechargPayOrder(Context context, String url, String userAccount,
			String accountID, String orderID, String bindId, String bankCode, String cardNumber,
			String cardHolder, String cvv2, String validate, String ids, String accountType, String cardType,
			String mobile, String verifyCode) throws PayException {
		return new Pay(context, url, userAccount).fastPayMentRechargPayOrder(accountID, orderID, bindId,
				bankCode, cardNumber, cardHolder, cvv2, validate, ids, accountType, cardType, mobile,
				verifyCode);
	}

	public static Response fastPaymentSendSms(Context context, String url, String userAccount, String accountID,
			String orderID) throws PayException {
		return new Pay(context, url, userAccount).fastPaymentSendSms(accountID, orderID);
	}

	public static Response fastPaymentUnBindBankCard(Context context, String url, String userAccount,
			String accountID, String orderID, String bindId) throws PayException {
		return new Pay(context, url, userAccount).fastPaymentUnBindBankCard(accountID, orderID, bindId);
	}

	public static Response fastPaymentQueryOrder(Context context, String url, String userAccount,
			String accountID, String orderID) throws PayException {
		return new Pay(context, url, userAccount).fastPaymentQueryOrder(accountID, orderID);
	}
}
