package com.teltalio.union.Shopping.product;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Lower half of the product detail (tabs and pages) inside ScrollViewContainer. callDown tells the
 * container that the touched page is scrolled to its top, so a pull down may bring the upper
 * half back.
 */
public class MyLinearLayout extends LinearLayout {
	/**当前触摸的内容已在顶部, 可以下拉回到商品信息*/
	public boolean callDown = true;
	/**当前显示的页签*/
	public int currentIndex = 0;

	public MyLinearLayout(Context context) {
		super(context);
	}

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			callDown = !canScrollUpAt(this, (int) ev.getX(), (int) ev.getY());
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Whether a visible view under the point (x, y of parent's coordinates) can still scroll
	 * towards its top.
	 */
	private boolean canScrollUpAt(ViewGroup parent, int x, int y) {
		for (int i = parent.getChildCount() - 1; i >= 0; i--) {
			View child = parent.getChildAt(i);
			if (child.getVisibility() != View.VISIBLE) continue;
			int cx = x + parent.getScrollX() - child.getLeft();
			int cy = y + parent.getScrollY() - child.getTop();
			if (cx < 0 || cy < 0 || cx >= child.getWidth() || cy >= child.getHeight()) continue;
			if (child.canScrollVertically(-1)) return true;
			if (child instanceof ViewGroup && canScrollUpAt((ViewGroup) child, cx, cy)) return true;
		}
		return false;
	}
}
