/*
 * Stacks two child pages vertically, a ScrollView on top and a MyLinearLayout below, and lets the
 * user drag between them. mMoveLen is the shared offset, from 0 with the top page showing to minus
 * the container height with the bottom page showing. dispatchTouchEvent moves the offset while the
 * top page is scrolled to its end or the bottom page allows pulling down. On release it picks a
 * direction from position and velocity and starts MyTimer, whose ticks reach the handler, which
 * steps the offset toward that end. Every change ends in requestLayout so onLayout places both
 * children at the new offset; children are captured on the first measure pass.
 */
package com.teltalio.union.address;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.teltalio.union.Shopping.product.MyLinearLayout;

import java.util.Timer;
import java.util.TimerTask;

public class ScrollViewContainer extends RelativeLayout {
	/**
	 * Animation states read by the handler: slide to the bottom page, slide back to the top page,
	 * or idle.
	 */
	public static final int DONE = 2;
	public static final int AUTO_UP = 0;
	public static final int AUTO_DOWN = 1;
	/**
	 * Pixels moved per timer tick; at one tick every 2 ms, 400 px takes about 62 ticks.
	 */
	public static final float SPEED = 6.5f;

	/**
	 * Vertical offset of the top page, held between -mViewHeight and 0 by the clamps in
	 * dispatchTouchEvent and the handler.
	 */
	private float mMoveLen;
	private boolean isMeasured = false;
	private float mLastY;
	/**
	 * Set by the top page's touch listener, which runs inside super.dispatchTouchEvent after this
	 * class has handled the event, so it takes effect from the next move.
	 */
	private boolean canPullUp;
	private int state = DONE;
	private View bottomView, topView;
	private MyTimer mTimer;
	private VelocityTracker vt;
	private int mViewHeight, mViewWidth;
	/**
	 * 0 while the top page is showing, 1 once the bottom page is fully in place.
	 */
	private int mCurrentViewIndex = 0;
	/**
	 * Counts moves in the current gesture not used for paging; any nonzero value, including -1
	 * after a second pointer, blocks the top-page drag until the next ACTION_DOWN resets it.
	 */
	private int mEvents;
	/**
	 * Bound to the looper of the thread that constructs the view, so timer ticks change the offset
	 * and request layout on that thread rather than the timer thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// In DONE state with a nonzero offset the timer is cancelled; at offset 0 only a
			// layout is requested.
			if (mMoveLen != 0) {
				if (state == AUTO_UP) {
					mMoveLen -= SPEED;
					if (mMoveLen <= -mViewHeight) {
						mMoveLen = -mViewHeight;
						state = DONE;
						mCurrentViewIndex = 1;
					}
				} else if (state == AUTO_DOWN) {
					mMoveLen += SPEED;
					if (mMoveLen >= 0) {
						mMoveLen = 0;
						state = DONE;
						mCurrentViewIndex = 0;
					}
				} else
					mTimer.cancel();
			}
			requestLayout();
		}

	};

	public ScrollViewContainer(Context context) {
		super(context);
		init();
	}

	public ScrollViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScrollViewContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mTimer = new MyTimer(handler);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (vt == null) {
				try {
					vt = VelocityTracker.obtain();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					vt.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mLastY = ev.getY();
			try {
				vt.addMovement(ev);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mEvents = 0;
			break;
		case MotionEvent.ACTION_UP:
			mLastY = ev.getY();
			try {
				vt.addMovement(ev);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// Velocity is measured in pixels per 700 ms, and the 500 threshold below uses that
				// unit.
				vt.computeCurrentVelocity(700);
			} catch (Exception e) {
				e.printStackTrace();
			}
			float mYV = vt.getYVelocity();
			// Settles only when released between the two ends. With height 800, a slow release at
			// -450 is past -400 and gives AUTO_UP, while a fast downward fling from there gives
			// AUTO_DOWN.
			if (mMoveLen != 0 && mMoveLen != -mViewHeight) {
				if (Math.abs(mYV) < 500) {
					if (mMoveLen <= -mViewHeight / 2)
						state = AUTO_UP;
					else if (mMoveLen > -mViewHeight / 2)
						state = AUTO_DOWN;
				} else if (mYV < 0)
					state = AUTO_UP;
				else
					state = AUTO_DOWN;
				// Starts ticks with no delay and a 2 ms period; each tick is one handler step.
				mTimer.schedule(2);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			try {
				vt.addMovement(ev);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (canPullUp && mCurrentViewIndex == 0 && mEvents == 0) {
				mMoveLen += (ev.getY() - mLastY);
				if (mMoveLen > 0) { // clamp at the top position
					mMoveLen = 0;
					mCurrentViewIndex = 0;
				} else if (mMoveLen < -mViewHeight) { // clamp at the bottom position
					mMoveLen = -mViewHeight;
					mCurrentViewIndex = 1;
				}
				// Past 8 px of drag the event becomes ACTION_CANCEL before it reaches the
				// children, so the ScrollView stops scrolling its own content.
				if (mMoveLen < -8)
					ev.setAction(MotionEvent.ACTION_CANCEL);
			} else if (((MyLinearLayout) bottomView).callDown
					&& mCurrentViewIndex == 1) {
				mMoveLen += (ev.getY() - mLastY);
				if (mMoveLen < -mViewHeight) {
					mMoveLen = -mViewHeight;
					mCurrentViewIndex = 1;
				} else if (mMoveLen > 0) {
					mMoveLen = 0;
					mCurrentViewIndex = 0;
				}
				// The same 8 px threshold measured from the bottom position, e.g. height 800
				// cancels once the offset goes above -792.
				if (mMoveLen > 8-mViewHeight) {
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
			} else {
				mEvents++;
			}
			mLastY = ev.getY();
			requestLayout();
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_DOWN:
			mEvents = -1;
			break;

		default:
			break;
		}
		try {
			super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Always claims the event, so the rest of the gesture keeps arriving here whatever the
		// children return.
		return true;
	}

	private interface ViewChangeListener {
		public void onViewChanged(int lastViewIndex, int currentViewIndex);
	}

	private ViewChangeListener mViewChangeListener;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The top page spans its measured height from the offset down, and the bottom page starts
		// where it ends.
		int topBottom = topView.getMeasuredHeight() + (int) mMoveLen;
		int topTop = (int) mMoveLen;
		// Fires the listener on every layout pass made at the fully-up position, and (1, 0) on
		// every pass at offset 0.
		if (topBottom == 0) {
			if (mViewChangeListener != null)
				mViewChangeListener.onViewChanged(0, 1);
			topBottom += headerHeight;
			topTop += headerHeight;
		} else if (topBottom == topView.getMeasuredHeight()) {
			if (mViewChangeListener != null)
				mViewChangeListener.onViewChanged(1, 0);
		}
		topView.layout(0, topTop, mViewWidth, topBottom);
		bottomView.layout(0, topBottom, mViewWidth, topView.getMeasuredHeight()
				+ (int) mMoveLen + bottomView.getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mViewHeight = getMeasuredHeight();
		mViewWidth = getMeasuredWidth();
		// Children and touch listeners are taken only once, while the size is read on each pass so
		// the clamps follow size changes.
		if (!isMeasured) {
			isMeasured = true;
			topView = getChildAt(0);
			bottomView = getChildAt(1);
			if (bottomView != null)
				bottomView.setOnTouchListener(bottomViewTouchListener);
			if (topView != null)
				topView.setOnTouchListener(topViewTouchListener);
		}
	}

	public void setViewChangeListener(ViewChangeListener viewChangeListener) {
		mViewChangeListener = viewChangeListener;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the tick thread when the view leaves the window.
		mTimer.cancel();
		super.onDetachedFromWindow();
	}

	class MyTimer {
		private Handler handler;
		private Timer timer;
		private MyTask mTask;

		public MyTimer(Handler handler) {
			this.handler = handler;
		}

		/**
		 * Replaces any running task so only one animation steps at a time; a new Timer thread is
		 * made when cancel has cleared the old one.
		 */
		public void schedule(long period) {
			if (mTask != null) {
				mTask.cancel();
				mTask = null;
			}
			mTask = new MyTask(handler);
			if (timer == null)
				timer = new Timer();
			timer.schedule(mTask, 0, period);
		}

