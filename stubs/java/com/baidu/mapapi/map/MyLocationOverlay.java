// Stand-in for the Baidu map SDK 2.x MyLocationOverlay (com.baidu.mapapi.map): holds the own
// position; a tap within 32 px of it calls dispatchTap().
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocationOverlay extends Overlay {

	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}

	private static final int TAP_PX = 32;

	private LocationData data;
	private LocationMode mode = LocationMode.NORMAL;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public boolean enableCompass() {
		return true;
	}

	protected boolean dispatchTap() {
		return false;
	}

	@Override
	boolean onMapTap(MapView mapView, int x, int y, GeoPoint p) {
		if (data == null) {
			return false;
		}
		Point pt = mapView.getProjection().toPixels(
				new GeoPoint((int) (data.latitude * 1E6), (int) (data.longitude * 1E6)), null);
		if (Math.abs(pt.x - x) <= TAP_PX && Math.abs(pt.y - y) <= TAP_PX) {
			return dispatchTap();
		}
		return false;
	}
}
