/*
 * Shows a modal list of devices as checkbox rows, keeping a single row selected, plus cancel and
 * confirm buttons; the back key and outside touches cannot close it. setDevices wraps each Device
 * in a MyDevice and preselects the first. notifyDataSetChanged sets the list to one row per
 * device, capped at 10, and refreshes the adapter. It uses listView and itemHeight, so it needs
 * the first onCreateView to have run. Row clicks move the selection by swapping the select flags
 * and selectedDevice; confirm passes the selected Device to listener.select, while cancel calls
 * listener.cancel and dismisses.
 */
package com.teltalio.payplugin.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltalio.device.Device;
import com.teltalio.payplugin.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceListView extends DialogFragment implements View.OnClickListener {

	private Context mContext;
	private RelativeLayout contentView;
	private Adapter mAdapter;
	private Button btnCancel, btnOk;
	private int maxItemSize = 10;
	private ListView listView;
	private int itemHeight;
	private MyDevice selectedDevice;
	private DeviceListViewListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Window setup runs on every call. Layout runs only on the first call; later calls return the same view.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		getDialog().setCanceledOnTouchOutside(false);
		setCancelable(false);
		if (contentView == null){
			init();
		} else if (contentView.getParent() != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		}
		return contentView;
	}

	private void init() {
		mContext = (Context) getActivity();
		contentView = new RelativeLayout(mContext);
		contentView.setBackgroundResource(R.drawable.plugin_bg_devices);

		DisplayMetrics dm = mContext.getApplicationContext().getResources().getDisplayMetrics();
		int SCREEN_WIDTH = dm.widthPixels;
		int h=0;

		int id=1;
		// Four fifths of the screen width; at 1080 px that is 864, giving rows of 108 px.
		int width =  SCREEN_WIDTH -  SCREEN_WIDTH/5;
		itemHeight=width /8;
 
		TextView tvTitle = new TextView(mContext);
		tvTitle.setText("请选择你的设备名称");
		tvTitle.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams tvTitleParam=new RelativeLayout.LayoutParams(width, itemHeight); 
		tvTitleParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tvTitleParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tvTitle.setLayoutParams(tvTitleParam);
		tvTitle.setId(id++);
		tvTitle.setTextColor(Color.BLACK);
		contentView.addView(tvTitle);
		h+=tvTitleParam.height;

		View view = new View(mContext);
		RelativeLayout.LayoutParams lineParam = new RelativeLayout.LayoutParams(width, 1);
		lineParam.addRule(RelativeLayout.BELOW, id - 1);
		view.setLayoutParams(lineParam);
		view.setBackgroundColor(Color.parseColor("#CDCDCD"));
		contentView.addView(view);
		h+=lineParam.height;
 

		listView = new ListView(mContext);
		// The list starts one row tall; notifyDataSetChanged later sets its height from the device
		// count.
		RelativeLayout.LayoutParams listViewParam = new RelativeLayout.LayoutParams(width, itemHeight);
		// The divider has no id, so the list is anchored below the title, the same as the divider.
		listViewParam.addRule(RelativeLayout.BELOW, id - 1);
 
		
		listView.setId(id++);
		mAdapter = new Adapter();
		listView.setAdapter(mAdapter); 
		listView.setLayoutParams(listViewParam);
		listView.setDividerHeight(1);
		listView.setDivider(new ColorDrawable(Color.parseColor("#CDCDCD")));
		contentView.addView(listView);
		h+=width/5;

		ViewGroup btns = getButtons(width, itemHeight);
		((RelativeLayout.LayoutParams) btns.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
		((RelativeLayout.LayoutParams) btns.getLayoutParams()).addRule(RelativeLayout.BELOW,id - 1);
		btns.setId(id++);
		contentView.addView(btns);
		h+=width/5;
	}

	/** 按钮组 */
	private ViewGroup getButtons(int w, int h) {
		// The button row is 8 px taller than a list row.
		h=h+8;
		LinearLayout lly = new LinearLayout(mContext);
		lly.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(w, h); 
		lly.setLayoutParams(param);

		// Two buttons of w/11*5 with a w/11 gap nearly fill the width under integer division; w =
		// 864 gives 390 + 78 + 390 = 858.
		int bw = w/11*5;
		btnCancel = new Button(mContext); 
		btnCancel.setGravity(Gravity.CENTER);
		btnCancel.setBackgroundResource(R.drawable.plugin_btn_ok);
		btnCancel.setText("取消");
		btnCancel.setTextColor(Color.WHITE);
		btnCancel.setTextSize(14);
		
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(bw, h);
		btnCancel.setLayoutParams(p);

		btnCancel.setPadding(0, 0, 0, 0);
		btnCancel.setOnClickListener(this);
		lly.addView(btnCancel);
		  
		btnOk = new Button(mContext);
		btnOk.setGravity(Gravity.CENTER);
		btnOk.setText("确定");
		btnOk.setTextColor(Color.WHITE);
		btnOk.setBackgroundResource(R.drawable.plugin_btn_ok);
		btnOk.setTextSize(14);
		btnOk.setEnabled(true);

		btnOk.setPadding(0, 0, 0, 0);

		LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(bw, h);
		p1.setMargins(w/11, 0, 0, 0);
		btnOk.setLayoutParams(p1); 
		btnOk.setOnClickListener(this);
		lly.addView(btnOk);

		return lly;
	}

	public void setListener(DeviceListViewListener listener) {
		this.listener = listener;
	}

	private List<MyDevice> devices = new ArrayList<MyDevice>();

	public void setDevices(List<Device> devices) {
		// A null or empty input leaves the list empty and keeps the earlier selectedDevice; a
		// non-empty one always preselects the first entry.
		this.devices.clear();
		if (devices != null && devices.size() > 0) {

			for (Device device : devices) {
				MyDevice d = new MyDevice();
				d.d = device;
				this.devices.add(d);
			}
			selectedDevice = this.devices.get(0);
			selectedDevice.select = true;

		}
	}

	public void notifyDataSetChanged() {

		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) listView.getLayoutParams();
		int height=p.height;
		// One row per device up to ten; 3 devices at 108 px gives 324, while 12 devices gives
		// 1080, and no devices gives 0.
		if (devices.size() < maxItemSize) {
			height = itemHeight * devices.size(); 
		}else{
			height = maxItemSize * itemHeight;
		}
		p.height=height;
		mAdapter.notifyDataSetChanged();
	}

	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return devices == null ? 0 : devices.size();
		}

		@Override
		public Object getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are CheckBoxes created once and recycled; each bind refreshes the checked
			// state, text and tag, so the click listener reads the row's current MyDevice.
			if (convertView == null) {

				convertView = new CheckBox(mContext);
				((CheckBox) convertView).setTextColor(Color.BLACK);
				((CheckBox) convertView).setTextSize(14);
				((CheckBox) convertView).setHeight(itemHeight); 
				((CheckBox) convertView).setOnClickListener(onItemClickListener);
			}

			MyDevice d = (MyDevice) getItem(position);
			((CheckBox) convertView).setChecked(d.select);
			((CheckBox) convertView).setText(d.d.name);
			((CheckBox) convertView).setTag(d);
			return convertView;
		}
	}

	/**
	 * Wraps a Device with the selection flag that the rows show.
	 */
	class MyDevice {
		Device d;
		boolean select = false;
	}

	private View.OnClickListener onItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CheckBox cb = (CheckBox) v;

			MyDevice d = (MyDevice) cb.getTag();
			// MyDevice does not override equals, so this is an identity check. A click has already
			// unchecked the box, and refreshing puts back select = true, so the selected row stays
			// checked.
			if (selectedDevice.equals(d)) {
				mAdapter.notifyDataSetChanged();
				return;
			}

			// Sets the new row's flag and clears the old one, so only one flag is true at a time.
			if (cb.isChecked() &&!selectedDevice.equals(d)) {
				d.select = !d.select;
				selectedDevice.select=selectedDevice.select?false:true;
		 
				selectedDevice = d;
				mAdapter.notifyDataSetChanged();
			}

		}
	};

	public interface DeviceListViewListener {
		public void select(Device device);

		public void cancel();
	}

	@Override
	public void onClick(View v) {
		if (v == btnCancel) {
			if (listener != null)
				listener.cancel();
			dismiss();
		} else {
			// The confirm branch reports the selection without dismissing the dialog, and does
			// nothing when no device is selected.
			if (listener != null && selectedDevice != null)
				listener.select(selectedDevice.d);
		}
	}

}
