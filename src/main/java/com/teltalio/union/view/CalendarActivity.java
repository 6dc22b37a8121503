/*
 * Date picker screen built on CalendarView. The left and right buttons move the calendar one month
 * and show the label the view returns in the header. Tapping a day returns that Date as the "date"
 * extra with RESULT_OK and closes the screen.
 */
package com.teltalio.union.view;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.teltalio.union.ui.BaseActivity;
import com.teltalio.union.yt.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarActivity extends BaseActivity implements
		CalendarView.OnItemClickListener {
	private CalendarView mCalendarView;
	public static final int RequestCode = 1;
	private TextView calendarCenter = null;
	/**
	 * Formats only the first header, for the current month; after that the header shows the
	 * strings CalendarView returns.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月");

	@Override
	protected int getLayoutId() {
		return R.layout.calendar;
	}

	@Override
	protected void initView() {
		setTitle("选择日期");
		mCalendarView = (CalendarView) findViewById(R.id.calendar);
		mCalendarView.setOnItemClickListener(this);
		calendarCenter = (TextView) findViewById(R.id.calendarCenter);
		Date nowDate = new Date();
		calendarCenter.setText(df.format(nowDate));
		findViewById(R.id.calendarLeft).setOnClickListener(this);
		findViewById(R.id.calendarRight).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own clicks first, and then the month buttons are matched by
		// id.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.calendarLeft:
			String leftYearAndmonth = mCalendarView.clickLeftMonth();
			calendarCenter.setText(leftYearAndmonth);
			break;

		case R.id.calendarRight:
			String rightYearAndmonth = mCalendarView.clickRightMonth();
			calendarCenter.setText(rightYearAndmonth);
			break;
		default:
			break;
		}

	}

	@Override
	public void OnItemClick(Date date) {
		Intent intent = new Intent();
		// Date is Serializable, so it travels through the Serializable overload of putExtra.
		intent.putExtra("date", date);
		setResult(RESULT_OK, intent);
		finish();
	}
}
