/*
 * Pair of zoom buttons bound to a MapView. Each click zooms the map one level in or out and
 * refreshes it. It then re-enables the buttons from the new level, so zoom in stops at 19 and zoom
 * out at 3. Until setMapView is called, clicks do nothing.
 */
package com.teltalio.union.ui.nearby;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.MapView;
import com.teltalio.union.yt.R;

/**
 * 地图缩放按钮，放大/缩小一级，到达最大/最小级别时按钮不可用
 */
public class ZoomControlView extends LinearLayout implements View.OnClickListener {

	private static final int MAX_LEVEL = 19;
	private static final int MIN_LEVEL = 3;

	private Button zoomIn;
	private Button zoomOut;
	private MapView mapView;

	public ZoomControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with attach true places the layout's buttons inside this LinearLayout so
		// findViewById can reach them.
		LayoutInflater.from(context).inflate(R.layout.zoom_controls_layout, this, true);
		zoomIn = (Button) findViewById(R.id.zoomin);
		zoomOut = (Button) findViewById(R.id.zoomout);
		zoomIn.setOnClickListener(this);
		zoomOut.setOnClickListener(this);
	}

	public void setMapView(MapView mapView) {
		this.mapView = mapView;
		refreshZoomButtons();
	}

	@Override
	public void onClick(View v) {
		if (mapView == null) {
			return;
		}
		// Any click source other than zoomIn is treated as zoom out.
		if (v == zoomIn) {
			mapView.getController().zoomIn();
		} else {
			mapView.getController().zoomOut();
		}
		mapView.refresh();
		refreshZoomButtons();
	}

	private void refreshZoomButtons() {
		if (mapView == null) {
			return;
		}
		float level = mapView.getZoomLevel();
		zoomIn.setEnabled(level < MAX_LEVEL);
		zoomOut.setEnabled(level > MIN_LEVEL);
	}
}
