// Stand-in for the Baidu map SDK 2.x MapController (com.baidu.mapapi.map): moves and zooms the
// MapView stand-in (levels 3 to 19). Each change reports onMapMoveFinish to the map listener;
// animateTo also reports onMapAnimationFinish.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public float setZoom(float zoomLevel) {
		return mapView.changeZoom(zoomLevel);
	}

	public boolean zoomIn() {
		float before = mapView.getZoomLevel();
		return mapView.changeZoom(before + 1) != before;
	}

	public boolean zoomOut() {
		float before = mapView.getZoomLevel();
		return mapView.changeZoom(before - 1) != before;
	}

	public void setCenter(GeoPoint point) {
		mapView.changeCenter(point, false);
	}

	public void animateTo(GeoPoint point) {
		mapView.changeCenter(point, true);
	}

	public void enableClick(boolean enable) {
		mapView.clickEnabled = enable;
	}
}
