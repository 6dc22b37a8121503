/*
 * Shows one image, picked from a list of image addresses passed in the intent, with a
 * "current/total" label under it. The "images" extra must be a non-empty list, and "index"
 * (default 0) must be a valid position in it. Tapping the image closes the screen.
 */
package com.teltalio.union.ui.customer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalio.union.yt.R;
import com.teltalio.util.ImageUtils;

import java.util.ArrayList;

public class SpaceImageDetailActivity extends Activity{
	
	ImageView imageView = null;
	private ArrayList<String> mDatas;
	private int mHeight;
	private int mLocationX;
	private int mLocationY;
	private int mPosition;
	private int mWidth;
	TextView myText;
	int index;
	int size;//当前阅读的图片总数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_increase);
		
		
		imageView = (ImageView) findViewById(R.id.ImageView1);
		myText = (TextView) findViewById(R.id.index_tv);
		
		mDatas = (ArrayList<String>) getIntent().getSerializableExtra("images");
		index = getIntent().getIntExtra("index", 0);
		// The launcher icon is shown until the image at the chosen index has loaded.
		ImageUtils.getInstace(SpaceImageDetailActivity.this).displayWhithDefault(imageView,mDatas.get(index),com.teltalio.p2p.R.drawable.ic_launcher);
		
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		size = mDatas.size();
		// The counter is 1-based, so index 2 of 5 images reads "3/5".
		myText.setText((index + 1) + "/" + size);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Only when the screen is really closing, passing 0 for both animations drops the exit
		// transition.
		if(isFinishing())overridePendingTransition(0, 0);
	}
}
