/*
 * Lets the user pick a province and then one of its cities, from data loaded in the background by
 * LoadAssetUtil.loadPC. Both adapters read the activity's pcs and cities fields directly. Because
 * of that, selectProvince only swaps cities, records the index and notifies both adapters. After
 * loading, the province matching the saved location is preselected, or the first one if none
 * matches. Tapping a city stores it through UnionApplication and returns it to the caller.
 */
package com.teltalio.union.ui;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalio.bean.CustomerAsyncTask;
import com.teltalio.model.City;
import com.teltalio.model.Province;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.enity.LocationAdrress;
import com.teltalio.union.yt.R;
import com.teltalio.util.LoadAssetUtil;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市：左边省份，右边该省的城市；选中城市后保存为当前位置并返回("province"、"city")
 */
public class LocationActivity extends BaseActivity {
	private ListView proviceList;
	private ListView cityList;
	private TextView tvCurrent;
	/**
	 * Loaded Province objects; replaced as a whole by the loaded list and never edited in place.
	 */
	private List<Object> pcs = new ArrayList<Object>();
	/**
	 * Cities of the selected province; an empty list when that province has none, so CityAdapter
	 * never reads null.
	 */
	private List<Object> cities = new ArrayList<Object>();
	/**
	 * Index into pcs of the highlighted province; onCitySelected reads it to pair the chosen city
	 * with its province.
	 */
	private int selectProvince = 0;
	private ProviceAdapter proviceAdapter;
	private CityAdapter cityAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.location;
	}

	@Override
	protected void initView() {
		setTitle("选择城市");
		tvCurrent = (TextView) findViewById(R.id.location_current);
		LocationAdrress current = UnionApplication.onGetLocationAdrress();
		if (StringUtil.isEmpty(current.getCity())) {
			tvCurrent.setText("当前城市：未知");
		} else {
			tvCurrent.setText("当前城市：" + current.getCity());
		}
		proviceList = (ListView) findViewById(R.id.location_provice_list);
		cityList = (ListView) findViewById(R.id.location_city_list);
		proviceAdapter = new ProviceAdapter();
		cityAdapter = new CityAdapter();
		proviceList.setAdapter(proviceAdapter);
		cityList.setAdapter(cityAdapter);
		proviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectProvince(position);
			}
		});
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes cities, which holds the selected province's City objects.
				onCitySelected((City) cities.get(position));
			}
		});
		getDatas();
	}

	private void getDatas() {
		new CustomerAsyncTask(this) {
			List<Object> temp;

			@Override
			public void onPrepare() {
				setMessage("正在查询数据...");
				super.onPrepare();
			}

			@Override
			public void doInBack() {
				temp = LoadAssetUtil.loadPC(LocationActivity.this);
			}

			@Override
			public void onPosExcute() {
				super.onPosExcute();
				// On null or empty data the lists keep their previous contents and only a message
				// is shown.
				if (temp == null || temp.size() == 0) {
					showToastMessage("没有可选的城市");
					return;
				}
				pcs = temp;
				// 默认选中当前所在省份
				int index = 0;
				String provice = UnionApplication.onGetLocationAdrress().getProvice();
				for (int i = 0; i < pcs.size(); i++) {
					if (((Province) pcs.get(i)).getName().equals(provice)) {
						index = i;
						break;
					}
				}
				proviceAdapter.notifyDataSetChanged();
				selectProvince(index);
				// Scrolls the province list so the preselected row is visible.
				proviceList.setSelection(index);
			}
		}.excute();
	}

	private void selectProvince(int position) {
		selectProvince = position;
		Province p = (Province) pcs.get(position);
		// A province with null cities gets an empty list, so the city list clears instead of
		// keeping the previous province's cities.
		cities = p.getCities() == null ? new ArrayList<Object>() : p.getCities();
		// The province adapter is notified too, so the highlight moves to the new row.
		proviceAdapter.notifyDataSetChanged();
		cityAdapter.notifyDataSetChanged();
	}

	private void onCitySelected(City city) {
		Province province = (Province) pcs.get(selectProvince);
		// The choice is stored in UnionApplication as well as returned in the result Intent.
		UnionApplication.onSaveLocationAdrress(province.getName(), city.getName());
		Intent intent = new Intent();
		intent.putExtra("province", province.getName());
		intent.putExtra("city", city.getName());
		setResult(RESULT_OK, intent);
		finish();
	}

	private class ProviceAdapter extends BaseAdapter {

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
				convertView = LayoutInflater.from(LocationActivity.this).inflate(R.layout.location_listitem_provice, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.location_provice_name);
			tv.setText(((Province) getItem(position)).getName());
			// Both branches set background and text colour because rows are recycled; otherwise a
			// reused view could keep another province's highlight.
			if (position == selectProvince) {
				tv.setBackgroundColor(Color.WHITE);
				tv.setTextColor(getResources().getColor(R.color.theme_color));
			} else {
				tv.setBackgroundColor(Color.TRANSPARENT);
				tv.setTextColor(Color.DKGRAY);
			}
			return convertView;
		}
	}

	private class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(LocationActivity.this).inflate(R.layout.location_listitem_city, null);
			}
			((TextView) convertView.findViewById(R.id.location_city_name)).setText(((City) getItem(position)).getName());
			return convertView;
		}
	}
}
