/*
 * Dialog for picking a year and month. The layout is built in code: a title, a year picker (2000
 * to 2099), a month picker (1 to 12) and cancel and OK buttons. The pickers start from date, which
 * setDate can change before or after the view exists. OK reports midnight on the first day of the
 * chosen month, and cancel reports cancel. With a listener set, the dialog does not dismiss
 * itself, so the listener must close it.
 */
package com.teltalio.union.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * 选择年月，ok回调所选月份1日的日期
 */
public class SelectYearAndMonthDialog extends DialogFragment implements View.OnClickListener {
	private SelectYearAndMonthDialogListener listener;
	private Date date = new Date();
	private NumberPicker yearPicker;
	private NumberPicker monthPicker;
	private Button btnOk;
	private Button btnCancel;

	public void setListener(SelectYearAndMonthDialogListener listener) {
		this.listener = listener;
	}

	public void setDate(Date date) {
		if (date != null) {
			this.date = date;
		}
		// Before onCreateView the pickers do not exist, so the date is only stored and applied
		// later by putDate.
		if (yearPicker != null) {
			putDate();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getDialog() != null) {
			// The no-title feature must be requested before the dialog gets its content, which is
			// why it comes first here.
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);

		TextView title = new TextView(getActivity());
		title.setText("选择月份");
		title.setTextSize(17);
		title.setTextColor(Color.BLACK);
		title.setGravity(Gravity.CENTER);
		root.addView(title);

		LinearLayout pickers = new LinearLayout(getActivity());
		pickers.setOrientation(LinearLayout.HORIZONTAL);
		pickers.setGravity(Gravity.CENTER);
		yearPicker = new NumberPicker(getActivity());
		yearPicker.setMinValue(2000);
		yearPicker.setMaxValue(2099);
		monthPicker = new NumberPicker(getActivity());
		monthPicker.setMinValue(1);
		monthPicker.setMaxValue(12);
		pickers.addView(yearPicker);
		TextView y = new TextView(getActivity());
		y.setText("年");
		pickers.addView(y);
		pickers.addView(monthPicker);
		TextView m = new TextView(getActivity());
		m.setText("月");
		pickers.addView(m);
		root.addView(pickers);

		LinearLayout buttons = new LinearLayout(getActivity());
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		btnCancel = new Button(getActivity());
		btnCancel.setText("取消");
		btnCancel.setOnClickListener(this);
		btnOk = new Button(getActivity());
		btnOk.setText("确定");
		btnOk.setOnClickListener(this);
		buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(btnOk, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);

		putDate();
		return root;
	}

	private void putDate() {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		yearPicker.setValue(c.get(Calendar.YEAR));
		// Calendar months start at 0, so March (MONTH 2) shows as 3 on the picker.
		monthPicker.setValue(c.get(Calendar.MONTH) + 1);
	}

	@Override
	public void onClick(View v) {
		// Without a listener, either button just closes the dialog.
		if (listener == null) {
			dismiss();
			return;
		}
		if (v == btnOk) {
			Calendar c = Calendar.getInstance();
			// Clearing first zeroes the time fields, so 2024 and month 3 give 1 March
			// 00:00:00.000.
			c.clear();
			c.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
			listener.ok(c.getTime());
		} else {
			listener.cancel();
		}
	}

	public interface SelectYearAndMonthDialogListener {
		public void ok(Date date);

		public void cancel();
	}
}
