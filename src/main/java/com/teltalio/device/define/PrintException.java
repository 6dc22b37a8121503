/*
 * Serializable print failure with an ErrorCode and message; the constructor replaces both
 * defaults.
 */
package com.teltalio.device.define;

import java.io.Serializable;

public class PrintException implements Serializable {
	public enum ErrorCode {
		ERROR,
		NOPAPER,
		LOCKPAPAGER,
		BUSY
	};
	public ErrorCode code = ErrorCode.ERROR;
	public String msg = "打印失败";
	
	public PrintException(ErrorCode code,String msg) {
		this.code = code;
		this.msg = msg;
	}
}
