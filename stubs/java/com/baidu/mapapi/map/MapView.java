// Stand-in for the Baidu map SDK 2.x MapView (com.baidu.mapapi.map). A FrameLayout that keeps the
// map's centre, zoom level and overlays but draws no tiles. Child views with MapView.LayoutParams
// in MODE_MAP are placed at their geo point through the projection; a tap (touch without
// movement) goes to the overlays, top first.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private static final float MIN_ZOOM = 3f;
	private static final float MAX_ZOOM = 19f;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final Projection projection = new MercatorProjection();
	// Tian'anmen, where the SDK opens its map
	private GeoPoint center = new GeoPoint(39915000, 116404000);
	private float zoom = 12f;
	private MKMapViewListener listener;
	private ZoomControls zoomControls;
	boolean clickEnabled = true;
	private float downX, downY;

	public MapView(Context context) {
		super(context);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		zoomControls = new ZoomControls(context);
		zoomControls.setOnZoomInClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.zoomIn();
			}
		});
		zoomControls.setOnZoomOutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.zoomOut();
			}
		});
		addView(zoomControls, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public float getZoomLevel() {
		return zoom;
	}

	public void setBuiltInZoomControls(boolean on) {
		zoomControls.setVisibility(on ? View.VISIBLE : View.GONE);
	}

	public View getZoomControls() {
		return zoomControls;
	}

	/**
	 * The manager argument is ignored, and onMapLoadFinish is posted at once because no tiles load
	 * here. In the SDK it is reported only once the map has loaded.
	 */
	public void regMapViewListener(BMapManager manager, MKMapViewListener l) {
		listener = l;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onMapLoadFinish();
				}
			}
		});
	}

	public void refresh() {
		requestLayout();
		invalidate();
	}

	/**
	 * Only the overlays and the listener are dropped here, while the SDK's destroy also frees the
	 * native map engine behind the view.
	 */
	public void destroy() {
		overlays.clear();
		listener = null;
	}

	float changeZoom(float level) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		moved(false);
		return zoom;
	}

	void changeCenter(GeoPoint point, boolean animated) {
		center = point;
		moved(animated);
	}

	private void moved(final boolean animated) {
		requestLayout();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (animated) {
					listener.onMapAnimationFinish();
				}
				listener.onMapMoveFinish();
			}
		});
	}

	/**
	 * Only taps are handled. Dragging never pans and pinching never zooms here, unlike the SDK
	 * view, which moves and scales the map under the fingers.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (clickEnabled && Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				GeoPoint p = projection.fromPixels(x, y);
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onMapTap(this, x, y, p)) {
						break;
					}
				}
			}
			break;
		}
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE || !(child.getLayoutParams() instanceof LayoutParams)) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (lp.mode != LayoutParams.MODE_MAP || lp.point == null) {
				continue;
			}
			Point p = projection.toPixels(lp.point, null);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int l = p.x + lp.x;
			int t = p.y + lp.y;
			int hg = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
			int vg = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
			if (hg == Gravity.RIGHT) {
				l -= w;
			} else if (hg != Gravity.LEFT) {
				l -= w / 2;
			}
			if (vg == Gravity.BOTTOM) {
				t -= h;
			} else if (vg != Gravity.TOP) {
				t -= h / 2;
			}
			child.layout(l, t, l + w, t + h);
		}
	}

	/**
	 * Web-Mercator pixels around the current centre and zoom, 256 px for the world at level 0.
	 */
	private class MercatorProjection implements Projection {

		private double worldSize() {
			return 256.0 * Math.pow(2, zoom);
		}

		private double worldX(int lonE6, double size) {
			return (lonE6 / 1E6 + 180.0) / 360.0 * size;
		}

		private double worldY(int latE6, double size) {
			double lat = Math.max(-85.05112878, Math.min(85.05112878, latE6 / 1E6));
			double s = Math.sin(Math.toRadians(lat));
			return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * size;
		}

		@Override
		public Point toPixels(GeoPoint point, Point out) {
			if (out == null) {
				out = new Point();
			}
			double size = worldSize();
			out.x = (int) Math.round(worldX(point.getLongitudeE6(), size) - worldX(center.getLongitudeE6(), size) + getWidth() / 2.0);
			out.y = (int) Math.round(worldY(point.getLatitudeE6(), size) - worldY(center.getLatitudeE6(), size) + getHeight() / 2.0);
			return out;
		}

		@Override
		public GeoPoint fromPixels(int x, int y) {
			double size = worldSize();
			double wx = worldX(center.getLongitudeE6(), size) + x - getWidth() / 2.0;
			double wy = worldY(center.getLatitudeE6(), size) + y - getHeight() / 2.0;
			double lon = wx / size * 360.0 - 180.0;
			double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * wy / size)));
			return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
		}
	}

	public static class LayoutParams extends FrameLayout.LayoutParams {

		public static final int TOP = Gravity.TOP;
		/**
		 * MODE_MAP is the only mode here, while the SDK also has MODE_VIEW, which places a child
		 * at screen pixel x, y. onLayout skips such children, so FrameLayout's own placement
		 * stands for them.
		 */
		public static final int MODE_MAP = 0;

		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;
		public int mode;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
			this.mode = MODE_MAP;
		}
	}
}
