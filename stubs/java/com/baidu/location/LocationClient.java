// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location, SDK 3.x/4.x).
// No positioning service here: start() delivers, on the main thread, one fix taken from the
// setting made with setFix (by tests or the start command). Without a setting the fix carries
// no position and no address (hasAddr() false), as the SDK reports a failed fix.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static BDLocation fix;

	public static synchronized void setFix(double latitude, double longitude, String province, String city, String address) {
		BDLocation l = new BDLocation();
		l.latitude = latitude;
		l.longitude = longitude;
		l.province = province;
		l.city = city;
		l.addrStr = address;
		fix = l;
	}

	public static synchronized void clearFix() {
		fix = null;
	}

	private static synchronized BDLocation takeFix() {
		BDLocation l = new BDLocation();
		if (fix != null) {
			l.latitude = fix.latitude;
			l.longitude = fix.longitude;
			l.province = fix.province;
			l.city = fix.city;
			l.addrStr = fix.addrStr;
		}
		return l;
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = takeFix();
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
