/*
 * Full-screen image viewer. It reads a list of image names, a base path and a start index from the
 * intent. It then builds one zoomable page per image and shows them in a ViewPager with a
 * "current/total" counter. Tapping any image closes the screen. Page views are all created in
 * onCreate, and the adapter only attaches and detaches them.
 */
package com.teltalio.union;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.image.ImageManager;
import com.teltalio.union.ui.customer.TouchImageView;
import com.teltalio.union.yt.R;
import com.teltalio.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片的播放 viewpage
 */
public class MyViewpageActivity extends Activity implements
		ViewPager.OnPageChangeListener {
	private String TAG = "MyViewpageActivity";
	Intent intent;
	private ViewPager viewPager;
	// 图片附件的路径集合
	private List<String> datas;
	int index;
	/**
	 * Holds one inflated page per image, in the same order as datas.
	 */
	final ArrayList<View> views = new ArrayList<View>();
	TextView index_tv;
	int size;
	private String photoPath;

	@Override
	@SuppressLint("NewApi")
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		datas = (List<String>) intent.getSerializableExtra("images");
		photoPath = intent.getStringExtra("photoPath");
		index = intent.getIntExtra("index", -1);
		LogUtil.log(TAG, "index :" + index);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.activity_my_viewpage);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		index_tv = (TextView) findViewById(R.id.index_tv);
		// 取得图片数量
		size = datas.size();
		// The counter is 1-based: index 0 with 5 images shows "1/5".
		index_tv.setText((index + 1) + "/" + size);

		for (int i = 0; i < size; i++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.img_item, null);
			TouchImageView imageView = (TouchImageView) view
					.findViewById(R.id.touchImageView1);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			imageView.setMaxZoom(4);
			// Each image address is photoPath, then the size segment from getImgSize(3), then the
			// image name.
			ImageManager.getInstace(this).display(imageView, photoPath + UnionApplication.getImgSize(3) + datas.get(i));
	
			views.add(view);
		}

		// The adapter is set before setCurrentItem so the pager has pages to move to.
		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(index);
	}

	public class MyAdapter extends PagerAdapter {
		@Override
		// 获得size
		public int getCount() {
			return size;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * position % size maps a pager position into the view list. Because getCount returns size,
		 * positions stay below size and the modulo leaves them unchanged.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position % size));
		}

		/**
		 * 载入图片进去，用当前的position 除以 图片数组长度取余数是关键
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position % size));
			// The page view itself serves as the key object, which isViewFromObject matches by
			// identity.
			return views.get(position % size);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Updates the counter after a swipe; for example, selecting position 2 shows "3/size".
		setImageBackground(arg0 % size);
	}

	/**
	 * 更新当前页码显示
	 * 
	 * @param selectItems
	 */
	private void setImageBackground(int selectItems) {
		Log.v("viewpage", "index: " + selectItems);
		index_tv.setText(selectItems + 1 + "/" + size);
	}
}
