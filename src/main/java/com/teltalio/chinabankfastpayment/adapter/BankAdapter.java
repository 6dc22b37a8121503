/*
 * Shows Bank objects as inflated rows with a name label and a check box that reflects each bank's
 * selected flag, and tags every row with its Bank so click handlers can read it back.
 */
package com.teltalio.chinabankfastpayment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teltalio.chinabankfastpayment.R;
import com.teltalio.model.fastpayment.Bank;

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
			// The inflater is created when the first row is built and reused for every later row.
			if (inflater == null)
				inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.chinabank_banks_item, null);
		}

		// Rows are recycled, so the text and the check state are set on every call, not only when
		// the view is new; otherwise a reused row would show another bank's state.
		TextView name = (TextView) convertView.findViewById(R.id.name);
		CheckBox selected = (CheckBox) convertView.findViewById(R.id.selected);

		Bank bank = (Bank) getItem(position);
		convertView.setTag(bank);
		name.setText(bank.getName());
		selected.setChecked(bank.selected);

		return convertView;
	}
}
