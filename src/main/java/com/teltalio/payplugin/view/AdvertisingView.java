/*
 * Shows a paged, self-advancing banner of ad images in a ViewPager, with a RadioGroup of indicator
 * dots laid over its bottom edge. The caller hands over a list with setmAdvertisings and then
 * calls notifyDataChanged, which sizes the ImageView list and the dots to match the ads and starts
 * a 4-second countdown. Each time the countdown finishes, startTimer moves one page forward
 * (wrapping to the first) unless a finger is down, then restarts it, so rotation runs until pause
 * cancels it. Selecting a page loads that ad's image and checks the dot whose id is the position
 * plus one.
 */
package com.teltalio.payplugin.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.teltalio.model.Advertising;
import com.teltalio.payplugin.R;
import com.teltalio.systemdefine.Define;
import com.teltalio.util.ImageUtils;
import com.teltalio.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AdvertisingView extends RelativeLayout implements View.OnClickListener,View.OnTouchListener {
	private class PageChanger implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Images load only when a page is selected (page 0 is loaded by initAdapter), and the
			// dot id position+1 matches the ids given in initIndicator.
			ImageView view = views.get(arg0);
			Advertising ad=mAdvertisings.get(arg0);
			((RadioGroup) mViewIndicatorGroup).check(arg0+1);
			ImageUtils.getInstace(mContext).display(view, ad.getUrl(), view.getWidth(), view.getHeight(), R.drawable.ad_customer_2,R.drawable.ad_customer_2);
		}
	}
	class Adapter extends PagerAdapter {
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the ImageView itself as the page key, so an identity check
			// is enough.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
			// so a resized views list is picked up instead of cached pages.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int postion, Object object) {
			ImageView item = (ImageView) object;
			container.removeView(item);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView item = views.get(position);
			LogUtil.log("Ads", "position:" + position);
			// Each position always maps to the same ImageView instance; destroyItem detaches it
			// first, so it can be added to the container again later.
			container.addView(item, 0);
			return item;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {

		}
	}

	/**
	 * Built with equal duration and interval, so it acts as a single 4000 ms delay; onTick does
	 * nothing.
	 */
	class MyTimer extends CountDownTimer {

		public MyTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Calling startTimer here advances the page and starts the countdown again, forming a
			// loop that only cancel stops.
			startTimer();
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

	private Context mContext;
	private ViewPager mViewPager;
	private PagerAdapter mPagerAdapter = null;
	private List<Advertising> mAdvertisings;
	private ViewGroup mViewIndicatorGroup;
	private Define.AdvertisingType mAdvertisingType = Define.AdvertisingType.Customer;
	private CountDownTimer timer;
	private List<ImageView> views;
	/**
	 * Set from touches on the pager; while true, each countdown restarts without turning the page.
	 */
	private boolean fingerOnTouch = false;
	private final int IVAL_TIME = 4000;
	private int errorImageId=R.drawable.ad_customer_2;
	
	private int lastPosition=1;
	public AdvertisingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AdvertisingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AdvertisingView(Context context) {
		super(context);
		init(context);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
	}

	private void init(Context pcontext) {
		mContext = pcontext;
		mAdvertisings = new ArrayList<Advertising>();
		views = new ArrayList<ImageView>();
		addViewPager();
		addIndicatorGroup();
		// The default ad drawable shows behind the pager before any image loads or when there are
		// no ads.
		setBackgroundResource(errorImageId);
		timer = new MyTimer(IVAL_TIME,IVAL_TIME);
	}

	private void addIndicatorGroup(){
		mViewIndicatorGroup = new RadioGroup(mContext);
		mViewIndicatorGroup.setBackgroundColor(Color.TRANSPARENT);
		LayoutParams parent = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		((RadioGroup) mViewIndicatorGroup).setOrientation(LinearLayout.HORIZONTAL);
		parent.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, getId());
		((RadioGroup) mViewIndicatorGroup).setGravity(Gravity.CENTER);
		mViewIndicatorGroup.setLayoutParams(parent);
		mViewIndicatorGroup.setPadding(0, 0, 0, 18);
		addView(mViewIndicatorGroup);
	}
	
	private void addViewPager() {

		mViewPager = new ViewPager(mContext);
		mViewPager.setOnPageChangeListener(new PageChanger());
		mViewPager.setOnTouchListener(this);

		LayoutParams parent = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mViewPager.setLayoutParams(parent); 
		addView(mViewPager);
	}
	
	public void setmAdvertisings(List<Advertising> mAdvertisings) {
		// Only the reference changes; nothing is rebuilt until notifyDataChanged, and a null list
		// makes both init methods return early.
		this.mAdvertisings = mAdvertisings;
	}

	public void notifyDataChanged(){
		// startTimer advances one page right away, so with 3 ads the pager goes from page 0 to
		// page 1 at once, then every 4 s.
		initAdapter();
		initIndicator();
		startTimer();
	}
	
	public void pause(){
		if(timer!=null)
			timer.cancel(); 
	}
	
	public void resume(){
		// Clamps the current page into range if the list has shrunk; startTimer then also advances
		// one page immediately.
		if(mViewPager.getCurrentItem()>=views.size())
			mViewPager.setCurrentItem(views.size()-1);
		startTimer();
	}

	private void initAdapter() {
		// A null or empty list leaves the existing pages and adapter as they are.
		if (mAdvertisings == null ||  mAdvertisings.size()<=0) {
			return;
		}
			
		int size=mAdvertisings.size();
		// Existing ImageViews are kept, so a later, longer list reuses the earlier ones.
		for(int i=views.size();i<size;i++){
			ImageView view = new ImageView(mContext);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			views.add(view);
		}
		
		size=mAdvertisings.size();
		// Trims from the end until the counts match; 5 views and 3 ads removes indices 4 then 3.
		for(int n=views.size();size<n;n=views.size()){
			views.remove(n-1);
		}
        // The adapter is made and attached once; later calls only notify, relying on POSITION_NONE
        // to rebuild pages.
        if(mPagerAdapter == null){
        	mPagerAdapter = new Adapter();
        	mViewPager.setAdapter(mPagerAdapter);
        }else{
        	mPagerAdapter.notifyDataSetChanged();
        }
		
		// Page 0 is loaded directly here because selecting the page that is already current may
		// not call onPageSelected.
		mViewPager.setCurrentItem(0);
		ImageView view = views.get(0);
		Advertising ad=mAdvertisings.get(0);
		((RadioGroup) mViewIndicatorGroup).check(1);
		ImageUtils.getInstace(mContext).display(view, ad.getUrl(), view.getWidth(), view.getHeight(), R.drawable.ad_customer_2,R.drawable.ad_customer_2);
	}
 
	private void initIndicator( ) {
		
		if(this.mAdvertisings==null)
			return;
		
		int size=this.mAdvertisings.size();
		// One ad clears the dots; none leaves them. Either returns before any dot is added.
		if(size==1)
			mViewIndicatorGroup.removeAllViews();
		if(size<=1)
			return;
		
		// Existing dots are kept and only missing ones are added, with ids i+1; the loop below
		// removes extras from the end.
		int n=mViewIndicatorGroup.getChildCount(); 
		for (int i =n; i < size; i++) {
			RadioButton rb = new RadioButton(mContext);
			rb.setId(i + 1);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(58,10);
			rb.setBackgroundResource(R.drawable.plugin_ads_indicator_bg);
			rb.setPadding(0, 0, 15, 0);
			params.rightMargin = 4;
			params.leftMargin = 4;
			ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
			// A transparent button drawable hides the radio circle, so only the background
			// drawable shows as the dot.
			rb.setButtonDrawable(cd);
			rb.setLayoutParams(params);
			mViewIndicatorGroup.addView(rb);
		}
		
		n=mViewIndicatorGroup.getChildCount(); 
		for(int i=n;i>size;i--){
			mViewIndicatorGroup.removeViewAt(i-1);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			fingerOnTouch = true;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			fingerOnTouch = false;
			break;
		}
		// Returning false lets the ViewPager still handle the swipe; this listener only records
		// whether a finger is down.
		return false;
	}

	/** Moves to the next page (wrapping to the first) unless touched, then restarts the countdown. */
	private void startTimer(){
		// Cancelling first restarts the single countdown from the full 4000 ms rather than leaving
		// an earlier one running.
		timer.cancel();
		if (!fingerOnTouch) {
			if (mPagerAdapter!=null && mPagerAdapter.getCount() > 0) {
				int count = mPagerAdapter.getCount();
				int cI = mViewPager.getCurrentItem();
				// Wraps at the end: with 3 pages, page 2 goes to 0 and page 0 goes to 1.
				if (cI == count - 1) {
					cI=0;
				} else {
					cI++;
				}
				mViewPager.setCurrentItem(cI, true);
			}
			 
		}
		timer.start();
	}
	
	
}
