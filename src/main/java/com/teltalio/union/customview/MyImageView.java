/*
 * Keeps the normal ImageView measurement, then replaces the height so it follows the drawable's
 * aspect ratio at the measured width, but only when the height is not fixed exactly and a drawable
 * is set.
 */
package com.teltalio.union.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows the picture's proportions when the layout does not fix it.
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Drawable d = getDrawable();
		// An EXACTLY height comes from the layout and is kept; without a drawable there is no
		// ratio to follow.
		if (d == null || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		int width = getMeasuredWidth();
		if (dw > 0 && dh > 0 && width > 0) {
			// Integer division truncates: a 200x100 drawable at width 500 gives height 500*100/200
			// = 250.
			setMeasuredDimension(width, width * dh / dw);
		}
	}
}
