/*
 * Month calendar drawn in onDraw on a 7 by 7 grid. Row 0 holds the week-day names and rows 1 to 6
 * hold the days of the month in the month field, which stays on day 1. clickLeftMonth and
 * clickRightMonth step that month, ask for a redraw and return its title text. onTouchEvent
 * remembers the cell under ACTION_DOWN in downIndex. A matching ACTION_UP on a real day reports
 * that day, at midnight, to the listener.
 */
package com.teltalio.union.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 月历：第一行为星期，下面六行日期；点击某天回调OnItemClick
 */
public class CalendarView extends View {
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月");
	private Calendar month = Calendar.getInstance();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnItemClickListener listener;
	private int downIndex = -1;

	public CalendarView(Context context) {
		super(context);
		init();
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Pinning the day to 1 lets firstOffset read the week day of the first. It also keeps
		// month steps from clamping, as stepping from a 31st would land on the 30th or 28th.
		month.set(Calendar.DAY_OF_MONTH, 1);
		setClickable(true);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 上一月，返回"yyyy年MM月"
	 */
	public String clickLeftMonth() {
		month.add(Calendar.MONTH, -1);
		invalidate();
		return df.format(month.getTime());
	}

	/**
	 * 下一月，返回"yyyy年MM月"
	 */
	public String clickRightMonth() {
		month.add(Calendar.MONTH, 1);
		invalidate();
		return df.format(month.getTime());
	}

	/** 本月1日在第一行中的位置(0为星期日) */
	private int firstOffset() {
		// DAY_OF_WEEK is 1 for Sunday, matching the WEEK order. A month starting on Wednesday (4)
		// gives offset 3.
		return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	private int daysInMonth() {
		return month.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellW = getWidth() / 7f;
		float cellH = getHeight() / 7f;
		paint.setTextAlign(Paint.Align.CENTER);
		// Text size comes from the smaller side of a cell, so the digits fit in both portrait and
		// wide views.
		paint.setTextSize(Math.min(cellW, cellH) / 2.5f);
		for (int i = 0; i < 7; i++) {
			paint.setColor(i == 0 || i == 6 ? Color.RED : Color.DKGRAY);
			// Adding a third of the text size to the cell's middle moves the baseline down so the
			// glyphs sit roughly centred.
			canvas.drawText(WEEK[i], cellW * i + cellW / 2, cellH / 2 + paint.getTextSize() / 3, paint);
		}
		Calendar today = Calendar.getInstance();
		boolean thisMonth = today.get(Calendar.YEAR) == month.get(Calendar.YEAR)
				&& today.get(Calendar.MONTH) == month.get(Calendar.MONTH);
		int offset = firstOffset();
		int days = daysInMonth();
		for (int d = 1; d <= days; d++) {
			// Day d goes to grid index offset+d-1. With offset 3, day 1 is index 3 (column 3, row
			// 1) and day 5 is index 7 (column 0, row 2), because row 0 is the header.
			int index = offset + d - 1;
			int col = index % 7;
			int row = index / 7 + 1;
			float cx = cellW * col + cellW / 2;
			float cy = cellH * row + cellH / 2;
			// Today is highlighted only when the shown year and month are the current ones.
			if (thisMonth && d == today.get(Calendar.DAY_OF_MONTH)) {
				paint.setColor(0xFFFDE7E7);
				canvas.drawCircle(cx, cy, Math.min(cellW, cellH) / 2.2f, paint);
				paint.setColor(0xFFCD0000);
			} else {
				paint.setColor(Color.BLACK);
			}
			canvas.drawText(String.valueOf(d), cx, cy + paint.getTextSize() / 3, paint);
		}
	}

	private int indexAt(float x, float y) {
		// This is the inverse of the drawing grid. Touches on the header row or outside the seven
		// columns give -1.
		int col = (int) (x / (getWidth() / 7f));
		int row = (int) (y / (getHeight() / 7f));
		if (row < 1 || col < 0 || col > 6) {
			return -1;
		}
		return (row - 1) * 7 + col;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning true on DOWN makes the view receive the matching UP.
			downIndex = indexAt(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_UP:
			int index = indexAt(event.getX(), event.getY());
			if (index >= 0 && index == downIndex) {
				// With offset 3, index 3 gives day 1. Blank cells before the first or after the
				// last day give days outside 1..daysInMonth and are ignored.
				int day = index - firstOffset() + 1;
				if (day >= 1 && day <= daysInMonth() && listener != null) {
					// The view works on a clone so the shown month is not changed. The time fields
					// are cleared so the listener gets midnight of that day.
					Calendar c = (Calendar) month.clone();
					c.set(Calendar.DAY_OF_MONTH, day);
					c.set(Calendar.HOUR_OF_DAY, 0);
					c.set(Calendar.MINUTE, 0);
					c.set(Calendar.SECOND, 0);
					c.set(Calendar.MILLISECOND, 0);
					listener.OnItemClick(c.getTime());
				}
			}
			// Resetting means a later UP without its own DOWN cannot fire a click.
			downIndex = -1;
			return true;
		}
		return super.onTouchEvent(event);
	}

	public interface OnItemClickListener {
		public void OnItemClick(Date date);
	}
}
