/*
 * Shows the account's shipping addresses in a pull-to-refresh list and keeps that list in step
 * with the add and edit screens. AddressBean fetches the list, and its callbacks (onStart,
 * onCompelete, onError) drive the progress display and replace arrayList. The add button opens
 * NewAddress with request code 0, and tapping a row opens AddressEditActivity with request code 1.
 * On return, onActivityResult patches arrayList in place from the "address" extra rather than
 * fetching again. The fields index, editAddress and addresstemp carry state from the launch and
 * the drawing of rows into that result handling.
 */
package com.teltalio.union.address;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.teltalio.bean.BeanListener;
import com.teltalio.bean.union.AddressBean;
import com.teltalio.model.mall.Address;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.ui.BaseActivity;
import com.teltalio.union.yt.R;
import com.teltalio.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;

public class AddressActivity extends BaseActivity implements
		AbPullToRefreshView.OnHeaderRefreshListener, BeanListener {
	private AddressBean mAddressBean;
	private String TAG = "AddressActivity";
	private AbPullToRefreshView mAbPullToRefreshView;
	private AddressAdapte adapte;
	private Button btn;
	private Context context;
	/**
	 * The adapter reads this field on every call, so replacing the reference in onCompelete is
	 * enough for the list to see new data.
	 */
	ArrayList<Address> arrayList = new ArrayList<Address>();
	private Address editAddress;
	LinearLayout meber;
	/**
	 * Position of the tapped address with the header row discounted; onActivityResult overwrites
	 * this slot with the edited address.
	 */
	int index;
	/**
	 * Set by getView each time a default address is drawn, so it holds the last default row
	 * rendered; onActivityResult clears its flag when another address becomes the default.
	 */
	Address addresstemp;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_address;
	}

	@Override
	protected void initView() {
		context = this;
		setTitle("收件地址管理");
		setListView();
		addaddress();
		String AccountId = UnionApplication.getBusinessAreaAccountID();
		mAddressBean = new AddressBean(this, this, AccountId,
				"http://api.service.example:1800/BusinessPlatServiceHandel.ashx?");
		// The result arrives asynchronously in onCompelete or onError.
		mAddressBean.getList("");

	}

	void sendBean(Address address) {
		Intent intent = new Intent(AddressActivity.this, AddressEditActivity.class);
		editAddress = address;
		intent.putExtra("address", address);
		// Request code 1 falls into the default branch of onActivityResult, which replaces or
		// removes the entry.
		startActivityForResult(intent, 1);
		
	}

	private void setListView() {
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.accountAllNotesPullRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		// Only the header refresh is used; there is no paging, so each refresh reloads the whole
		// list.
		mAbPullToRefreshView.setLoadMoreEnable(false);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		ListView list = (ListView) findViewById(R.id.allNotesListList);
		RelativeLayout hearderViewLayout = (RelativeLayout) LayoutInflater
				.from(this).inflate(R.layout.all_notes_list_listview_head, null);
		list.addHeaderView(hearderViewLayout);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// position 0 is the list header, not an address
				if (arg2 < 1) {
					return;
				}
				// The header view sits at position 0, so tapping the first address gives arg2 = 1
				// and index 0.
				index = arg2-1;
				LogUtil.log(TAG, "arg2:"+(arg2-1));
				sendBean(arrayList.get(arg2 - 1));
			}
		});
		adapte = new AddressAdapte();
		list.setAdapter(adapte);
		meber = (LinearLayout) findViewById(R.id.null_member);
	}

	
	/**
	 * 点击事件
	 * 
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.addbtn:
			Intent intent = new Intent();
			intent.setClass(this, NewAddress.class);
			// Request code 0 matches the append case in onActivityResult.
			startActivityForResult(intent, 0);
			break;

		default:
			break;
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		LogUtil.log(TAG, "下拉刷新了");
		mAddressBean.getList("");
	}


	private void addaddress() {
		btn = (Button) findViewById(R.id.addbtn);
		btn.setOnClickListener(this);
	}

	class AddressAdapte extends BaseAdapter {

		@Override
		public int getCount() {
			return arrayList == null ? 0 : arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// A new row is inflated on every call, so no text or visibility state carries over
			// from another position.
			View view = LayoutInflater.from(context).inflate(
					R.layout.address, null);
			TextView item_addre_name = (TextView) view
					.findViewById(R.id.item_addre_name);
			TextView item_address_phone = (TextView) view
					.findViewById(R.id.item_address_phone);
			TextView item_address = (TextView) view
					.findViewById(R.id.item_address);
			TextView item_address_province = (TextView) view
					.findViewById(R.id.item_address_province);
			TextView item_address_tag = (TextView) view
					.findViewById(R.id.item_address_tag);;

			Address address = (Address) getItem(arg0);
			item_addre_name.setText(address.getContactName());
			item_address_phone.setText(address.getContactPhone());
			item_address_province.setText(address.getArea());
			item_address.setText(address.getAddress());
			// A default address gets the tag and a left position of 1; the others hide the tag and
			// use 13.
			if (address.isDefault()) {
				addresstemp = address;
				item_address.setLeft(1);
				item_address_tag.setVisibility(View.VISIBLE);
			} else {
				item_address.setLeft(13);
				item_address_tag.setVisibility(View.GONE);
			}
			return view;
		}

	}
	@Override
	public void onCompelete(String type, Object result) {
		mAbPullToRefreshView.onHeaderRefreshFinish();
		// The old list is cleared and then replaced by the parsed one; a null or empty parse
		// becomes a fresh empty list, shows the empty-state view and a toast.
		arrayList.clear();
		meber.setVisibility(View.GONE);
		arrayList = (ArrayList<Address>) Address
				.onParse((JSONArray) result);
		if (arrayList == null || arrayList.size() <= 0) {
			arrayList = new ArrayList<Address>();
			meber.setVisibility(View.VISIBLE);
			showToastMessage("请添加地址");
			LogUtil.log(TAG, "数据地址为空");
		}
		finish_progress();
		adapte.notifyDataSetChanged();
	}

	@Override
	public void onError(String type, String code, String message) {
		mAbPullToRefreshView.onHeaderRefreshFinish();
		finish_progress();
	}

	@Override
	public void onStart(String type) {
		start();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (resultCode== RESULT_OK) {  
	        switch (requestCode) {  
	            // A new address is appended at the end without refetching, and the empty-state
	            // view is hidden because the list now has an entry.
	            case 0: {     
		                Address mAddress = (Address) data.getSerializableExtra("address");
		                if (mAddress != null) {
		    				meber.setVisibility(View.GONE);
		    				arrayList.add(mAddress);
		                    adapte.notifyDataSetChanged();
		    			}
		                break;  
	                }  
	            default:{
	            			// The edit screen returns the updated address after a save and no
	            			// extra after a delete, so null here means the entry is removed.
	            			Address mAddress = (Address) data.getSerializableExtra("address");
	            			if (mAddress != null) {
	            				arrayList.set(index, mAddress);
	            				editAddress = mAddress;
	                			// Keeps a single default: when the saved address is now the
	                			// default, the previously drawn default is cleared before the list
	                			// is redrawn.
	                			if (editAddress.isDefault() && addresstemp!=null) {
									addresstemp.setDefault(false);
								}
	            			}
	            			else {
	            				// Removes the object that was sent to the edit screen.
	            				arrayList.remove(editAddress);
							}
	            		 	adapte.notifyDataSetChanged();
	            		 	break;
            		 	}
	        }  
	     super.onActivityResult(requestCode, resultCode, data);  
	    }  
	 
	 
	}  

}
