/*
 * Builds plain single-line TextView rows for a list of Item objects. Each row shows the item's
 * value and stores the Item itself as the view's tag, so one shared click listener can tell which
 * row was tapped.
 */
package com.teltalio.chinabankfastpayment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltalio.systemdefine.Item;

import java.util.List;

public class AccountTypeAdapter extends Adapter {

	private View.OnClickListener	listener;

	public AccountTypeAdapter(Context context) {
		super(context);
	}

	public AccountTypeAdapter(Context context, List<Object> datas) {
		super(context, datas);
	}
	
	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The listener is attached only here, when a row is first created, and recycled rows
			// keep whichever listener they got; setListener must be called before the list builds
			// its rows.
			convertView = new TextView(mContext);
			((TextView) convertView).setTextSize(16);
			((TextView) convertView).setTextColor(Color.parseColor("#e1e1e1"));
			((TextView) convertView).setSingleLine();
			((TextView) convertView).setOnClickListener(listener);

		}

		Item item = (Item) getItem(position);
		((TextView) convertView).setText(item.value);
		convertView.setTag(item);

		return convertView;
	}
}
