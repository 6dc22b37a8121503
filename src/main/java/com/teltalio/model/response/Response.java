package com.teltalio.model.response;

/**
 * A server reply: each subclass reads its server's envelope in onParse. A new Response is a
 * failure with empty code and message until it is parsed or set.
 */
public abstract class Response {
	public enum FLAG {
		SUCCESS, FAIL
	}

	public FLAG flag = FLAG.FAIL;
	public String errorCode = "";
	public String errorMessage = "";
	public String flowId;
	public Object data;
	/** the failed reply's code, compared with ExceptionCode */
	public String mExceptionCode;

	public abstract void onParse(String res);
}
