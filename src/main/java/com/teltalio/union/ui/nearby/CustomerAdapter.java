/*
 * List adapter for nearby customers. Each row shows name, discount and distance over a background
 * that cycles with position. Rows are recycled through a ViewHolder kept in the view tag. setDatas
 * swaps the list without notifying, and a null list shows as empty.
 */
package com.teltalio.union.ui.nearby;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltalio.model.Customer;
import com.teltalio.union.yt.R;

import java.text.DecimalFormat;
import java.util.List;

public class CustomerAdapter extends BaseAdapter{

	private List<Customer> datas = null;
	private LayoutInflater inflater = null;

	public CustomerAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public CustomerAdapter(Context context, List<Customer> datas) {
		this(context);
		this.datas = datas;
	}
	
	public void setDatas(List<Customer> datas){
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return this.datas == null ? 0 : this.datas.size();
	}

	@Override
	public Object getItem(int position) {
		return this.datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		if(convertView == null){
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.customer_list_item, null);
			mViewHolder.title = (TextView) convertView.findViewById(R.id.coupons_list_item_content_title);
			mViewHolder.coupon = (TextView) convertView.findViewById(R.id.coupons_list_item_content_coupon);
			mViewHolder.content = (LinearLayout) convertView.findViewById(R.id.coupons_list_item_content);
			mViewHolder.location = (TextView) convertView.findViewById(R.id.coupons_list_item_location);
			convertView.setTag(mViewHolder);
		}
		mViewHolder = (ViewHolder) convertView.getTag();
		Customer mCustomer = (Customer) this.getItem(position);
		mViewHolder.title.setText(mCustomer.getCustomerName());
		// The discount value is placed between fixed words, so a value of 8.5 shows as "全单 8.5折".
		mViewHolder.coupon.setText("全单 " + mCustomer.getCoupon() + "折");
		mViewHolder.content.setBackgroundResource(getBackground(position));
		String distanceText = mCustomer.getDistance();
		try {
			// Distance text is taken as meters and shown in kilometers with one decimal: "1234"
			// gives 1.234 and shows "1.2 千米".
			float distance = Float.parseFloat(distanceText) / 1000;//距离
			DecimalFormat fnum = new DecimalFormat("##0.0");
			mViewHolder.location.setText(fnum.format(distance) + " 千米");
		}catch(Exception e) {
			// Text that fails to parse, including null, is shown unchanged instead.
			mViewHolder.location.setText(distanceText);
		}
		return convertView;
	}
	
	/**
	 * Cycles five backgrounds by position modulo 5: remainders 0 to 3 use the four general
	 * drawables and 4 uses the select one, so position 7 leaves 2 and gets the third background.
	 */
	private int getBackground(int position) {
		int backgroundRes = 0;
		int index = position % 5;
		if(index == 0) {
			backgroundRes = R.drawable.uicoupons_one_general;
		} else if(index == 1) {
			backgroundRes = R.drawable.uicoupons_two_general;
		} else if(index == 2) {
			backgroundRes = R.drawable.uicoupons_three_general;
		} else if(index == 3) {
			backgroundRes = R.drawable.uicoupons_four_general;
		} else {
			backgroundRes = R.drawable.uicoupons_four_select;
		}
		return backgroundRes;
	}
	class ViewHolder{
		TextView title;
		TextView coupon;
		TextView location;
		LinearLayout content;
	}
}
