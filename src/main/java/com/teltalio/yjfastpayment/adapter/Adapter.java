/*
 * Holds the context and the list that subclasses bind in getView, and answers count, item and id
 * lookups from them.
 */
package com.teltalio.yjfastpayment.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base adapter over a List whose size is cached each time a list is set.
 */
public abstract class Adapter extends BaseAdapter {

	protected Context mContext;
	private int size;
	private List<?> datas = null;

	public Adapter(Context context) {
		this.mContext = context;
		this.size = 0;
	}

	public Adapter(Context context, List<?> datas) {
		this(context);
		this.datas = datas;
		if (this.datas != null) {
			this.size = datas.size();
		}
	}

	public void setDatas(List<?> datas) {
		this.datas = datas;
		if (this.datas != null) {
			this.size = datas.size();
		}
	}

	@Override
	public int getCount() {
		// Returns the size cached by the constructor or setDatas, so items added to the list
		// afterwards are not counted until setDatas runs again.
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
