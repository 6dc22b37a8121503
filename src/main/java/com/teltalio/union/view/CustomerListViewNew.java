/*
 * ListView that sets its public flag when the finger moves downward while the list is already
 * scrolled to its top. The flag is cleared on every ACTION_DOWN.
 */
package com.teltalio.union.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 商户页里嵌在CustomerScrollView中的列表。index是列表所在页的序号；列表已在顶部而手指继续下拉时
 * flag置为true，外层滚动视图据此接管滚动(接管后会把flag复位)
 */
public class CustomerListViewNew extends ListView {
	public int index;
	public boolean flag = false;
	private float lastY;

	public CustomerListViewNew(Context context) {
		super(context);
	}

	public CustomerListViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			flag = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float y = ev.getY();
			if (y > lastY && isAtTop()) {
				flag = true;
			}
			lastY = y;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * An empty list counts as at top. Otherwise the first item must be showing and its top must
	 * not be above the top padding.
	 */
	private boolean isAtTop() {
		if (getChildCount() == 0) {
			return true;
		}
		return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
	}
}
