/*
 * EditText that first draws normally and then paints the fixed "买家留言:" label at its top-left in
 * grey, at the field's own text size. The layout's left padding must leave room for the label.
 */
package com.teltalio.union.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 买家留言输入框：在左侧留白处画出"买家留言:"标签
 */
public class BuynerMessageView extends EditText {
	private static final String LABEL = "买家留言:";
	private Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BuynerMessageView(Context context) {
		super(context);
	}

	public BuynerMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		labelPaint.setTextSize(getTextSize());
		labelPaint.setColor(0xFF666666);
		Paint.FontMetrics fm = getPaint().getFontMetrics();
		// Subtracting the negative ascent puts the baseline on the first text line (padding 10,
		// ascent -28 gives 38), and adding the scroll offsets keeps the label pinned to the
		// visible top-left while the content scrolls.
		float baseline = getTotalPaddingTop() - fm.ascent + getScrollY();
		canvas.drawText(LABEL, getScrollX() + labelPaint.getTextSize() / 3, baseline, labelPaint);
	}
}
