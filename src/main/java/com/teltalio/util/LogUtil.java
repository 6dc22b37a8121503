/*
 * Sends messages to Android's info log under one compile-time switch, debuggable, and drops empty
 * messages.
 */
package com.teltalio.util;

import android.util.Log;

public class LogUtil
{
	static final String LoggerPath = "/sdcard/log.txt";

	static final boolean debuggable = true;
	/**
	 * 日志开关,当正式发布版本时，修改此处为false
	 * */

	public LogUtil()
	{
	}

	public static void log(String tag, String msg)
	{
		if (debuggable)
		{
			if (!StringUtil.isEmpty(msg))
			{
				Log.i(tag, msg);
			}

		}

	}
}