		public void cancel() {
			if (mTask != null) {
				mTask.cancel();
				mTask = null;
			}
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}

		class MyTask extends TimerTask {
			private Handler handler;

			public MyTask(Handler handler) {
				this.handler = handler;
			}

			@Override
			public void run() {
				// Posts an empty message; the handler ignores its contents and takes one step.
				handler.obtainMessage().sendToTarget();
			}

		}
	}

	private int headerHeight = 0;

	private OnTouchListener topViewTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ScrollView sv = (ScrollView) v;
			// True only when the scroll view is at the end of its content, e.g. 2000 px of content
			// in an 800 px viewport needs scrollY 1200, and the top page is showing; returning
			// false leaves the scrolling to the view.
			if (sv.getScrollY() == sv.getChildAt(0).getMeasuredHeight()
					- sv.getMeasuredHeight()
					&& mCurrentViewIndex == 0)
				canPullUp = true;
			else
				canPullUp = false;
			return false;
		}
	};

	private OnTouchListener bottomViewTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// While the bottom page is showing this only logs the class name of the layout's
			// second child; returning false leaves the touch to the view.
			if (mCurrentViewIndex == 1) {
				LinearLayout linearLayout = (LinearLayout) v;
				View webView = linearLayout.getChildAt(1);
				while (true) {
					String name = webView.getClass().getName();
					Log.e("eeeeeeeee", name);
					if (webView instanceof ViewPager) {
						break;
					}
					break;
				}
			}
			return false;
		}
	};
}
