/*
 * Lists the account's saved delivery addresses and returns the one the user taps to the caller.
 * initView reads an optional preselected Address from the intent, sets up the list and adapter,
 * and then asks AddressBean for the addresses. The completion callback replaces arrayListAddress
 * with the parsed JSON and refreshes the adapter, which draws from that field. Tapping a row puts
 * that Address in the result under "address" and finishes; the header's right text opens address
 * management.
 */
package com.teltalio.union.redstripe;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.union.AddressBean;
import com.teltalio.model.mall.Address;
import com.teltalio.union.address.AddressActivity;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.ui.BaseActivity;
import com.teltalio.union.yt.R;

import java.util.ArrayList;

import org.json.JSONArray;

public class RedStripeAddressActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	MyAdapter adapter;
	private AddressBean mAddressBean;
	private ArrayList<Address> arrayListAddress = new ArrayList<Address>();
	ListView list;
	private Context context;
	
	/**
	 * Id of the address passed in, or null; only rows whose id matches it show the tag view.
	 */
	String address_id = null;
	Address address;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_red_stripe_address;
	}

	@Override
	protected void initView() {

		context = this;
		address = (Address)getIntent().getSerializableExtra("address");
		if(address != null){
			address_id = address.getId();
		}
		
		setCenter("选择收货地址");
		setRight("地址管理");
		list = (ListView) findViewById(R.id.list);
		adapter = new MyAdapter();
		// The adapter reads arrayListAddress each time it draws, so the list starts empty and
		// fills in once the request completes.
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		String AccountId = UnionApplication.getBusinessAreaAccountID();

		mAddressBean = new AddressBean(this, new BeanListener() {

			@Override
			public void onStart(String arg0) {
			}

			@Override
			public void onError(String arg0, String arg1, String arg2) {
				cancelProgress();
				showToastMessage("收货地址获取失败");
			}

			@Override
			public void onCompelete(String arg0, Object arg1) {
				cancelProgress();

				// Replacing the field instead of filling the old list works because the adapter
				// looks the field up on every call.
				arrayListAddress = (ArrayList<Address>) Address.onParse((JSONArray) arg1);
				if (arrayListAddress != null && arrayListAddress.size() > 0) {
					adapter.notifyDataSetChanged();
				} else {
					// A null or empty parse result becomes an empty list, so getCount returns zero
					// and does not fail on null.
					arrayListAddress = new ArrayList<Address>();
					showToastMessage("请添加地址");
				}

			}
		}, AccountId, "http://api.shop.example:1800/BusinessPlatServiceHandel.ashx?");
		// The request starts only after the adapter and callback exist, because the callback uses
		// both.
		mAddressBean.getList("");

	}
	
	
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_right_tv) {		
			Intent intent = new Intent(this,AddressActivity.class);
			startActivity(intent);
		} else {
			super.onClick(v);
		}
		
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrayListAddress.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// A recycled row is reused with its HodeView tag; a new row is built and tagged only
			// when arg1 is null.
			View v = arg1;
			HodeView hv;
			if (v == null) {
				v = LayoutInflater.from(context).inflate(R.layout.address, null);
				hv = new HodeView();
				hv.item_addre_name = (TextView) v
						.findViewById(R.id.item_addre_name);
				hv.item_address_phone = (TextView) v
						.findViewById(R.id.item_address_phone);
				hv.item_address = (TextView) v.findViewById(R.id.item_address);
				hv.item_address_province = (TextView) v
						.findViewById(R.id.item_address_province);
				hv.item_address_tag = (TextView) v
						.findViewById(R.id.item_address_tag);
				v.findViewById(R.id.img_right).setVisibility(View.INVISIBLE);
				v.setTag(hv);
			} else {
				hv = (HodeView) v.getTag();
			}

			Address address = arrayListAddress.get(arg0);
			hv.item_addre_name.setText(address.getContactName());
			hv.item_address_phone.setText(address.getContactPhone());
			hv.item_address_province.setText(address.getArea()
					+ address.getStreet() + address.getAddress());
			// Each bind resets every field, because a recycled row keeps the text and visibility
			// of the address it showed before.
			hv.item_address.setText("");
			hv.item_address_tag.setVisibility(View.GONE);
			
			
			// For example, with address_id "7" only the row whose id equals "7" shows the tag.
			if(address_id != null){
				if(address.getId().equals(address_id)){
					hv.item_address_tag.setVisibility(View.VISIBLE);
				}
			}else{
				hv.item_address_tag.setVisibility(View.GONE);
			}
			
			

			return v;
		}

	}

	class HodeView {
		TextView item_addre_name;
		TextView item_address;
		TextView item_address_phone;
		TextView item_address_province;
		TextView item_address_tag;
	}

	@Override
	protected void doRight() {

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent data = new Intent();
		// arg2 indexes arrayListAddress directly, which matches the order in which the adapter
		// drew the rows.
		data.putExtra("address", arrayListAddress.get(arg2));
		setResult(RESULT_OK, data);
		finish();

	}

}
