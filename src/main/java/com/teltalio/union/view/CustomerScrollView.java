/*
 * ScrollView that works alongside nested CustomerListViewNew lists and reports its scroll
 * position. Once a vertical move passes 20 px from the down point, isSroll decides whether to
 * intercept. Below stopScrollY it always intercepts; at or past it, the registered list whose
 * index equals currentIndex decides through its one-shot flag. onScrollChanged reports bottom, top
 * or plain scroll to the listener, checking bottom first.
 */
package com.teltalio.union.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.teltalio.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class CustomerScrollView extends ScrollView{
	private List<CustomerListViewNew> listViews = new ArrayList<CustomerListViewNew>();
	private float lastX, lastY;
	private CustomerScrollViewLisener listener;
	public int currentIndex = 0;
	private View contentView;

	public CustomerScrollView(Context context) {
		super(context);
	}

	public CustomerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomerScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListener(CustomerScrollViewLisener listener) {
		this.listener = listener;
	}

	private final static String TAG = "CustomerScrollView";
	/**
	 * Threshold in the same pixel units as MotionEvent.getY.
	 */
	private final float Distance_Y = 20;

	public boolean onInterceptTouchEvent(MotionEvent ev) {

		int action = ev.getAction();
		float x = ev.getX();
		float y = ev.getY();
		LogUtil.log(TAG, "ev.getX():" + x + ";ev.getY():" + y);
		switch (action) {
		// The down position is the reference point for every later move in the same gesture.
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;
			LogUtil.log(TAG, "ACTION_DOWN:" + lastX + ";ACTION_DOWN:" + lastY);
			break;
		case MotionEvent.ACTION_MOVE:
			LogUtil.log(TAG, "ACTION_MOVE:" + (lastY) + ";ACTION_MOVE:" + y
					+ ";ACTION_MOVE:" + Distance_Y);
			// For example, down at y=100 and a move to y=125 gives 25 > 20, so isSroll decides; a
			// move to y=115 falls through to the ScrollView default.
			if (Math.abs(lastY - y) > Distance_Y) {
				return isSroll(ev);
			}
		}

		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * With MAX_VALUE the check in isSroll never passes, so every move beyond the threshold is
	 * intercepted until a caller sets a real limit.
	 */
	private int stopScrollY = Integer.MAX_VALUE;

	public void setStopScrollY(int stopScrollY) {
		this.stopScrollY = stopScrollY;
	}

	public void addListView(CustomerListViewNew listView) {
		// Adding the same list twice is ignored.
		if (!listViews.contains(listView)) {
			listViews.add(listView);
		}
	}

	private CustomerListViewNew getCurrentCustomerListView() {
		CustomerListViewNew item = null;
		for (CustomerListViewNew listView : listViews) {
			// The first list whose index matches wins; if none match this returns null and isSroll
			// intercepts.
			if (listView.index == currentIndex) {
				item = listView;
				break;
			}
		}
		return item;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The first child is looked up once and cached as the content whose height marks the
		// bottom.
		if(contentView == null){
			if(getChildCount()<=0)return;
			contentView = getChildAt(0);
		}
		LogUtil.log(TAG, "getMeasuredHeight:"+getMeasuredHeight()+";getScrollY:"+getScrollY()+";getHeight:"+getHeight());
		if(contentView != null){
			LogUtil.log(TAG, "contentView.getMeasuredHeight():"+contentView.getMeasuredHeight()+";getScrollY:"+getScrollY()+";getHeight:"+getHeight());
		}
		// For example, content 2000 px tall, view 800 px and scrollY 1200 gives 2000 <= 2000, so
		// bottom is reported. Content shorter than the view reports bottom even at scrollY 0,
		// because this test comes before the top test.
		if(contentView != null && contentView.getMeasuredHeight() <= (getScrollY()+getHeight())){
			if(listener != null)listener.onSrollToBottom();
		}else if(getScrollY() == 0 ){
			if(listener != null)listener.onSrollToTop();
		}else{
			if(listener != null)listener.onSroll();
		}
	}

	private boolean isSroll(MotionEvent ev) {
		boolean t = true;
		int y = getScrollY();

		int action = ev.getAction();
		LogUtil.log(TAG,
				"Action " + action + ",y:" + y + ",stopScrollY:" + stopScrollY
						+ ",enventY:" + ev.getY());

		// 滚动到stopScrollY后，由当前列表的flag决定是否拦截
		if (y >= stopScrollY) {
			CustomerListViewNew currentCustomerListViewNew = getCurrentCustomerListView();
			if (currentCustomerListViewNew != null) {
				// A true flag is used once: it is cleared and this move is intercepted, and the
				// following moves go to the list until something sets the flag again.
				boolean flag = currentCustomerListViewNew.flag;
				 LogUtil.log(TAG, "flag" + flag);
				if (flag) {
					currentCustomerListViewNew.flag = false;
					 t = true;
				} else {
					 t = false;
				}
			}

		}
		return t;
	}

	/**
	 * Shares lastY with onInterceptTouchEvent. A down event records it and returns false; any
	 * other event returns true only when y is more than 0.4 px below lastY.
	 */
	private boolean isDown(MotionEvent ev) {
		LogUtil.log("isSroll", "lastY:" + lastY);
		float y = ev.getY();
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;

		default:
			LogUtil.log("isSroll", "lastY:" + lastY + ",Y:" + y);
			if (y - lastY > 0.4) {

				return true;
			} else
				return false;
		}
		return false;
	}

	/**
	 * Receives exactly one of these calls per onScrollChanged, and only when a listener is set.
	 */
	public interface CustomerScrollViewLisener{
		public void onSroll();
		
		public void onSrollToBottom();
		
		public void onSrollToTop();
	}
}
