// Stand-in for the Baidu map SDK 2.x MKSearch (com.baidu.mapapi.search). There is no search
// server here: geocode looks the address up in the in-memory table GEOCODE (filled by tests or
// the start command) and answers on the main thread through onGetAddrResult, with error 0 and a
// geocode result, or with error 100 (no result) when the address is not in the table.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MKSearch {

	public static final Map<String, GeoPoint> GEOCODE = new ConcurrentHashMap<String, GeoPoint>();

	private static final int ERROR_RESULT_NOT_FOUND = 100;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int geocode(final String strAddr, String city) {
		final GeoPoint point = strAddr == null ? null : GEOCODE.get(strAddr.trim());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (point == null) {
					listener.onGetAddrResult(null, ERROR_RESULT_NOT_FOUND);
				} else {
					MKAddrInfo info = new MKAddrInfo();
					info.type = MKAddrInfo.MK_GEOCODE;
					info.strAddr = strAddr;
					info.geoPt = point;
					listener.onGetAddrResult(info, 0);
				}
			}
		});
		return 0;
	}
}
