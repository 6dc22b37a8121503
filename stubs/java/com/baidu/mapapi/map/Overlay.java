// Stand-in for the Baidu map SDK 2.x Overlay (com.baidu.mapapi.map): a layer kept in
// MapView.getOverlays(). Nothing is drawn; MapView hands each tap to the layers, top first.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Overlay {

	/**
	 * A tap at view pixel (x, y), geo point p. Returns true when this layer took it.
	 */
	boolean onMapTap(MapView mapView, int x, int y, GeoPoint p) {
		return false;
	}
}
