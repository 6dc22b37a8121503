/*
 * Lets the user pick a region from a list of City objects passed in the "cities" extra, each shown
 * as a bold black text row. Tapping a row returns that City in the "city" extra with RESULT_OK and
 * closes the screen.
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

import com.teltalio.model.City;
import com.teltalio.union.yt.R;

import java.util.List;

public class CityActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private ListView list;
	private List<Object> cities;
	
	@Override
	protected int getLayoutId() {
		return R.layout.bank;
	}

	@Override
	protected void initView() {
		cities = (List<Object>)getIntent().getSerializableExtra("cities");
		
		list = (ListView)findViewById(R.id.list);
		setTitle("选择地区");
		
		list.setOnItemClickListener(this);
		// A null or empty list sets no adapter, so the list stays blank.
		if(cities != null && cities.size() > 0){
			Adapter adapter = new Adapter();
			list.setAdapter(adapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each row's City is stored as the row's tag in getView, so it is read back from the
		// tapped view.
		City mCity = (City)view.getTag();
		Intent intent = new Intent();
		intent.putExtra("city", mCity);
		setResult(RESULT_OK, intent);
		doBack();
	}
	
	private class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int arg0) {
			return cities.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// The row is styled only when it is created. Recycled rows keep that style and only
			// get new text and a new tag.
			if(view==null){
				view =  new TextView(CityActivity.this);
				((TextView)view).setTextColor(Color.BLACK);
				((TextView)view).setBackgroundColor(Color.WHITE);
				((TextView)view).setPadding(20, 20, 20, 20);
				((TextView)view).setTextSize(17f);
				((TextView)view).getPaint().setFakeBoldText(true);
			}
			
			City mCity = (City)getItem(position);
			((TextView)view).setText(mCity.getName());
			((TextView)view).setTag(mCity);
			return view; 
		}
		
	}
	

}
