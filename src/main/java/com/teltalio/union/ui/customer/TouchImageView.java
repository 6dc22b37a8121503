/*
 * Image view that the user can pinch to zoom between minZoom and maxZoom, drag while zoomed, and
 * tap to get a click. It keeps its own Matrix: fitImage resets it so the drawable fits and is
 * centered at zoom 1. The scale listener and drag handling post changes onto it, then
 * fixTranslation pulls the image back so it stays centered or covers the view edge to edge.
 * onTouchEvent feeds every event to the scale detector first, and dragging and scaled decide
 * whether the gesture ends in a click.
 */
package com.teltalio.union.ui.customer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动的图片，轻点时触发点击事件
 */
public class TouchImageView extends ImageView {

	private Matrix matrix;
	private float[] values = new float[9];
	private float minZoom = 1f;
	private float maxZoom = 3f;
	/** 当前相对适配大小的缩放倍数 */
	private float zoom = 1f;
	private ScaleGestureDetector scaleDetector;
	private PointF last = new PointF();
	private PointF start = new PointF();
	private boolean dragging = false;
	private boolean scaled = false;
	private int touchSlop;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(matrix);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				scaled = true;
				float factor = detector.getScaleFactor();
				// Clamp the step so zoom lands exactly on a bound, e.g. zoom 2.5 with factor 1.6
				// targets 4, so factor becomes 3/2.5 = 1.2 and zoom ends at 3.
				float target = zoom * factor;
				if (target > maxZoom) {
					factor = maxZoom / zoom;
				} else if (target < minZoom) {
					factor = minZoom / zoom;
				}
				zoom *= factor;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixTranslation();
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	/**
	 * 设置最大放大倍数
	 */
	public void setMaxZoom(float max) {
		maxZoom = max;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The superclass constructor can set a drawable before init has created the matrix, so
		// fitting waits until the matrix exists.
		if (matrix != null) {
			fitImage();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/** 把图片按比例缩放到视图内并居中 */
	private void fitImage() {
		Drawable d = getDrawable();
		int vw = getWidth(), vh = getHeight();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || vw == 0 || vh == 0) {
			return;
		}
		int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		// A 1000x500 image in a 500x500 view gets scale 0.5, becomes 500x250 and is shifted down
		// 125 to center it.
		float scale = Math.min((float) vw / dw, (float) vh / dh);
		matrix.reset();
		matrix.postScale(scale, scale);
		matrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
		zoom = 1f;
		setImageMatrix(matrix);
	}

	/** 图片比视图小时居中，比视图大时不露出边缘 */
	private void fixTranslation() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		matrix.getValues(values);
		// Only the X scale is read because every postScale in this view is uniform.
		float scale = values[Matrix.MSCALE_X];
		float w = d.getIntrinsicWidth() * scale, h = d.getIntrinsicHeight() * scale;
		float x = values[Matrix.MTRANS_X], y = values[Matrix.MTRANS_Y];
		float dx = fixDelta(x, w, getWidth()), dy = fixDelta(y, h, getHeight());
		matrix.postTranslate(dx, dy);
	}

	private float fixDelta(float pos, float content, float view) {
		// Smaller content is centered: content 300 in view 500 at pos 50 returns 50. Larger
		// content may not leave a gap: pos 20 returns -20, and pos -400 with content 800 ends at
		// 400, so 100 is returned to reach the right edge.
		if (content <= view) {
			return (view - content) / 2f - pos;
		}
		if (pos > 0) {
			return -pos;
		}
		if (pos + content < view) {
			return view - (pos + content);
		}
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			start.set(last);
			dragging = false;
			scaled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				float dx = event.getX() - last.x, dy = event.getY() - last.y;
				// A move becomes a drag once it passes the touch slop from the down point, and it
				// only pans while zoomed above minZoom.
				if (!dragging && (Math.abs(event.getX() - start.x) > touchSlop || Math.abs(event.getY() - start.y) > touchSlop)) {
					dragging = true;
				}
				if (dragging && zoom > minZoom) {
					matrix.postTranslate(dx, dy);
					fixTranslation();
					setImageMatrix(matrix);
				}
			}
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When one of two fingers lifts, tracking moves to the other pointer so the next move
			// does not jump.
			int remain = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(remain), event.getY(remain));
			start.set(last);
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging && !scaled) {
				performClick();
			}
			break;
		default:
			break;
		}
		// While zoomed, the parent is asked not to intercept, so drags keep reaching this view.
		if (zoom > minZoom && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}
}
