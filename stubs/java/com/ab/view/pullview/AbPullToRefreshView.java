// Stand-in for andbase's AbPullToRefreshView (com.ab.view.pullview): a vertical LinearLayout that
// wraps a list (AdapterView) or a ScrollView between a hidden header and a footer. Pulling down
// while the content is at its top, past the header's height, calls OnHeaderRefreshListener;
// pulling up while the content is at its end, past the footer's height, calls
// OnFooterLoadListener. The caller ends each with onHeaderRefreshFinish / onFooterLoadFinish.
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class AbPullToRefreshView extends LinearLayout {

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;
	/** Share of the finger's travel that moves the header. */
	private static final float DRAG_RATE = 0.5f;

	private AbListViewHeader mHeaderView;
	private AbListViewFooter mFooterView;
	private int mHeaderHeight;
	private int mFooterHeight;
	private boolean mEnableLoadMore = true;
	private boolean mRefreshing;
	private boolean mLoading;
	private int mPullState = PULL_NONE;
	private float mLastY;
	private int mCount;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterLoadListener mOnFooterLoadListener;

	public AbPullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mHeaderView = new AbListViewHeader(context);
		mHeaderHeight = mHeaderView.getHeaderHeight();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		params.topMargin = -mHeaderHeight;
		addView(mHeaderView, params);
		mFooterView = new AbListViewFooter(context);
		mFooterHeight = mFooterView.getFooterHeight();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// after the inflated content, so the footer is the last child
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
	}

	public AbListViewHeader getHeaderView() {
		return mHeaderView;
	}

	public AbListViewFooter getFooterView() {
		return mFooterView;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		mOnFooterLoadListener = listener;
	}

	public void setLoadMoreEnable(boolean enable) {
		mEnableLoadMore = enable;
	}

	/**
	 * Shows the header as refreshing and calls the refresh listener, as a finished pull-down does.
	 */
	public void headerRefreshing() {
		mRefreshing = true;
		mHeaderView.setState(AbListViewHeader.STATE_REFRESHING);
		setHeaderTopMargin(0);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerLoading() {
		mLoading = true;
		mFooterView.setState(AbListViewFooter.STATE_LOADING);
		setHeaderTopMargin(-(mHeaderHeight + mFooterHeight));
		if (mOnFooterLoadListener != null) {
			mOnFooterLoadListener.onFooterLoad(this);
		}
	}

	// The app calls the two finishes before it hands its adapter the new rows, so the footer's state is judged after
	// the app's callback has returned.
	public void onHeaderRefreshFinish() {
		setHeaderTopMargin(-mHeaderHeight);
		mHeaderView.setState(AbListViewHeader.STATE_NORMAL);
		mRefreshing = false;
		post(new Runnable() {
			@Override
			public void run() {
				AdapterView<?> list = findContent(AdapterView.class);
				mCount = list == null ? 0 : list.getCount();
				mFooterView.setState(list != null && mCount == 0 ? AbListViewFooter.STATE_EMPTY : AbListViewFooter.STATE_NORMAL);
			}
		});
	}

	public void onFooterLoadFinish() {
		setHeaderTopMargin(-mHeaderHeight);
		mLoading = false;
		post(new Runnable() {
			@Override
			public void run() {
				AdapterView<?> list = findContent(AdapterView.class);
				if (list != null) {
					int count = list.getCount();
					mFooterView.setState(count > mCount ? AbListViewFooter.STATE_NORMAL : AbListViewFooter.STATE_NO);
					mCount = count;
				} else {
					mFooterView.setState(AbListViewFooter.STATE_NORMAL);
				}
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = e.getY();
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = e.getY() - mLastY;
			if (Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop() && startPull(dy)) {
				mLastY = e.getY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = e.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = e.getY() - mLastY;
			if (mPullState != PULL_NONE || startPull(dy)) {
				moveHeader(dy);
				mLastY = e.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			release();
			return true;
		}
		return super.onTouchEvent(e);
	}

	/**
	 * Decides whether a move of dy starts a pull: down at the content's top, up at its end.
	 */
	private boolean startPull(float dy) {
		if (mRefreshing || mLoading) {
			return false;
		}
		if (dy > 0 && contentAtTop()) {
			mPullState = PULL_DOWN;
			return true;
		}
		if (dy < 0 && mEnableLoadMore && contentAtEnd()) {
			mPullState = PULL_UP;
			return true;
		}
		return false;
	}

	private void moveHeader(float dy) {
		int margin = getHeaderTopMargin() + (int) (dy * DRAG_RATE);
		if (mPullState == PULL_DOWN) {
			margin = Math.max(margin, -mHeaderHeight);
			mHeaderView.setState(margin >= 0 ? AbListViewHeader.STATE_READY : AbListViewHeader.STATE_NORMAL);
		} else {
			margin = Math.min(margin, -mHeaderHeight);
			mFooterView.setState(margin <= -(mHeaderHeight + mFooterHeight) ? AbListViewFooter.STATE_READY
					: AbListViewFooter.STATE_NORMAL);
		}
		setHeaderTopMargin(margin);
	}

	private void release() {
		int margin = getHeaderTopMargin();
		if (mPullState == PULL_DOWN && margin >= 0) {
			headerRefreshing();
		} else if (mPullState == PULL_UP && margin <= -(mHeaderHeight + mFooterHeight)) {
			footerLoading();
		} else if (mPullState != PULL_NONE) {
			setHeaderTopMargin(-mHeaderHeight);
			mHeaderView.setState(AbListViewHeader.STATE_NORMAL);
			mFooterView.setState(AbListViewFooter.STATE_NORMAL);
		}
		mPullState = PULL_NONE;
	}

	private boolean contentAtTop() {
		AdapterView<?> list = findContent(AdapterView.class);
		if (list != null) {
			View first = list.getChildAt(0);
			return list.getCount() == 0 || (list.getFirstVisiblePosition() == 0 && first != null
					&& first.getTop() >= list.getPaddingTop());
		}
		ScrollView scroll = findContent(ScrollView.class);
		return scroll == null || scroll.getScrollY() == 0;
	}

	private boolean contentAtEnd() {
		AdapterView<?> list = findContent(AdapterView.class);
		if (list != null) {
			View last = list.getChildAt(list.getChildCount() - 1);
			return last != null && list.getLastVisiblePosition() == list.getCount() - 1
					&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
		}
		ScrollView scroll = findContent(ScrollView.class);
		if (scroll != null) {
			View child = scroll.getChildAt(0);
			return child == null || child.getHeight() <= scroll.getScrollY() + scroll.getHeight();
		}
		return true;
	}

	private <T extends View> T findContent(Class<T> type) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (type.isInstance(child)) {
				return type.cast(child);
			}
		}
		return null;
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
		invalidate();
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}
}
