/*
 * Static helper that forwards the network check to UnionApplication.NetWorkIsAlive with the given
 * context.
 */
package com.teltalio.util;

import android.content.Context;

import com.teltalio.union.application.UnionApplication;

public class ApplicationUtil {

	/**
	 * 检测网络是否可连接
	 */
	public static boolean NetWorkIsAlive(Context context) {
		return UnionApplication.NetWorkIsAlive(context);
	}
}
