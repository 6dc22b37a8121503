/*
 * Returns the ConnectivityManager type of the active network, or -1 when there is no manager, no
 * active network, or it is not connected.
 */
package com.teltalio.union.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	/**
	 * 当前连接的网络类型(ConnectivityManager.TYPE_WIFI、TYPE_MOBILE…)，没有连接时返回-1
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return -1;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}
}
