// Stand-in for the Baidu location SDK's BDLocationListener (com.baidu.location, SDK 3.x/4.x).
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
