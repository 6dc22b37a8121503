/*
 * Shows the cached launch advert images full screen in a ViewPager and leaves only when the user
 * swipes left on the last image. onCreate loads the cached files, builds one ImageView per file
 * and hands that fixed array to the pager adapter; with no files it finishes at once. Touches pass
 * through a GestureDetector first, whose fling handler reads currentItem as kept by the page
 * listener. The UnionApplication flags record that the advert was shown and, after the exit swipe,
 * completed, and onDestroy restarts the advert manager's background work however the screen ends.
 */
package com.teltalio.union.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import com.teltalio.union.util.LanuchAdvertAsyncManager;
import com.teltalio.union.yt.R;
import com.teltalio.util.LogUtil;

import java.io.File;

public class AdvertActivity extends Activity {

	private int currentItem = 0; // 当前图片的索引号
	private GestureDetector mGestureDetector;
	private ImageView[] views;
	private View shoushi;
	private int flaggingWidth;
	private int Adtype = 4;
	private File[] files = null;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adverts);
		// The flags are set before the cache is read, so a finish caused by an empty cache still
		// leaves AdsShowCompelete false; only the exit swipe sets it true.
		UnionApplication.AdsShowCompelete = false;
		UnionApplication.AdsShowed = true;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A third of the screen width, e.g. 1080 px wide gives 360 px, is the horizontal distance
		// a fling on the last page must cover.
		flaggingWidth = dm.widthPixels / 3;
		ViewPager mViewPager = (ViewPager) findViewById(R.id.views);
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());
		mGestureDetector = new GestureDetector(new GuideViewTouch());
		shoushi = (View) findViewById(R.id.shoushi);

		files = LanuchAdvertAsyncManager.getInstance(this)
				.getLocalCacheForFile();

		if (files != null && files.length > 0) {
			views = new ImageView[files.length];
			for (int i = 0; i < files.length; i++) {
				ImageView view = new ImageView(this);
				ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
						ViewPager.LayoutParams.FILL_PARENT,
						ViewPager.LayoutParams.FILL_PARENT);
				view.setLayoutParams(param);
				view.setBackgroundColor(Color.TRANSPARENT);
				view.setImageBitmap(decodeBitmapFromFile(files[i]));
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				views[i] = view;
			}
			mViewPager.setAdapter(new Adapter());

		} else {
			finish();
		}

	}

	private Bitmap decodeBitmapFromFile(File file) {
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * Pages are the prebuilt views themselves: instantiateItem attaches views[position] and
	 * returns it as the page key, isViewFromObject compares by identity, and destroyItem detaches
	 * that same view, so no view is recreated.
	 */
	class Adapter extends PagerAdapter {

		// 销毁postion位置的界面
		@Override
		public void destroyItem(ViewGroup container, int postion, Object arg2) {
			ImageView view = views[postion];
			container.removeView(view);
		}

		@Override
		public int getCount() {
			return views.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and re-add every page whenever the data set is
			// reported changed.
			return POSITION_NONE;
		}

		@Override
		// 判断是否由对象生成界面
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;

		}

		@Override
		// 初始化position位置的界面
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view = views[position];
			container.addView(view, 0);
			return view;
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			LogUtil.log("Welcome", "arg0:" + arg0 + ",arg1:" + arg1 + "arg2:"
					+ arg2);
		}

		@Override
		public void onPageSelected(int arg0) {
			// Stored for onFling, which acts only on the last page; the swipe hint is hidden at
			// the first page change.
			currentItem = arg0;
			shoushi.setVisibility(View.GONE);
			if (arg0 == views.length - 1) {
			}

		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Key-down of back calls UnionApplication.exit() and is consumed; the matching key-up
		// still goes to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() != KeyEvent.ACTION_UP) {
			UnionApplication.exit();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// When the detector reports a handled fling, the event is turned into ACTION_CANCEL before
		// normal dispatch, so the pager abandons the gesture instead of also treating it as a
		// swipe.
		if (mGestureDetector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LanuchAdvertAsyncManager.getInstance(this).startAsync();
	}

	private class GuideViewTouch extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			LogUtil.log("Welcome", "currentItem:" + currentItem
					+ " ,views.length:" + views.length + ", flaggingWidth:"
					+ flaggingWidth + ",velocityX:" + velocityX);

			float e1x = e1.getX();
			float e2x = e2.getX();

			float e1y = e1.getY();
			float e2y = e2.getY();

			LogUtil.log("Welcome", "e1x:" + e1x + " ,e2x:" + e2x + " ,e1y:"
					+ e1y + " ,e2y:" + e2y);

			// Example with flaggingWidth 360: on the last page, a fling from x 900 to x 400 with
			// little vertical movement gives 500, which beats both 360 and the vertical distance,
			// so the advert finishes; the same swipe rightward gives -500, passes the outer test
			// but not the inner one, and false is returned.
			if (currentItem == views.length - 1) {
				if (Math.abs(e1x - e2x) > Math.abs(e1y - e2y)
						&& (e1x - e2x <= -flaggingWidth
						|| e1x - e2x >= flaggingWidth)) {
					// 切换Activity
					if (e1x - e2x >= flaggingWidth) {
						AdvertActivity.this.finish();
						UnionApplication.AdsShowCompelete = true;
						overridePendingTransition(R.anim.anim_enter,
								R.anim.anim_exit);
						return true;
					}
				}
			}
			return false;
		}
	}

}
