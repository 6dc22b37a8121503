/*
 * Auto-playing banner pager. setImageUris builds one dot per slide, creates or refreshes the
 * adapter, jumps to the start page and starts play. The next runnable advances one page every
 * INTERVAL ms, wrapping at the end, through mHandler. Play stops on detach and restarts on attach
 * unless playing is still set. Each page change is written to UnionActivity.adIndex so a caller
 * can pass it back as index and resume there.
 */
package com.teltalio.union.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltalio.union.enity.SlideADEnity;
import com.teltalio.union.ui.UnionActivity;
import com.teltalio.union.yt.R;
import com.teltalio.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播广告：每3秒换一张，底部圆点标出当前页，点击回调ViewPagerItemClick。
 * 当前页写回UnionActivity.adIndex，列表重绘后从同一页继续。
 */
public class SlideADView extends FrameLayout implements ViewPager.OnPageChangeListener {
	private static final long INTERVAL = 3000;
	private ViewPager mViewPager;
	private LinearLayout dots;
	private List<SlideADEnity> slides = new ArrayList<SlideADEnity>();
	private SlideAdapter mAdapter;
	private ViewPagerItemClick itemClick;
	private int statusBarHeight;
	private Handler mHandler = new Handler();
	private boolean playing = false;

	/**
	 * Each run re-posts itself, so once started the loop keeps going until its callbacks are
	 * removed.
	 */
	private Runnable next = new Runnable() {
		@Override
		public void run() {
			if (slides.size() > 1) {
				// Wraps to the first page. With 3 slides, page 2 goes to page 0.
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % slides.size());
			}
			mHandler.postDelayed(this, INTERVAL);
		}
	};

	public SlideADView(Context context) {
		super(context);
		init();
	}

	public SlideADView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mViewPager = new ViewPager(getContext());
		mViewPager.setOnPageChangeListener(this);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dots = new LinearLayout(getContext());
		dots.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.bottomMargin = dp(8);
		addView(dots, lp);
	}

	private int dp(int v) {
		// Rounds to the nearest pixel. 3dp at density 1.5 is 4.5 + 0.5, which gives 5.
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setItemClick(ViewPagerItemClick itemClick) {
		this.itemClick = itemClick;
	}

	/**
	 * @param list 轮播的广告
	 * @param statusBarHeight 状态栏高度(透明状态栏时轮播图从屏幕顶端开始)
	 * @param index 起始页
	 */
	public void setImageUris(List<SlideADEnity> list, int statusBarHeight, int index) {
		this.slides = list == null ? new ArrayList<SlideADEnity>() : list;
		this.statusBarHeight = statusBarHeight;
		dots.removeAllViews();
		for (int i = 0; i < slides.size(); i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
			lp.leftMargin = dp(3);
			lp.rightMargin = dp(3);
			dots.addView(dot, lp);
		}
		if (mAdapter == null) {
			mAdapter = new SlideAdapter();
			mViewPager.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		// An index outside the new list falls back to page 0.
		int start = index >= 0 && index < slides.size() ? index : 0;
		mViewPager.setCurrentItem(start, false);
		// Set here as well as in onPageSelected, because the callback may not fire when the
		// current item does not change.
		showDot(start);
		play();
	}

	private void showDot(int position) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			dots.getChildAt(i).setBackgroundColor(i == position ? 0xFFCD0000 : 0xAAFFFFFF);
		}
	}

	private void play() {
		// Removing pending posts first leaves exactly one queued run, so repeated setImageUris
		// calls do not speed up the rotation.
		mHandler.removeCallbacks(next);
		// With one slide or none there is nothing to rotate, so playing stays false and
		// onAttachedToWindow will try again.
		if (slides.size() > 1) {
			playing = true;
			mHandler.postDelayed(next, INTERVAL);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(next);
		playing = false;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!playing) {
			play();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Stored statically so a rebuilt list can restart the banner on this page.
		UnionActivity.adIndex = position;
		showDot(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private class SlideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return slides.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE forces all pages to be rebuilt when the slide list is replaced.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final SlideADEnity slide = slides.get(position);
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			// A preloaded bitmap is shown directly. Otherwise the path is loaded with default_ads
			// as placeholder and error image.
			if (slide.getBitmap() != null) {
				iv.setImageBitmap(slide.getBitmap());
			} else {
				ImageUtils.getInstace(getContext()).display(iv, slide.getPath(),
						R.drawable.default_ads, R.drawable.default_ads);
			}
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClick != null) {
						// The slide is captured per page, so the click reports the entity for that
						// page.
						itemClick.itemClick(slide);
					}
				}
			});
			container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	public interface ViewPagerItemClick {
		public void itemClick(SlideADEnity slideADEnity);
	}
}
