/*
 * List adapter for coupons that shows a code-prefixed name, sale price, face value and issuing
 * customer on a row colored by face value. Data comes in through a constructor or setDatas, and a
 * null list shows as empty. getView reuses rows through a ViewHolder stored as the view tag and
 * parses the price strings on every bind.
 */
package com.teltalio.union.ui.nearby;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltalio.model.Coupon;
import com.teltalio.union.yt.R;
import com.teltalio.util.StringUtil;

import java.util.List;

public class CouponAdapter extends BaseAdapter{

	private List<Coupon> datas = null;
	private Context context = null;
	
	private LayoutInflater inflater = null;

	public CouponAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public CouponAdapter(Context context, List<Coupon> datas) {
		this(context);
		this.datas = datas;
	}
	
	/**
	 * Replaces the list reference only; the caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setDatas(List<Coupon> datas){
		this.datas = datas;
	}
	
	public List<Coupon> getDatas(){
		return this.datas;
	}

	@Override
	public int getCount() {
		return this.datas == null ? 0 : this.datas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return this.datas.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		ViewHolder mViewHolder = null;
		// Lookups happen only for newly inflated rows; recycled rows already carry their holder in
		// the tag.
		if(arg1 == null){
			mViewHolder = new ViewHolder();
			arg1 = inflater.inflate(R.layout.coupons_list_item, null);
			mViewHolder.layout_coupon = (RelativeLayout) arg1.findViewById(R.id.layout_coupon);
			mViewHolder.coupon_name = (TextView)arg1.findViewById(R.id.coupon_name);
			mViewHolder.coupon_money = (TextView)arg1.findViewById(R.id.coupon_price);
			mViewHolder.customer_name = (TextView)arg1.findViewById(R.id.customer_name);
			mViewHolder.coupon_facemoney = (TextView)arg1.findViewById(R.id.coupon_facemoney);
			arg1.setTag(mViewHolder);
		}
		mViewHolder = (ViewHolder) arg1.getTag();
		Coupon mCoupon = (Coupon) this.getItem(arg0);
		mViewHolder.layout_coupon.setBackgroundColor(context.getResources().getColor(getBackground(mCoupon.getFaceMoney())));
		// A coupon with code "A12" and name "Lunch" shows "[#A12]Lunch"; an empty code gives just
		// the name.
		String couponNamePrefix = StringUtil.isEmpty(mCoupon.getCode()) ? "": "[#" + mCoupon.getCode() + "]";
		String couponName = couponNamePrefix + mCoupon.getCouponName(); 
		
		mViewHolder.coupon_name.setText(couponName);
		// Price strings are parsed as doubles and truncated toward zero, so "19.9" displays as
		// "￥19"; text that is not a number throws NumberFormatException here.
		int couponPrice = (int) Double.parseDouble(mCoupon.getPrice());
		int couponFaceMoney = (int) Double.parseDouble(mCoupon.getFaceMoney());
		mViewHolder.coupon_money.setText("￥"+couponPrice);
		mViewHolder.coupon_facemoney.setText("￥"+couponFaceMoney);				//面值
		mViewHolder.customer_name.setText(mCoupon.getCustomerName());
		return arg1;
	}
	
	@SuppressLint("UseValueOf")
	private int getBackground(String price) {
		int d = new Double(Double.parseDouble(price)).intValue();
		if(d >= 0 && d <= 50) {
			return R.color.couponsitem_l;
		} else if(50 <= d && d <= 100) {
			return R.color.couponsitem_m;
		} else {
			return R.color.couponsitem_h;
		}
	}
	class ViewHolder{
		TextView coupon_name;
		TextView coupon_money;
		RelativeLayout layout_coupon;
		TextView customer_name;
		TextView coupon_facemoney;
	}
}
