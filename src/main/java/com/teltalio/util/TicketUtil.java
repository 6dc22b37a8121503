/*
 * Draws a receipt-style image top to bottom onto a white 3000-pixel-tall RGB_565 bitmap, moving a
 * vertical cursor y down with every draw call, so calls must come in display order. Text size,
 * weight and alignment set through the drawText overloads last for that call only, because
 * drawText(String) restores the defaults when it finishes. drawText also records the last line
 * height, which drawLine and drawSpace reuse. getBitmap copies the used height plus padding into a
 * new bitmap, and clear resets the canvas and cursor for reuse.
 */
package com.teltalio.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

public class TicketUtil {

	private int width = 720;

	private int height = 3000;

	/**
	 * Marks the top of the next item in pixels; only the draw calls and clear change it.
	 */
	private float y = 0;

	private int padding = 10;

	private Bitmap bitmap = null;

	private Canvas canvas = null;

	private Paint mPaint = null;

	private int DefaultTextSize = 38;

	/**
	 * Holds the last text line height, set by drawText(String) and read by drawLine and drawSpace.
	 */
	private int DefaultLineHeight = 48;

	private int lineSpace = 10;

	/* width 最大宽度*/
	public TicketUtil(int pWidth,int pTextSize) {
		super();

		// lineSpace is a third of the text size and padding a twentieth of the width, both by
		// integer division, so a width of 384 gives a padding of 19.
		DefaultTextSize = pTextSize;
		lineSpace = DefaultTextSize / 3;

		width = pWidth;
		padding = pWidth / 20;
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		bitmap.eraseColor(Color.WHITE);
		canvas = new Canvas(bitmap);
		mPaint = new Paint();
		mPaint.setColor(Color.BLACK);

		mPaint.setAntiAlias(true); // 设置画笔的锯齿效果

		mPaint.setStrokeJoin(Paint.Join.ROUND);// 设置画笔遇到转折点的样式

		mPaint.setDither(true);// 抖动

		mPaint.setStyle(Paint.Style.FILL); // 设置画笔的填充类型

		mPaint.setStrokeJoin(Paint.Join.ROUND); // 画笔合并效果

		mPaint.setStrokeWidth(2); // 画笔的刷子厚度（画笔宽度）

		mPaint.setStrokeCap(Paint.Cap.ROUND);// 刷子形状

		mPaint.setTextSize(DefaultTextSize);

	}

	public void drawText(String context, int size, boolean bold, Paint.Align align) {
		mPaint.setTextAlign(align);
		drawText(context, size, bold);
	}
	public void drawText(String context, int size, boolean bold) {
		mPaint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		drawText(context, size);
	}

	public void drawText(String context, int size) {
		mPaint.setTextSize(size);
		drawText(context);
	}

	/**居中*/
	public void drawTitle(String context, int size) {
		mPaint.setTextSize(size);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		Rect rect = new Rect();
		// Only the first character's bounds set the advance, so context must be non-empty; the
		// text baseline is the current y.
		mPaint.getTextBounds(context, 0, 1, rect);
		int x = width / 2;
		canvas.drawText(context, x, y, mPaint);
		y += rect.height() + lineSpace;
		mPaint.setTextSize(DefaultTextSize);
		mPaint.setTypeface(Typeface.DEFAULT);
		mPaint.setTextAlign(Paint.Align.LEFT);
	}

	public void drawText(String context) {

		int tempW = 0;
		char text;
		Rect rect = new Rect();
		int maxHeight = 0;
		// Glyphs are drawn one at a time from the left padding with a 2-pixel gap, wrapping once
		// the running width reaches width minus both paddings. The baseline sits half the tallest
		// glyph so far below y.
		for (int i = 0; i < context.length(); i++) {
			text = context.charAt(i);
			mPaint.getTextBounds(text + "", 0, 1, rect);
			int w = rect.width();
			int h = rect.height();
			if (maxHeight < h)
			{
				maxHeight = h;
			}
			float startY = y + maxHeight / 2;

			canvas.drawText(text + "", padding + tempW, startY, mPaint);

			tempW += w + 2;
			if (tempW >= (width - (padding * 2))) {
				tempW = 0;
				// A wrap moves y down by one and a half times the tallest glyph so far.
				y += maxHeight / 2 + maxHeight;
			}
		}
		// With a tallest glyph of 20 and lineSpace 8, the line height becomes 28 and y moves down
		// 38 in total; an empty string moves it by lineSpace.
		DefaultLineHeight = maxHeight +lineSpace;
		y += DefaultLineHeight + maxHeight / 2;
		mPaint.setTextSize(DefaultTextSize);
		mPaint.setTypeface(Typeface.DEFAULT);
		mPaint.setTextAlign(Paint.Align.LEFT);
	}

	public void drawLine() {
		int lineHeight = 2;
		// The 2-pixel line is drawn back up, halfway into the gap left after the previous text
		// line, and y then moves down by only 2.
		float startY = y - (DefaultLineHeight  - lineHeight) / 2;
		float endY = startY + lineHeight;
		canvas.drawLine(padding, startY , width - padding, endY, mPaint);
		y += endY - startY;
	}

	public void drawSpace() {
		y += DefaultLineHeight;
	}

	public void drawBitmap(Bitmap bm, int h) {
		Rect srcRect = new Rect();
		srcRect.left = 0;
		srcRect.top = 0;
		srcRect.right = bm.getWidth();
		srcRect.bottom = bm.getHeight();

		int w = width - (padding * 2);
		// Scales the image to height h while keeping its aspect ratio, falling back to the content
		// width. A 200x100 image with h 100 and content width 150 is drawn 150x75, centred between
		// the paddings. A zero image height or width makes the integer division throw.
		int dstRectWidth = (srcRect.right * h) / srcRect.bottom;
		int dstRectHeight = h;

		if (dstRectWidth > w) {
			dstRectWidth = w;
			dstRectHeight = (srcRect.bottom * dstRectWidth) / srcRect.right;
		}

		RectF dstRect = new RectF(srcRect);
		dstRect.top = y;
		dstRect.left = padding + ((w - dstRectWidth) / 2);
		dstRect.right = dstRect.left + dstRectWidth;
		dstRect.bottom = dstRectHeight + dstRect.top;

		canvas.drawBitmap(bm, srcRect, dstRect, mPaint);
		y += dstRectHeight;
	}

	public void clear() {
		// Only the pixels and y are reset; the last line height and the paint settings stay as
		// they were.
		bitmap.eraseColor(Color.WHITE);
		y = 0;
	}

	public Bitmap getBitmap() {
		if (height <= y) {
			height = (int) y;
		}

		// The result is the used height plus two paddings; anything drawn below the 3000-pixel
		// canvas is not kept.
		int h = (int) (y + padding * 2);
		Bitmap result = Bitmap.createBitmap(width, h, Bitmap.Config.RGB_565);
		result.eraseColor(Color.WHITE);

		Canvas c = new Canvas(result);
		Rect srcRect = new Rect();
		srcRect.left = 0;
		srcRect.top = 0;
		srcRect.right = width;
		srcRect.bottom = h;
		mPaint.setStrokeWidth(5);
		c.drawBitmap(bitmap, srcRect, srcRect, mPaint);
		c.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG));
		return result;
	}
}
