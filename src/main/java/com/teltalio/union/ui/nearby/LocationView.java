/*
 * Baidu MapView subclass with only the plain and layout-inflation constructors, used as the map
 * widget in layouts.
 */
package com.teltalio.union.ui.nearby;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.mapapi.map.MapView;

/**
 * 布局中使用的百度地图控件
 */
public class LocationView extends MapView {

	public LocationView(Context context) {
		super(context);
	}

	public LocationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
