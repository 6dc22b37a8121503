package com.teltalio.model.response;

public class ResponseCode {
	/** 网络不可用, the status of PayException(9000) */
	public static final String NETWORK_NOTALIVE = "9000";
}
