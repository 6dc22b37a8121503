/*
 * Reports whether external storage is currently mounted by comparing its state with MEDIA_MOUNTED.
 */
package com.teltalio.union.util;

import android.os.Environment;

public class HasSDCardUtil {

	/**
	 * SD卡是否可用
	 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
