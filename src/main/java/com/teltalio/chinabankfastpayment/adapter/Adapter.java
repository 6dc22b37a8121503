/*
 * Base list adapter that holds a list of items and a row count cached from it; subclasses supply
 * getView and read rows through getItem.
 */
package com.teltalio.chinabankfastpayment.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class Adapter extends BaseAdapter{

	private int size;
	protected Context mContext;
	private List<?> datas = null;
	
	public Adapter(Context context) {
		mContext = context;
		size = 0;
	}
	public Adapter(Context context,List<?> datas) {
		this(context);
		this.datas=datas;
		if(this.datas!=null)size = this.datas.size();
	}
	
	public void setDatas(List<?> datas){
		this.datas = datas;
		if(this.datas!=null)size = this.datas.size();
	}
	
	@Override
	public int getCount() {
		// Returns the count taken when the list was last set, so items added to the list
		// afterwards stay hidden until setDatas is called again and the list is notified.
		return size;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
