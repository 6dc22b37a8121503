package com.teltalio.p2p.login_register;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Picks a year and month (for a purchase date) and writes it as "yyyy-MM" into a TextView.
 */
public class DatePikerView {
	private static final String FORMAT = "yyyy-MM";

	/**
	 * Opens a date picker set to the date in the text (today when it does not parse); the picked
	 * month is written into textView.
	 */
	public static void datePikerForResult(Activity activity, final TextView textView, String date) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(getPase(date));
		} catch (ParseException e) {
			// Not a date yet: start from today.
		}
		DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar picked = Calendar.getInstance();
				picked.clear();
				picked.set(year, monthOfYear, 1);
				textView.setText(new SimpleDateFormat(FORMAT).format(picked.getTime()));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	/**
	 * Parses "yyyy-MM", e.g. "2014-05"; anything else throws ParseException.
	 */
	public static Date getPase(String date) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(FORMAT);
		format.setLenient(false);
		if (date == null) {
			throw new ParseException("null", 0);
		}
		return format.parse(date);
	}
}
