/*
 * Carries the card and holder fields that FastPaymentBean sends when pre-ordering and paying;
 * verfyCode is read only by payOrder.
 */
package com.teltalio.bean;

import com.teltalio.systemdefine.Define;

/**
 * 快捷支付下单与支付的参数
 */
public class FastPaymentMakeOrderParam {
	/** 已绑定银行卡的绑定编号 */
	public String bindId;
	public String bankName;
	public String bankCode;
	/** 持卡人姓名 */
	public String cardHolder;
	public String cardNumber;
	public String cvv2;
	/** 身份证号 */
	public String ids;
	/** 银行预留手机号 */
	public String mobilePhone;
	/** 信用卡有效期 */
	public String validate;
	/** 短信验证码 */
	public String verfyCode;
	public Define.AccountType accountType;
	public Define.BankCardType cardType;
}
