/*
 * Keeps one shared instance that holds a target url and hands each terminal transaction to
 * PayInterface with that url, so callers do not pass the address on every call. Apart from the
 * url, no state is kept, and PayException from the lower layers passes straight through.
 */
package com.teltalio.payplugin;

import android.content.Context;
import android.os.Bundle;

import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.PayInterface;
import com.teltalio.pay.http.Response;

/**
 * 刷卡插件的交易接口，所有请求发往 getInstance 时给出的地址
 */
public class PayManager {
	private static PayManager mPayManager;
	private String url;

	private PayManager() {
	}

	public static synchronized PayManager getInstance(String url) {
		if (mPayManager == null) {
			mPayManager = new PayManager();
		}
		// Set on every call, even when the instance already exists, so the url from the most
		// recent getInstance applies to every holder of the shared instance, including holders
		// that got it earlier.
		mPayManager.url = url;
		return mPayManager;
	}

	/**
	 * 当天签到: 保存工作密钥并下载IC卡参数
	 */
	public void signIn(Context context, String userAccount) throws PayException {
		PayInterface.signIn(context, url, userAccount);
	}

	/**
	 * 银行卡充值
	 */
	public Response rechargeAcountByBankCard(Context context, String userAccount, String pid, String passwd,
			String amount, String flowId, Bundle bundle) throws PayException {
		return PayInterface.rechargeAccountByBankCard(context, url, userAccount, pid, passwd, amount,
				flowId, bundle);
	}

	/**
	 * 查询银行卡余额
	 */
	public Response getCardBalance(Context context, String userAccount, String pid, String passwd,
			String flowId, Bundle bundle) throws PayException {
		return PayInterface.queryBankCardBalance(context, url, userAccount, pid, passwd, flowId, bundle);
	}

	/**
	 * 冲正
	 */
	public Response reverse(Context context, String userAccount, String flowId) throws PayException {
		return PayInterface.reverse(context, url, userAccount, flowId);
	}

	/**
	 * 自动提现到绑定的银行卡
	 */
	public Response AutoDeposit(Context context, String userAccount, String pid, String money)
			throws PayException {
		return PayInterface.AutoDeposit(context, url, userAccount, pid, money);
	}

	/**
	 * 上传签名小票
	 */
	public com.teltalio.model.response.Response uploadSignData(Context context, String userAccount,
			String orderId, byte[] datas) throws PayException {
		return PayInterface.uploadSignData(context, url, userAccount, orderId, datas);
	}

	/**
	 * 用签到得到的数据密钥加密
	 */
	public static String onEncrptData(Context context, String userAccount, String data) throws PayException {
		// Static and independent of url, so it can be called without getInstance.
		return PayInterface.onEncryptData(context, userAccount, data);
	}
}
