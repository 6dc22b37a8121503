/*
 * Shows one customer's position on a map by hosting a NearbyMapFragment. lanuch puts the Customer
 * into the intent, and initView hands it to the fragment as its "customer" argument and registers
 * the activity with the "shopping" ProcessController. doBack unregisters it. Tapping the
 * customer's overlay just goes back.
 */
package com.teltalio.union.ui.customer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.baidu.mapapi.BMapManager;
import com.teltalio.model.Customer;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.control.ProcessController;
import com.teltalio.union.ui.BaseFragmentActivity;
import com.teltalio.union.ui.nearby.NearbyMapFragment;
import com.teltalio.union.yt.R;

import java.io.Serializable;

public class CustomerMapActivity extends BaseFragmentActivity {
	private BMapManager mBMapManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		mBMapManager = UnionApplication.getBManager();
		// The map manager is initialised before super.onCreate, so it is ready before anything the
		// base class does during creation.
		mBMapManager.init(null);
		super.onCreate(savedInstanceState);
	}
	
	private NearbyMapFragment.CustomerOverlayClickListener listener = new NearbyMapFragment.CustomerOverlayClickListener() {
		
		@Override
		public void onClick(Customer customer) {
			// Any overlay tap closes the screen, whichever customer was tapped.
			doBack();
		}
	};
   
	public static void lanuch(Context context,Customer customer){
		Intent intent = new Intent(context, CustomerMapActivity.class);
		intent.putExtra("customer", customer);
		context.startActivity(intent);
	}
	
	@Override
	protected void initView() {
		ProcessController.createController("shopping").addCache(this);
		setTitle("商户位置信息");
		Serializable customer = getIntent().getSerializableExtra("customer");
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		NearbyMapFragment f = new NearbyMapFragment();
		Bundle args = new Bundle();
		args.putSerializable("customer", customer);
		f.setListener(listener);
		f.setArguments(args);
		// The fragment fills R.id.customer_content, which must exist in the layout returned by
		// getLayoutId.
		ft.replace(R.id.customer_content, f);
		ft.commit();
	}

	@Override
	protected void doBack() {
		super.doBack();
		// Removes this activity from the "shopping" controller it joined in initView.
		ProcessController.createController("shopping").removeCache(this);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.customer_map;
	}

}
