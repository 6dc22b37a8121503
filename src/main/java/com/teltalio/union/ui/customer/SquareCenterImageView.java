/*
 * Image view forced to a square whose side is its measured width, with the picture scaled to cover
 * it and centered.
 */
package com.teltalio.union.ui.customer;

import android.content.Context;
import android.widget.ImageView;

/**
 * 正方形图片，宽高都取测量宽度，图片居中裁剪
 */
public class SquareCenterImageView extends ImageView {

	public SquareCenterImageView(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The height worked out by super is discarded and replaced by the measured width.
		int size = getMeasuredWidth();
		setMeasuredDimension(size, size);
	}
}
