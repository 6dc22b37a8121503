// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location, SDK 3.x/4.x): one position fix.
package com.baidu.location;

public class BDLocation {

	double latitude = Double.MIN_VALUE;
	double longitude = Double.MIN_VALUE;
	String province;
	String city;
	String addrStr;
	/**
	 * LocationClient's takeFix copies neither radius nor derect, so a delivered fix reports 0 for
	 * getRadius, where the SDK gives the fix's accuracy in metres.
	 */
	float radius;
	float derect;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public boolean hasAddr() {
		return addrStr != null || city != null || province != null;
	}

	public float getRadius() {
		return radius;
	}

	public float getDerect() {
		return derect;
	}
}
