/*
 * Shows three full-screen advertising images in a swipeable pager and closes itself when the user
 * flings left far enough on the last image. A gesture detector sees every touch before the pager
 * does. A successful closing fling sets UnionApplication.AdsShowCompelete to true, after onCreate
 * had set it to false. Back exits the application through UnionApplication.exit.
 */
package com.teltalio.union.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.yt.R;
import com.teltalio.util.LogUtil;

public class HomeAdvertisingActivity extends Activity {
	/**
	 * Image resources in display order; their count sets the number of pages.
	 */
	private int[] ids = {R.drawable.a1,R.drawable.a3,R.drawable.a2};
	private ImageView[] views;
	private int currentItem = 0;
	private View shoushi;
	/**
	 * Minimum horizontal travel for the closing fling, equal to one third of the screen width; for
	 * example, 360 px on a display 1080 px wide.
	 */
	private int flaggingWidth;
	private GestureDetector mGestureDetector;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advs);
		UnionApplication.AdsShowCompelete = false;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		flaggingWidth = dm.widthPixels / 3;
		ViewPager mViewPager = (ViewPager) findViewById(R.id.views);
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());
		mGestureDetector = new GestureDetector(new GuideViewTouch());
		shoushi = findViewById(R.id.shoushi);
		// Each ImageView is built once and reused for its position, so instantiateItem and
		// destroyItem just add and remove the same object.
		views = new ImageView[ids.length];
		for (int i = 0; i < ids.length; i++) {
			ImageView view = new ImageView(this);
			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			view.setLayoutParams(param);
			view.setBackgroundColor(0x00000000);
			view.setImageResource(ids[i]);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			views[i] = view;
		}
		Adapter mAdapter = new Adapter();
		mViewPager.setAdapter(mAdapter);

	}
	class Adapter extends PagerAdapter {
		@Override
		public int getCount() {
			return views.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes any data-set change rebuild every page.
			return POSITION_NONE;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView item = views[position];
			container.addView(item, 0);
			return item;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View item = views[position];
			container.removeView(item);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			LogUtil.log("Welcome", "arg0:" + arg0 + ",arg1:" + arg1 + "arg2:" + arg2);
		}

		@Override
		public void onPageSelected(int arg0) {
			currentItem = arg0;
			// The gesture hint view is hidden once any page is selected and is not shown again.
			shoushi.setVisibility(View.GONE);
		}

	}
	private class GuideViewTouch extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean onFling = false;
			LogUtil.log("Welcome", "currentItem:" + currentItem + " ,views.length:" + views.length  + ", flaggingWidth:" + flaggingWidth + ",velocityX:" + velocityX);
			float e1x = e1.getX();
			float e2x = e2.getX();
			float e1y = e1.getY();
			float e2y = e2.getY();
			LogUtil.log("Welcome", "e1x:" + e1x + " ,e2x:" + e2x + " ,e1y:" + e1y + " ,e2y:" + e2y);
			// 最后一页向左滑动足够距离时关闭广告页
			if (currentItem == views.length - 1) {
				// The move must be mostly horizontal and cover at least flaggingWidth. Of such
				// moves, only a right-to-left one closes the screen, so a rightward fling on the
				// last page returns false. For example, with a width of 360, a drag from x 900 to
				// x 500 covers 400 and closes the screen.
				if (Math.abs(e1x - e2x) > Math.abs(e1y - e2y) && (e1x - e2x <= -flaggingWidth || e1x - e2x >= flaggingWidth)) {
					if (e1x - e2x >= flaggingWidth) {
						finish();
						onFling = true;
						UnionApplication.AdsShowCompelete = true;
						overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
					}
				}
			}
			return onFling;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector reports a handled fling, the event is turned into a cancel before the
		// pager gets it, so the pager does not also act on the gesture.
		if (mGestureDetector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		// Any back event other than key-up exits the app and is consumed; the matching key-up then
		// gets the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
			UnionApplication.exit();
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}
}
