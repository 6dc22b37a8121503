// Stand-in for the Baidu map SDK 2.x BMapManager (com.baidu.mapapi): the engine handle that
// MapView and MKSearch are tied to. There is no key check and no network engine here, so init
// always succeeds and the listener is never told of an error.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		return true;
	}

	public void destroy() {
	}
}
