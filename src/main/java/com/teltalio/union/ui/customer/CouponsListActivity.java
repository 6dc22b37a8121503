/*
 * Hosts a CouponsMerchantFragment that fills R.id.activity_coupons, passing it the customer ID
 * from the launching intent and a count of 20 as arguments. launch() is the entry point that puts
 * the customerID extra. The header's right button opens RegistActivity for a result with request
 * code 0.
 */
package com.teltalio.union.ui.customer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.teltalio.union.ui.BaseFragmentActivity;
import com.teltalio.union.ui.RegistActivity;
import com.teltalio.union.yt.R;

public class CouponsListActivity extends BaseFragmentActivity{
	
	private String customerID;
	private int count = 20;
	/**
	 * Created with the activity; its arguments are set in getCustomerContent before the
	 * transaction commits.
	 */
	CouponsMerchantFragment couponsFragment = new CouponsMerchantFragment();
	
	public static void launch(Context context, String customerID){
		Intent intent = new Intent(context, CouponsListActivity.class);
		intent.putExtra("customerID", customerID);
        context.startActivity(intent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.coupons_activity;
	}
	
	@Override
	protected void doRight() {
		startActivityForResult(new Intent(this, RegistActivity.class), 0);
	}
	
	@Override
	protected void initView() {
		setTitle("购买优惠券");
		this.customerID = getIntent().getStringExtra("customerID");
		getCustomerContent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void getCustomerContent(){
		Bundle bundle = new Bundle();  
		bundle.putString("customerID", customerID); 
		// Sent under the key "count", fixed at 20.
		bundle.putInt("count", count);  
		couponsFragment.setArguments(bundle);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Replace swaps out any fragment already in the container.
		ft.replace(R.id.activity_coupons, couponsFragment);
		ft.commit();
	}
}
