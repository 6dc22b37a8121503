/*
 * Backs a list with one fixed header row that shows a location string, followed by one row per
 * Customer. getView sends position 0 to a single cached header view and every later position to a
 * customer row at index position - 1. Each customer row gets its logo, name, intro, type, distance
 * and two percentage fields with their badges. Callers push new data through updata for the header
 * text and uplist for the list and row count. getCount reads the stored size, so changing the list
 * reference alone does not change how many rows show.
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

import com.teltalio.model.Customer;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.yt.R;
import com.teltalio.util.ImageUtils;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.util.List;

public class NearbyAdapter extends BaseAdapter {
	
	private List<Customer> customers;
	private Context context = null;
	String locString = "未知";
	/**
	 * Row count used by getCount; only uplist and updataListSize set it, so it stays 0 after
	 * construction until one of them runs.
	 */
	int size = 0;
	
	ViewHolderOne viewHolderOne = null;
	/**
	 * The header holder and view live on the adapter instead of coming through convertView, so
	 * position 0 returns the same view object on every call.
	 */
	private View viewHold = null;
	public NearbyAdapter(Context context,String s,List<Customer> customers) {
		this.context = context;
		this.locString = s;
		this.customers = customers;
	}

	/**
	 * Only stores the text; the header shows it the next time getView runs for position 0, so the
	 * caller has to refresh the list.
	 */
	public void updata(String s){
		locString = s;
	}

	/**
	 * Replaces the list and recounts it; a null list gives size 0, which leaves only the header
	 * row.
	 */
	public void uplist(List<Customer> customers){
		this.customers = customers;
		if(this.customers != null)
			size = customers.size();
		else
			size = 0;
	}
	
	@Override
	public int getCount() {
		// One extra row for the header at position 0, so 5 customers give 6 rows.
		return size + 1;
	}
	
	/**
	 * Both parameters are ignored; it recounts the current list, which must not be null here.
	 */
	public void updataListSize(boolean isend,int nowPage){
		size = customers.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position number itself, not the Customer at that row.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Position 0 is the header, and convertView is not used for it.
		if(position == 0){
			if (viewHold == null) {
				viewHolderOne = new ViewHolderOne();
				viewHold = LayoutInflater.from(context).inflate(R.layout.nearby_item_one, null);
				viewHolderOne.item_dingwei_tv = (TextView) viewHold.findViewById(R.id.item_dingwei_tv);
				viewHolderOne.img_nearby_refresh = (ImageView) viewHold.findViewById(R.id.img_nearby_refresh);
				viewHold.setTag(viewHolderOne);
			}else {
				viewHolderOne = (ViewHolderOne) viewHold.getTag();
			}
			viewHolderOne.item_dingwei_tv.setText(locString);
			return viewHold;
		}
		
		ViewHolderTwo viewHolderTwo;
		// A recycled view is reused only if its tag is a ViewHolderTwo, so a header view is never
		// filled as a customer row.
		if (convertView != null){
			if (convertView.getTag() instanceof ViewHolderTwo){
				viewHolderTwo = (ViewHolderTwo) convertView.getTag();
			} else {
				convertView = null;
			}
		}
		if (convertView == null){
			viewHolderTwo = new ViewHolderTwo();
			convertView = LayoutInflater.from(context).inflate(R.layout.content_fragment_list_item,null);
			viewHolderTwo.imgico = (ImageView) convertView.findViewById(R.id.item_ico);
			viewHolderTwo.imgyouhui = (ImageView) convertView.findViewById(R.id.youhui);
			viewHolderTwo.imgcuxiao = (ImageView) convertView.findViewById(R.id.cuxiao);
			viewHolderTwo.title = (TextView) convertView.findViewById(R.id.item_name);
			viewHolderTwo.content = (TextView) convertView.findViewById(R.id.item_conten);
			viewHolderTwo.type = (TextView) convertView.findViewById(R.id.item_type);
			viewHolderTwo.item_distance = (TextView) convertView.findViewById(R.id.item_distance);
			viewHolderTwo.shopBoday = (LinearLayout)convertView.findViewById(R.id.shopBoday);
			viewHolderTwo.cashBoday = (LinearLayout)convertView.findViewById(R.id.cashBoday);
			viewHolderTwo.shopIntegarl = (TextView)convertView.findViewById(R.id.shopping);
			viewHolderTwo.cashIntegarl = (TextView)convertView.findViewById(R.id.cash);
			convertView.setTag(convertView);
		}else {
			viewHolderTwo = (ViewHolderTwo) convertView.getTag();
		}

			// Shift past the header, so position 3 reads customers.get(2).
			int index = position - 1;
		LogUtil.log("idindex","index:" + customers.get(index).getLogoAndFacePhotoPath() + UnionApplication.getImgSize(1) +customers.get(index).getLogo());
		// The image URL joins the path, the size segment from UnionApplication.getImgSize(1) and
		// the logo name; default_brands is passed for both fallback images.
		ImageUtils.getInstace(context).display(viewHolderTwo.imgico, customers.get(index).getLogoAndFacePhotoPath()+UnionApplication.getImgSize(1) +customers.get(index).getLogo(), 
				R.drawable.default_brands, R.drawable.default_brands);
		
		viewHolderTwo.title.setText(customers.get(index).getCustomerName());
		if (StringUtil.isEmpty(customers.get(index).getIntro())) {
			viewHolderTwo.content.setText("店主很忙，啥都没有留下！");
		} else {
			viewHolderTwo.content.setText(customers.get(index).getIntro());
		}
		
		viewHolderTwo.type.setText(customers.get(index).getTypeName());
		viewHolderTwo.item_distance.setVisibility(View.VISIBLE);
		viewHolderTwo.item_distance.setText(String.valueOf(customers.get(index).getDistance()) + "km");

		// Only the exact strings "0.00" and "0" hide the shop block; any other value, such as "5",
		// is shown as "5%".
		if("0.00".equals(customers.get(index).getSoloCreditPercent())||"0".equals(customers.get(index).getSoloCreditPercent())){
			viewHolderTwo.shopBoday.setVisibility(View.GONE);
		}else{
			viewHolderTwo.shopIntegarl.setText(customers.get(index).getSoloCreditPercent()+"%");
		}
		// The cash block follows the same rule, using the return credit value.
		if("0".equals(customers.get(index).getReturnCredit())||"0.00".equals(customers.get(index).getReturnCredit())){
			viewHolderTwo.cashBoday.setVisibility(View.GONE);
		}else{
			viewHolderTwo.cashIntegarl.setText(customers.get(index).getReturnCredit()+"%");
		}


		// 现金返利
		float returnCreditPercent = 0;
		// An empty string counts as zero; other non-numeric text makes Float.parseFloat throw
		// NumberFormatException, and a null value throws at equals.
		if (!customers.get(index).getReturnCredit().equals("")) {
			returnCreditPercent = Float.parseFloat(customers.get(index).getReturnCredit());
		}

		// 单赠比率
		float soloCreditPercent = 0;
		if (!customers.get(index).getSoloCreditPercent().equals("")) {
			soloCreditPercent = Float.parseFloat(customers.get(index).getSoloCreditPercent());
		}
 
		// Each badge shows only for a parsed value above zero, so "-1" and "0.0" both hide it.
		if(soloCreditPercent <= 0){
			viewHolderTwo.imgcuxiao.setVisibility(View.GONE);
		}else{
			viewHolderTwo.imgcuxiao.setVisibility(View.VISIBLE);
		}
		
		if (returnCreditPercent <= 0) {
			viewHolderTwo.imgyouhui.setVisibility(View.GONE);
		} else {
			viewHolderTwo.imgyouhui.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	class ViewHolderTwo{
		public ImageView imgico;
		public ImageView imgyouhui;
		public ImageView imgcuxiao;
		public TextView title;
		public TextView content;
		public TextView type;
		public Button bt;
		public TextView item_distance;
		public LinearLayout shopBoday;
		public LinearLayout cashBoday;
		public TextView shopIntegarl;
		public TextView cashIntegarl;
	}
	
	class ViewHolderOne{
		TextView item_dingwei_tv;
		ImageView img_nearby_refresh;
	}
	
}
