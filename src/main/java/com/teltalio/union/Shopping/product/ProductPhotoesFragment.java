/*
 * Shows the product photos from the photoes string-list argument as a vertical list with one image
 * per row. initView builds the list once, and putData attaches the adapter only when there is at
 * least one photo. Each row is a plain ImageView that the adapter fills through ImageUtils, using
 * the default drawable both as the placeholder and as the error image.
 */
package com.teltalio.union.Shopping.product;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.teltalio.union.view.CustomerListViewNew;
import com.teltalio.union.yt.R;
import com.teltalio.util.ImageUtils;

import java.util.List;

public class ProductPhotoesFragment extends Fragment {
	private Context mContext;
	private CustomerListViewNew  contentView;
	private Adapter adapter = null;//数据适配器
	private List<String> photoes;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		// The list is built only once; later calls reuse it after detaching it from its previous
		// parent.
		if(contentView==null){
			initView();
		}else{
			ViewGroup parent = (ViewGroup) contentView.getParent();
			if(parent!=null){
				parent.removeView(contentView);
			}
		}
		return contentView;
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void putData(){
		// With no photos no adapter is set, so the list stays empty.
		if(photoes!=null && photoes.size() > 0){
			adapter = new Adapter();
			contentView.setAdapter(adapter);
		}
	}
	
	private void initView(){
		Bundle bundle = getArguments();
		photoes = bundle.getStringArrayList("photoes");
		contentView = new CustomerListViewNew(mContext);
		contentView.index = 0;
		contentView.setBackgroundColor(Color.TRANSPARENT);
		contentView.setDividerHeight(0);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
		putData();
	}
	
	private class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return photoes == null ? 0 : photoes.size();
		}

		@Override
		public Object getItem(int position) {
			return photoes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			View view = contentView;
			ImageView iv;
			// A new row is a white ImageView with centred scaling; a recycled row is reused as it
			// is, because every row is an ImageView.
			if(view == null){
				iv = new ImageView(mContext);
				iv.setBackgroundColor(Color.WHITE);
				iv.setScaleType(ImageView.ScaleType.CENTER);
				view = iv;
			}
			String url = (String)getItem(position);
			// The P_XXX marker in each stored URL is replaced by P_O before the image is loaded.
			url = url.replace("P_XXX", "P_O");
			ImageUtils
          	.getInstace(mContext)
          	.display(
          			(ImageView)view,
          			url,
          			R.drawable.shopping_default_img,
          			R.drawable.shopping_default_img);
			return view;
		}
		
	}
}
