package com.teltalio.pay.http;

/**
 * Reply of the Deal.ashx services: flag 1 is success, 0 failure.
 */
public class Response {
	public int flag = 0;
	public String errorMsg;
	public String errorCode;
	public String flowId;
	public String productVersion;
	public Object data;
}
