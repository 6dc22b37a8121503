/*
 * Shows a banner of three drawable images that pages without end, with a row of radio buttons
 * below it marking the current image. The constructors inflate the pager, add the empty indicator
 * group and attach an adapter that reports Integer.MAX_VALUE pages and reuses one ImageView per
 * image by taking the position modulo the list size. initView must be called next: it fills the
 * image list, builds the indicators, jumps to a page near the middle and starts a background
 * thread. Every 3 seconds that thread asks the handler to move one page forward, unless isFlag is
 * set by a touch or by setFlag. setLoopStop ends the thread after its current sleep.
 */
package com.teltalio.p2p.homepage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.teltalio.p2p.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 实现广告栏效果
 */
public class HomePagerViewPager extends RelativeLayout implements View.OnTouchListener,ViewPager.OnPageChangeListener{

	private Context context;
	/**
	 * 自动循环广告
	 */
	Thread thread;
	/**
	 * Read by the background thread, so it is volatile; nothing sets it back to true, so after
	 * setLoopStop any new thread from setView exits at once.
	 */
	private volatile boolean isLoop = true;
	/**
	 * While true the thread still wakes every 3 seconds but posts no page change.
	 */
	private volatile boolean isFlag = false;
	private ViewGroup mViewIndicatorGroup;
	/**
	 * Holds the image index (position modulo list size), not the raw pager position.
	 */
	private int previousSelectPosition = 0;
	private List<ImageView> imageViewList;


	ViewPager viewPager;
	private MyAdapter myadapter;
	
	public HomePagerViewPager(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public HomePagerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	private void init() {
		View view = inflate(context, R.layout.view_pager, this);
		viewPager = (ViewPager) view.findViewById(R.id.vp_homepagefragment);
		// 添加下标
		addIndicatorGroup();
		myadapter = new MyAdapter();
		viewPager.setAdapter(myadapter);
		viewPager.setOnPageChangeListener(this);
		viewPager.setOnTouchListener(this);
	}
	
	public void setFlag(boolean Flag) {
		isFlag = Flag;
	}
	
	public void setLoopStop() {
		isLoop = false;
	}
	
	/**
	 * Each call starts another thread, and each running thread posts its own advance.
	 */
	public void setView() {
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (isLoop) {
					try {
						Thread.sleep(3000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!isFlag) {
						Message msg = new Message();
						msg.what = 0;
						// The Handler is created with the view, so its messages run on the thread
						// that built the view, not on this background thread.
						handler.sendMessageDelayed(msg, 0);
					}
				}
			}
		});
		thread.start();
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Moves forward one page; starting near Integer.MAX_VALUE / 2 leaves about a billion
			// steps before the adapter's last page.
			int item = viewPager.getCurrentItem() + 1;
			viewPager.setCurrentItem(item);
		}
	};

	/**
	 * 监听方法用于检查图片一直播放的过程中 用户有无进行滚动
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			isFlag = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			isFlag = false;
		}
		// Returning false lets the ViewPager still handle the touch and its own swiping.
		return false;
	}
	
	/**
	 * PagerAdapter相关
	 */
	private int[] getImageResIDs(){
		return new int[] {
				R.drawable.adv1,
				R.drawable.adv2,
				R.drawable.adv3, 
				};
	}
	
	
	
	/**
	 * Each call appends another three ImageViews, so the modulo cycle and the indicator count grow
	 * to match the list.
	 */
	public void initView() {
		if (imageViewList == null) {
			imageViewList = new ArrayList<>();
		}
		
		//建立图片集合
		int[] imageResIDs = getImageResIDs();
		for (int i = 0; i < imageResIDs.length; i ++){
			ImageView iv = new ImageView(context);
			iv.setBackgroundResource(imageResIDs[i]);
			imageViewList.add(iv);
		}
		
		// 再次添加下标
		initIndicator();
		
		
		int m = Integer.MAX_VALUE/2;	
		int n = m%imageViewList.size();	
		// With three images, m = 1073741823, which is divisible by 3, so n = 0 and the start page
		// maps to image 0.
		int index = m - n;	
		viewPager.setCurrentItem(index);
		setView();
	}
	
	
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	
	
	

	@Override
	public void onPageSelected(int position) {
		//选中跳转的那个radioButton
		previousSelectPosition = position % imageViewList.size();
		((RadioGroup)mViewIndicatorGroup).check(previousSelectPosition + 1);
	}

	
	
	class MyAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		/**
		 * Nothing is removed here, so each reused ImageView stays attached to the pager after it
		 * is first added.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			try {
				// Adding a view that already has a parent throws IllegalStateException, which is
				// caught, so an attached image is simply returned again.
				container.addView(imageViewList.get(position%imageViewList.size()),0);
			} catch (Exception e) {

			}
			return imageViewList.get(position % imageViewList.size());
			
		}
	}
	
	/**
	 * 给ViewPager添加圆点下标
	 */
	private void addIndicatorGroup(){
		mViewIndicatorGroup = new RadioGroup(context);
		mViewIndicatorGroup.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RadioGroup.LayoutParams.MATCH_PARENT,
				RadioGroup.LayoutParams.WRAP_CONTENT
		);
		((RadioGroup)mViewIndicatorGroup).setOrientation(RadioGroup.HORIZONTAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,this.getId());
		((RadioGroup)mViewIndicatorGroup).setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		mViewIndicatorGroup.setLayoutParams(lp);
		mViewIndicatorGroup.setPadding(0, 0, 0, 18);
		addView(mViewIndicatorGroup);
	}
	
	
	/**
	 * Only acts when there are at least two images. It adds buttons from the current child count
	 * up to the image count, then trims any extras from the end. Example: three images and no
	 * children add ids 1, 2 and 3.
	 */
	private void initIndicator(){
		int count = imageViewList.size();
		
		if(count > 1){
			int previousCount = mViewIndicatorGroup.getChildCount();
			
			for(int i = previousCount; i < count; i++){
				RadioButton rb = new RadioButton(context);		
				rb.setId(i + 1);		
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
						  LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				rb.setBackgroundResource(R.drawable.plugin_ads_indicator_bg);
				rb.setPadding(0, 0, 15, 0);
				// LayoutParams sizes are in pixels, not dp.
				params.width= 58;
				params.height=10;
				
				params.rightMargin = 4;
				params.leftMargin = 4;
				ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
				// A transparent button drawable hides the radio circle, so only the indicator
				// background drawable shows its state.
				rb.setButtonDrawable(cd);
				rb.setLayoutParams(params);	
				
			
				mViewIndicatorGroup.addView(rb);
			}
			
			previousCount = mViewIndicatorGroup.getChildCount();
			
			for(int i = previousCount; i > count; i--){
				mViewIndicatorGroup.removeViewAt(i - 1);
			}
		}
	}
}
