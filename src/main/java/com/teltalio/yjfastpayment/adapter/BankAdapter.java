/*
 * Shows each Bank as a row with its name and a checkbox mirroring bank.selected; the row is tagged
 * with the Bank for click handling.
 */
package com.teltalio.yjfastpayment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teltalio.model.fastpayment.Bank;
import com.teltalio.yjfastpayment.R;

import java.util.List;

public class BankAdapter extends Adapter {

	private LayoutInflater inflater;

	public BankAdapter(Context context) {
		super(context);
	}

	public BankAdapter(Context context, List<?> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			// The inflater is created once, on first need, and reused for later rows.
			if (inflater == null) {
				inflater = LayoutInflater.from(mContext);
			}

			convertView = inflater.inflate(R.layout.yj_banks_item, null);
		}
		// Lookups and binding run on every call because a recycled row still shows the previous
		// bank.
		TextView name = (TextView) convertView.findViewById(R.id.name);
		CheckBox selected = (CheckBox) convertView.findViewById(R.id.selected);
		Bank bank = (Bank) getItem(position);
		convertView.setTag(bank);
		name.setText(bank.getName());
		selected.setChecked(bank.selected);

		return convertView;
	}

}
