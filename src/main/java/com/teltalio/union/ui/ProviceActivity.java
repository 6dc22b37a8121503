/*
 * Lets the user pick a province and then a city, and hands both back to the calling screen.
 * initView starts a background task that loads the province list into pcs, and only when that task
 * finishes does an adapter over pcs fill the ListView. Tapping a row stores that province in
 * selectProvince and opens CityActivity with the province's cities. When CityActivity returns
 * RESULT_OK with a city, the stored province and the city are returned as the extras "province"
 * and "city", and the screen closes.
 */
package com.teltalio.union.ui;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalio.bean.CustomerAsyncTask;
import com.teltalio.model.City;
import com.teltalio.model.Province;
import com.teltalio.union.yt.R;
import com.teltalio.util.LoadAssetUtil;

import java.io.Serializable;
import java.util.List;

public class ProviceActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private ListView list;
	/**
	 * Filled off the main thread by doInBack. The adapter is only created in onPosExcute, after
	 * that, so getCount never runs before this is set.
	 */
	private List<Object> pcs;
	private Province selectProvince;
	private City selectCity; 

	@Override
	protected int getLayoutId() {
		return R.layout.bank;
	}

	@Override
	protected void initView() {
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(this);
		setTitle("选择地区");
		getDatas();
	}
	
	private void getDatas(){
        new CustomerAsyncTask(this){
        	@Override
        	public void onPrepare() {
        		setMessage("正在查询数据...");
        		super.onPrepare();
        	}
        	
			@Override
			public void doInBack() {
				pcs=LoadAssetUtil.loadPC(ProviceActivity.this);
			}
			
			@Override
			public void onPosExcute() {
				super.onPosExcute();
		        Adapter adapter = new Adapter();
		        list.setAdapter(adapter);
			}
		}.excute();
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pcs.size();
		}

		@Override
		public Object getItem(int position) {
			return pcs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new TextView(ProviceActivity.this);
				((TextView) convertView).setTextColor(Color.BLACK);
				((TextView) convertView).setBackgroundColor(Color.WHITE);
				((TextView) convertView).setPadding(20, 20, 20, 20);
				((TextView) convertView).setTextSize(17);
				((TextView)convertView).getPaint().setFakeBoldText(true);
			}
			// Each row's tag holds its Province, which onItemClick reads back from the tapped view
			// instead of looking the position up in pcs.
			Province mProvince = (Province)getItem(position);
			((TextView) convertView).setText(mProvince.getName());
			((TextView) convertView).setTag(mProvince);
			return convertView;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectProvince = (Province) view.getTag();
		Intent intent = new Intent(this,CityActivity.class);
		intent.putExtra("cities", (Serializable)selectProvince.getCities());
		startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code, such as the user backing out of the city list, leaves this screen
		// open for another pick.
		if (resultCode==RESULT_OK) {
			selectCity = (City)data.getSerializableExtra("city");
			Intent intent = new Intent();
			intent.putExtra("province", selectProvince);
			intent.putExtra("city", selectCity);
			setResult(RESULT_OK,intent);
			doBack();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

}
