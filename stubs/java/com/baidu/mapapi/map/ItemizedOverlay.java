// Stand-in for the Baidu map SDK 2.x ItemizedOverlay (com.baidu.mapapi.map): keeps its markers.
// A tap on the map that falls on a marker's box (the marker drawable's size, at least 32 px,
// standing on its point) calls onTap(index); any other tap calls onTap(GeoPoint, MapView).
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private static final int MIN_MARKER_PX = 32;

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public void addItem(List<Item> itemList) {
		items.addAll(itemList);
	}

	public boolean removeAll() {
		items.clear();
		return true;
	}

	public Item getItem(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

	@Override
	boolean onMapTap(MapView mapView, int x, int y, GeoPoint p) {
		int w = MIN_MARKER_PX;
		int h = MIN_MARKER_PX;
		if (defaultMarker != null) {
			w = Math.max(w, defaultMarker.getIntrinsicWidth());
			h = Math.max(h, defaultMarker.getIntrinsicHeight());
		}
		for (int i = items.size() - 1; i >= 0; i--) {
			Point pt = mapView.getProjection().toPixels(items.get(i).getPoint(), null);
			if (x >= pt.x - w / 2 && x <= pt.x + w / 2 && y >= pt.y - h && y <= pt.y) {
				if (onTap(i)) {
					return true;
				}
				break;
			}
		}
		return onTap(p, mapView);
	}
}
