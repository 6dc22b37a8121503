/*
 * Forwards to UnionApplication.getStatusHeight, so the application class holds the actual
 * computation.
 */
package com.teltalio.util;

import android.app.Activity;

import com.teltalio.union.application.UnionApplication;

public class ViewUtil {

	/**
	 * 状态栏高度(像素)
	 */
	public static int getStatusHeight(Activity activity) {
		return UnionApplication.getStatusHeight(activity);
	}
}
