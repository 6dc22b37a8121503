package com.teltalio.pay.http;

/**
 * A checked input or a failed request. A request failure carries its status: 400, 506, 700, 702,
 * 9000 (no network) or the HTTP status.
 */
public class PayException extends Exception {
	private static final long serialVersionUID = 1L;
	private int status;

	public PayException(String msg) {
		super(msg);
	}

	public PayException(int status) {
		super(getStatusMessage(status));
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	private static String getStatusMessage(int status) {
		switch (status) {
		case 9000:
			return "当前无网络，请检查网络设置!";
		case 400:
			return "网络连接失败!";
		case 506:
			return "服务器无响应!";
		case 700:
			return "请求地址错误!";
		case 702:
			return "请求方式错误!";
		default:
			return "服务器错误(" + status + ")!";
		}
	}
}
