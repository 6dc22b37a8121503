/*
 * Holds the fields of one recharge result, read from a JSON object with optString, so a missing
 * key gives an empty string instead of an exception. AccountRecharge builds it from the server
 * response and uses it for the returned IC data, the printed slip and the automatic deposit.
 */
package com.teltalio.payplugin.ui.pay;

import com.teltalio.payplugin.ui.Order;
import com.teltalio.util.StringUtil;

import org.json.JSONObject;

public class AccountRechargeOrder extends Order {
	/** 会员id */
	public String customerID;
	/** 会员名字 打印显示 */
	public String customerName;
	/** 商户编号 */
	public String customerNumber;
	/** 终端编号*/
	public String terminalNumber;
	/** 银行卡号 */
	public String cardNumber;

	/** 交易类型 */
	public String dealType;
	/** 收单机构号 */
	public String singleInstitution;
	/** 发卡机构号 */
	public String issueCardInstitution;
	/** 创建时间 */
	public String createTime;
	/** 流水号 */
	public String flowId;
	/** 金额 */
	public String money;
	/** 批次号 */
	public String batchNumber;
	
	/** 授权号 */
	public String grantNumber;
	/** 参考号 */
	public String referenceNumber;
	/** 返回的IC卡数据 */
	public String BackICData;
	/** 签购单显示用名称 */
	public String PrintName;
	/** 自动提现的PID */
	public String DepositPID;
	/** 自动提现的金额 */
	public String DepositMoney;
	/** 已使用持卡人现金积分 */
	public String useCash;
	/** 已获得持卡人现金积分 */
	public String gainCash;
	/** 已使用持卡人购物积分 */
	public String useShop;
	/** 已获得持卡人购物积分 */
	public String gainShop;

	/**
	 * Most fields read keys matching their own names, but BackICData reads backICData, and the
	 * four point fields read UCashCredit, RCashCredit, USoloCredit and RSoloCredit.
	 */
	public AccountRechargeOrder(JSONObject json) {
		super(json);
		customerID = json.optString("customerID");
		customerName = json.optString("customerName");
		customerNumber = json.optString("customerNumber");
		terminalNumber = json.optString("terminalNumber");
		cardNumber = json.optString("cardNumber");

		dealType = json.optString("dealType");
		singleInstitution = json.optString("singleInstitution");
		issueCardInstitution = json.optString("issueCardInstitution");

		createTime = json.optString("createTime");
		flowId = json.optString("flowId");
		money = json.optString("money");

		batchNumber = json.optString("batchNumber");

		grantNumber = json.optString("grantNumber");
		referenceNumber = json.optString("referenceNumber");
		BackICData = json.optString("backICData");
		PrintName = json.optString("PrintName");
		// The slip name falls back to the customer name, e.g. JSON with no PrintName and
		// customerName X prints X; if both are missing, both are empty strings.
		if (StringUtil.isEmpty(PrintName)) {
			PrintName = customerName;
		}
		DepositPID = json.optString("DepositPID");
		DepositMoney = json.optString("DepositMoney");
		useCash = json.optString("UCashCredit");
		gainCash = json.optString("RCashCredit");
		useShop = json.optString("USoloCredit");
		gainShop = json.optString("RSoloCredit");
	}

}
