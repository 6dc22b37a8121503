/*
 * Photo pager for a product. A ViewPager fills the frame and a translucent "current/total" label
 * sits in the lower-right corner. Callers set the list with setUrls and then call
 * notifyDataChanged. That call creates the adapter the first time, later rebuilds the pages, and
 * shows or hides the label.
 */
package com.teltalio.union.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalio.union.yt.R;
import com.teltalio.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情顶部的图片轮换：左右滑动查看，右下角显示"当前/总数"
 */
public class ProductShowPhotoesView extends FrameLayout implements ViewPager.OnPageChangeListener {
	private ViewPager mViewPager;
	private TextView tvIndicator;
	private List<String> urls = new ArrayList<String>();
	private PhotoAdapter mAdapter;

	public ProductShowPhotoesView(Context context) {
		super(context);
		mViewPager = new ViewPager(context);
		mViewPager.setOnPageChangeListener(this);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		tvIndicator = new TextView(context);
		tvIndicator.setTextColor(Color.WHITE);
		tvIndicator.setBackgroundColor(0x66000000);
		// Padding is 4dp in pixels. At density 2 the label gets 16 px side and 8 px top and bottom
		// padding.
		int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
		tvIndicator.setPadding(pad * 2, pad, pad * 2, pad);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT);
		lp.setMargins(pad, pad, pad * 2, pad * 2);
		tvIndicator.setVisibility(View.GONE);
		addView(tvIndicator, lp);
	}

	public void setUrls(List<String> urls) {
		// The caller's list is kept as is, so changes to it appear after the next
		// notifyDataChanged. Null becomes an empty list.
		this.urls = urls == null ? new ArrayList<String>() : urls;
	}

	public void notifyDataChanged() {
		if (mAdapter == null) {
			mAdapter = new PhotoAdapter();
			mViewPager.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		if (urls.size() > 0) {
			tvIndicator.setVisibility(View.VISIBLE);
			// Called directly because changing data does not always select a page, so the label
			// would keep old numbers.
			onPageSelected(mViewPager.getCurrentItem());
		} else {
			tvIndicator.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Page index 0 of 5 photos shows "1/5".
		tvIndicator.setText((position + 1) + "/" + urls.size());
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private class PhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every page be destroyed and rebuilt on notifyDataSetChanged, so
			// replaced URLs are reloaded.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Loads asynchronously through ImageUtils, using the default shopping image both while
			// loading and on failure.
			ImageUtils.getInstace(getContext()).display(iv, urls.get(position),
					R.drawable.shopping_default_img, R.drawable.shopping_default_img);
			container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
