// Stand-in for the Baidu map SDK 2.x Projection (com.baidu.platform.comapi.map): converts between
// geo points and the map view's pixels. MapView's stand-in implements it.
package com.baidu.platform.comapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public interface Projection {

	Point toPixels(GeoPoint point, Point out);

	GeoPoint fromPixels(int x, int y);
}
