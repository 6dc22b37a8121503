// Stand-in for the Baidu map SDK 2.x MKAddrInfo (com.baidu.mapapi.search): a geocoding result.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKAddrInfo {

	public static final int MK_GEOCODE = 0;

	public int type;
	public String strAddr;
	public GeoPoint geoPt;
}
