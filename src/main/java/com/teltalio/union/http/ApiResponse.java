package com.teltalio.union.http;

/**
 * A JoinCustomer.ashx reply as Api reads it: flag 1 is success, 0 failure.
 */
public class ApiResponse {
	public int flag;
	public String errorMessage;
	public Object data;

	/** Screens show an error object by its text: a refused reply shows the server's message. */
	@Override
	public String toString() {
		return errorMessage;
	}
}
