package com.teltalio.systemdefine;

/**
 * 服务器返回的异常码
 */
public class ExceptionCode {
	/**
	 * 银行卡未认证
	 */
	public static final String BankCardNotAuthen = "200";
}
