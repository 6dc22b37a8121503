/*
 * Shows a full-screen, swipeable gallery of images whose locations come from intent extras.
 * onCreate reads a base path, an array of image names and a start index, configures the shared
 * image loader, then attaches the adapter and jumps to the start page. The adapter builds one
 * ImageView per page on demand, loads base path plus that page's name into it, and removes it when
 * the pager discards the page.
 */
package com.teltalio.p2p.invest;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ab.image.AbImageLoader;
import com.teltalio.p2p.R;

public class ProductImageActivity extends Activity{
	ViewPager viewPager;

	private AbImageLoader mAbImageLoader = null;
	private int position;
	private String BImgPath;
	private String[] Imgs;
	PagerAdapter pageAdapter = new PagerAdapter() {
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// 该方法用于初始化指定页号要显示的控件
			ImageView imageView = new ImageView(ProductImageActivity.this);
			// The address is plain concatenation, so the base path must carry any separator
			// itself: "base/" + "a.jpg" gives "base/a.jpg".
			mAbImageLoader.display(imageView,BImgPath+Imgs[position]);
			((ViewPager) container).addView(imageView);
			return imageView;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// 判断该页号是否为当前要显示的页号
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			// 获得页号总数
			return Imgs!=null?Imgs.length:0;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// 获得指定页号的title
			return null;
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Android requires window features to be requested before content is set, so this must
		// stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.product_image_activity);
		viewPager = (ViewPager) findViewById(R.id.product_image_viewpager);
		BImgPath = getIntent().getStringExtra("bImgPath");
		position = getIntent().getIntExtra("position", 0);
		Imgs = getIntent().getStringArrayExtra("Imgs");
		mAbImageLoader = AbImageLoader.newInstance(this);
		mAbImageLoader.setLoadingImage(R.drawable.loadtu);
		mAbImageLoader.setErrorImage(R.drawable.morentupian);
		mAbImageLoader.setEmptyImage(R.drawable.morentupian);
		mAbImageLoader.setMaxWidth(0);
		mAbImageLoader.setMaxHeight(0);
		// The loader is configured before the adapter is attached, because the pager may call
		// instantiateItem as soon as it has an adapter.
		viewPager.setAdapter(pageAdapter);
		// This comes after setAdapter so the start index refers to pages that exist; without the
		// extra, the gallery opens on page 0.
		viewPager.setCurrentItem(position);
	}
}
