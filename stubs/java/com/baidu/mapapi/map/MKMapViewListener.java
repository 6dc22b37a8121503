// Stand-in for the Baidu map SDK 2.x MKMapViewListener (com.baidu.mapapi.map).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {

	void onMapMoveFinish();

	void onClickMapPoi(MapPoi mapPoiInfo);

	void onGetCurrentMap(Bitmap b);

	void onMapAnimationFinish();

	void onMapLoadFinish();
}
