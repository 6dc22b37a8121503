/*
 * Swipeable full-screen gallery of one customer's photos, opened at the photo given by the "index"
 * extra. onCreate builds one zoomable page per photo up front and keeps them in views, so every
 * photo's load starts at creation. The inner adapter only attaches and detaches those prebuilt
 * views. onPageSelected keeps the "current/total" label in step with the page shown.
 */
package com.teltalio.union.ui.customer;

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

import com.teltalio.model.Customer;
import com.teltalio.union.image.ImageManager;
import com.teltalio.union.yt.R;
import com.teltalio.util.LogUtil;

import java.util.ArrayList;

public class ViewpageActivity extends Activity implements ViewPager.OnPageChangeListener {
	
	private String TAG = "ViewpageActivity";
	private ViewPager viewPager;//viewPager对象
	/**
	 * Holds one inflated page per photo, in photo order; the adapter indexes it directly by pager
	 * position.
	 */
	final ArrayList<View> views = new ArrayList<View>();//view数组
	int index;
	TextView index_tv;
	int size;//当前阅读的图片总数
	Customer mCustomer;
	Intent intent;
	@SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //intent携带的数据
        intent = getIntent();
        mCustomer = (Customer)intent.getSerializableExtra("mCustomer");
        // Both the first label text and the initial page come from this value.
        index = intent.getIntExtra("index", -1);
        LogUtil.log(TAG,"index :"+index);
        // Window features must be requested before setContentView, so this call and the fullscreen
        // flag come ahead of the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_img_viewpage);
        
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        index_tv = (TextView) findViewById(R.id.index_tv);
        
        size = mCustomer.getPhotoes().size();
        index_tv.setText(index + 1 + "/" +size);
        
        //循环创建多个用作ViewPagerView
        for(int i = 0;i < size; i++){
        	// Each page wraps a TouchImageView with zoom capped at 4x that closes the gallery on
        	// tap; the photo entry's toString() is used as the image address.
        	View vi = LayoutInflater.from(this).inflate(R.layout.img_item, null);
        	TouchImageView img = (TouchImageView) vi.findViewById(R.id.touchImageView1);
        	img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
        	img.setMaxZoom(4f);//初始最大的放大倍数
        	ImageManager.getInstace(ViewpageActivity.this).display(img, mCustomer.getPhotoes().get(i).toString());
        	views.add(vi);
        }
        viewPager.setAdapter(new MyAdapter());//设置填充ViewPager页面的适配器
        viewPager.setOnPageChangeListener(this);//设置一个监听器，当ViewPager中的页面发生改变时调用
        // The listener is already set, so moving to a non-zero position also runs onPageSelected
        // and refreshes the label; position 0 keeps the text set above.
        viewPager.setCurrentItem(index);//选中传入的图片
        
    }

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int index) {
		// Positions run from 0 to size-1, so the modulo returns the position itself; page 3 of 5
		// gives 3 and the label "4/5".
		setImageBackground(index % size);//返回被显示的新页面的索引值
	}

    public class MyAdapter extends PagerAdapter{
    	
        @Override
        public int getCount() {
            return size;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // A page is identified by its View, which instantiateItem returns as the page key.
            return arg0==arg1;
        }

        /**
         * Detaches the prebuilt view for this position without discarding it, so instantiateItem
         * can add the same view again when the user swipes back.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
        	//删除一个items，此函数必须实现
            ((ViewPager) container).removeView(views.get(position % size));
        }

        /**
         * Adds the prebuilt view and returns that same view as the key that isViewFromObject
         * compares against.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager)container).addView(views.get(position % size));
            return views.get(position % size);
        }
    }
    
    
    //设置数字
    private void setImageBackground(int selectItems) {
        Log.v("viewpage", "index: " + selectItems); 
        // Shows the 1-based page number over the photo count.
        index_tv.setText(selectItems+1 + "/"+size);
    }
    
}
