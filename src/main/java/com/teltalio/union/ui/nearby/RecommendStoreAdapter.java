/*
 * Turns HomeRecommendStore records into rows of the content_fragment_list_item layout, reusing
 * each row's views through a ViewHolder kept in the view's tag. The row count comes from a cached
 * size that only uplist sets. The constructor keeps the list but leaves the count at 0, so no rows
 * show until uplist runs. Each row shows the logo, name, intro (with a fallback text), type and
 * distance. It also shows two percentage blocks and two badge icons, each hidden when its value is
 * zero.
 */
package com.teltalio.union.ui.nearby;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltalio.model.HomeRecommendStore;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.yt.R;
import com.teltalio.util.ImageUtils;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;

public class RecommendStoreAdapter extends BaseAdapter {
	private Context context = null;

	private ArrayList<HomeRecommendStore> homeRecommendStores = new ArrayList<HomeRecommendStore>();
	/**
	 * Cached row count, 0 until uplist is first called. getView indexes the list only within this
	 * count.
	 */
	private int size = 0;
	public RecommendStoreAdapter(Context context,
			ArrayList<HomeRecommendStore> homeRecommendStores) {
		super();
		this.context = context;
		this.homeRecommendStores = homeRecommendStores;
	}

	public void uplist( ArrayList<HomeRecommendStore> homeRecommendStores) {
		this.homeRecommendStores = homeRecommendStores;
		// A null list gives a count of 0 instead of failing.
		size = this.homeRecommendStores == null ? 0: this.homeRecommendStores.size();
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object getItem(int location) {
		// Returns the position itself, not the store; callers look the store up in their own list.
		return location;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int location, View view, ViewGroup parent) {
		ViewHolder vh = null;
		int index = location;
		// A layout is inflated only when no recycled view is passed in; recycled views bring their
		// holder back through the tag.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.content_fragment_list_item, null);
			vh = new ViewHolder();
			vh.imgico = (ImageView) view.findViewById(R.id.item_ico);
			vh.imgyouhui = (ImageView) view.findViewById(R.id.youhui);
			vh.imgcuxiao = (ImageView) view.findViewById(R.id.cuxiao);
			vh.title = (TextView) view.findViewById(R.id.item_name);
			vh.content = (TextView) view.findViewById(R.id.item_conten);
			vh.type = (TextView) view.findViewById(R.id.item_type);
			vh.item_distance = (TextView) view.findViewById(R.id.item_distance);
			vh.shopBoday=(LinearLayout) view.findViewById(R.id.shopBoday);
			vh.cashBoday=(LinearLayout) view.findViewById(R.id.cashBoday);
			vh.cashIntegarl=(TextView) view.findViewById(R.id.cash);
			vh.shopIntegarl=(TextView) view.findViewById(R.id.shopping);
			
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		
		// The image URL is the photo path, then the size part from UnionApplication.getImgSize(1),
		// then the logo name. default_brands is shown as the default image.
		ImageUtils.getInstace(context).displayWhithDefault(vh.imgico, 
				homeRecommendStores.get(index).getLogoAndFacePhotoPath()
				+UnionApplication.getImgSize(1)
				+homeRecommendStores.get(index).getLogo(), R.drawable.default_brands);//默认图片

		vh.title.setText(homeRecommendStores.get(index).getCustomerName());
		if(StringUtil.isEmpty(homeRecommendStores.get(index).getIntro())){
			vh.content.setText("店主很忙，啥都没有留下！");
		}else{
			vh.content.setText(homeRecommendStores.get(index).getIntro());
		}
		
		vh.type.setText(homeRecommendStores.get(index).getTypeName());
		vh.item_distance.setVisibility(View.VISIBLE);
		vh.item_distance.setText(homeRecommendStores.get(index).getDistance());
		// The shopping block is hidden only when the text is exactly "0.00" or "0"; any other
		// value is shown with a "%" suffix.
		if("0.00".equals(homeRecommendStores.get(index).getSoloCreditPercent())
				||"0".equals(homeRecommendStores.get(index).getSoloCreditPercent())){
			vh.shopBoday.setVisibility(View.GONE);
		}else{
			vh.shopBoday.setVisibility(View.VISIBLE);
			vh.shopIntegarl.setText(homeRecommendStores.get(index).getSoloCreditPercent()+"%");
		}
		if("0".equals(homeRecommendStores.get(index).getReturnCredit())
				||"0.00".equals(homeRecommendStores.get(index).getReturnCredit())){
			vh.cashBoday.setVisibility(View.GONE);
		}else{
			vh.cashBoday.setVisibility(View.VISIBLE);
			vh.cashIntegarl.setText(homeRecommendStores.get(index).getReturnCredit()+"%");
		}
		
		// The badge icons use the numeric values. An empty string counts as 0, and any other
		// non-numeric text makes Float.parseFloat throw a NumberFormatException out of getView.
		float returnCredit = 0,soloCreditPercent = 0;
		if(!homeRecommendStores.get(index).getReturnCredit().equals("")){
			returnCredit = Float.parseFloat(homeRecommendStores.get(index).getReturnCredit());
		}
		if(!homeRecommendStores.get(index).getSoloCreditPercent().equals("")){
			soloCreditPercent = Float.parseFloat(homeRecommendStores.get(index).getSoloCreditPercent());
		}
		// A value of 0 or below hides the badge; a positive value shows it. This matters because
		// recycled rows keep their last visibility.
		if(soloCreditPercent<=0){
			vh.imgcuxiao.setVisibility(View.GONE);
		}else{
			vh.imgcuxiao.setVisibility(View.VISIBLE);
		}
		
		if(returnCredit<=0) {
			vh.imgyouhui.setVisibility(View.GONE);
		}else{
			vh.imgyouhui.setVisibility(View.VISIBLE);
		}
		return view;
	}
	/**
	 * Holds the row's child views so findViewById runs only when a row is first inflated.
	 */
	public final class ViewHolder {
		public TextView title,content,type,item_distance,shopIntegarl,cashIntegarl;
		public ImageView imgico,imgyouhui,imgcuxiao;
		public Button bt;
		public  LinearLayout shopBoday,cashBoday;
	}

}
