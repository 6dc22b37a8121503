/*
 * Sells one coupon. It shows the coupon's face value, its price and the customer name from the
 * launching intent. The confirm button opens a payment-password dialog, and the entered PIN is
 * sent through BuyCouponBean together with the user's stored working key. On success the dialog
 * closes and the buy-success screen replaces this one. The dialog can also switch to picking
 * another payment type.
 */
package com.teltalio.union;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.union.BuyCouponBean;
import com.teltalio.model.Coupon;
import com.teltalio.model.WorkingKey;
import com.teltalio.union.Shopping.pay.SelectPayTypeActivity;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.view.MallInputPasswordDialog;
import com.teltalio.union.yt.R;
import com.teltalio.util.FileServer;

public class CouponsActivity extends FragmentActivity implements View.OnClickListener ,BeanListener,MallInputPasswordDialog.InputPayPasswdListener {
	TextView title;
	TextView money; 
	TextView bt_ok;
	TextView price;
	TextView name;
	String mCustomerName;
	Coupon coupon;
	
	
	BuyCouponBean buyCouponBean;
	private MallInputPasswordDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both extras are read before the views are built, and coupon must be non-null because its
		// fields fill those views right after.
		coupon=(Coupon) getIntent().getSerializableExtra("data");
		mCustomerName=getIntent().getStringExtra("name");
		setContentView(R.layout.activity_coupons);
		title=(TextView) findViewById(R.id.title);
		title.setOnClickListener(this);	
		findViewById(R.id.bt_ok).setOnClickListener(this);	
		
		money=(TextView) findViewById(R.id.money);
		money.setText(coupon.getFaceMoney());
		
		
		price=(TextView) findViewById(com.teltalio.p2p.R.id.price);
		price.setText("仅需"+coupon.getPrice()+"元");
	
		name=(TextView) findViewById(R.id.name);
		name.setText(mCustomerName);
		
		// The bean reports to this anonymous listener, not to the activity's own BeanListener
		// methods. Errors appear as a long toast, and completion closes the dialog and finishes
		// the activity.
		buyCouponBean=new BuyCouponBean(this, new BeanListener() {
			
			
			@Override
			public void onStart(String tag) {
				
			}
			
			@Override
			public void onError(String tag, String code, String message) {
				Toast.makeText(CouponsActivity.this, message, Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onCompelete(String tag, Object result) {
				dialog.dismiss();
				
			 	Intent intent=new Intent(CouponsActivity.this,BuySuccessActivity.class);
				startActivity(intent);
				finish();
				
			}
		}, UnionApplication.getBusinessAreaAccountID(), "http://api.union.example:1800/JoinCustomer.ashx?");
		
		
	}

	
	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		case R.id.title:
			finish();
			break;
		case R.id.bt_ok:
			showInputPwdDialog();
			break;
		}
	}

	
	/**
	 * The dialog is created once and reused. Its arguments are reset before every show, so each
	 * show carries the coupon ID as the order ID and the coupon price as the amount.
	 */
	private void showInputPwdDialog() {
		if (dialog == null) {
			dialog = new MallInputPasswordDialog();
			dialog.setListener(this);
		}
		Bundle b = new Bundle();
		b.putString("orderId", coupon.getCouponID());
		b.putString("payMoney", coupon.getPrice());
		dialog.setArguments(b);
		dialog.show(getSupportFragmentManager(), "dialog");
	}
	
	
	@Override
	public void onStart(String tag) {
		
	}

	@Override
	public void onError(String tag, String code, String message) {
	}

	@Override
	public void onCompelete(String tag, Object result) {
		
	}

	@Override
	public void ok(String pin) {
		// The working key is looked up by user account. When none is found, no purchase is sent
		// and the user is asked to sign in again.
		WorkingKey wk = FileServer.getInstance(this).getWorkingKeyModel(UnionApplication.getUserAccount());
		if(wk!=null){
			buyCouponBean.BuyCoupon(coupon.getCouponID(), pin, "0", wk, UnionApplication.getCurrentUser().getMemberID(), UnionApplication.getBusinessAreaAccountID(), UnionApplication.getBusinessAreaID());
		
		}else{
			Toast.makeText(CouponsActivity.this, "用户当前的密钥不正确，请重新签到", Toast.LENGTH_LONG).show();
		}
		
	}

	@Override
	public void cancel() {
		dialog.dismiss();
	}
	@Override
	public void payTypeClick(String orderId, String payMoney) {
		// Forwards the order ID and amount that the dialog received to the payment-type screen.
		SelectPayTypeActivity.lanuch(this, orderId, payMoney, 0);
	}
	
}
