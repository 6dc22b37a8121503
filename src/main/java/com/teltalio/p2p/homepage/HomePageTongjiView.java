/*
 * Shows six pairs of site statistics (today, yesterday, this month, last month, year, history),
 * each as a money text and a count text, in a layout inflated into this LinearLayout. Both
 * constructors inflate and look up the text views, and initView then copies values from a
 * SiteStatisticEntity into them, with every money value first shortened by formateMoney.
 */
package com.teltalio.p2p.homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltalio.enity.SiteStatisticEntity;
import com.teltalio.p2p.R;
import com.teltalio.util.FormatString;
import com.teltalio.util.LogUtil;

public class HomePageTongjiView extends LinearLayout {
	
	Context context;
	private TextView todayYuan;
	private TextView todayNum;
	
	private TextView yesterdayYuan;
	private TextView yesterdayNum;
	
	private TextView thisMonthYuan;
	private TextView thisMonthNum;
	
	private TextView lastMonthYuan;
	private TextView lastMonthNum;
	
	private TextView yearYuan;
	private TextView yearNum;
	
	private TextView historYuan;
	private TextView historyNum;
	
	
	private SiteStatisticEntity entity;
	
	private final String TAG = "HomePageTongjiView";

	public HomePageTongjiView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public HomePageTongjiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	/**
	 * Inflates the layout with this view as root and caches the twelve text views; it runs from
	 * the constructors, and the fields stay null until it has run.
	 */
	private void init() {
		View view = inflate(context, R.layout.home_page_tongji,this);
		todayYuan = (TextView)view.findViewById(R.id.tongji_today_yuan);
		todayNum = (TextView)view.findViewById(R.id.tongji_today_num);
		
		yesterdayYuan = (TextView)view.findViewById(R.id.tongji_yesterday_yuan);
		yesterdayNum = (TextView)view.findViewById(R.id.tongji_yesterday_num);
		
		thisMonthYuan = (TextView)view.findViewById(R.id.tongji_this_month_yuan);
		thisMonthNum = (TextView)view.findViewById(R.id.tongji_this_month_num);
		
		lastMonthYuan = (TextView)view.findViewById(R.id.tongji_last_month_yuan);
		lastMonthNum = (TextView)view.findViewById(R.id.tongji_last_month_num);
		
		yearYuan = (TextView)view.findViewById(R.id.tongji_year_yuan);
		yearNum = (TextView)view.findViewById(R.id.tongji_year_num);
		
		historYuan = (TextView)view.findViewById(R.id.tongji_history_yuan);
		historyNum = (TextView)view.findViewById(R.id.tongji_history_num);
	}
	
	/**
	 * A null entity is logged and skipped, so the texts from the previous call, or the layout
	 * defaults, stay on screen.
	 */
	public void initView(SiteStatisticEntity entity) {
		if(entity == null) {
			LogUtil.log(TAG,"entity==null");
			return;
		}
		this.todayYuan.setText(formateMoney(entity.getTodayMoney()));
		this.todayNum.setText(entity.getTodayCount());
		
		this.yesterdayYuan.setText(formateMoney(entity.getYesterdayMoney()));
		this.yesterdayNum.setText(entity.getYesterdayCount());
		
		this.thisMonthYuan.setText(formateMoney(entity.getMonthMoney()));
		this.thisMonthNum.setText(entity.getMonthCount());
		
		this.lastMonthYuan.setText(formateMoney(entity.getLastMonthMoney()));
		this.lastMonthNum.setText(entity.getLastMonthCount());
		
		this.yearYuan.setText(formateMoney(entity.getYearMoney()));
		this.yearNum.setText(entity.getYearCount());
		
		this.historYuan.setText(formateMoney(entity.getHistoryMoney()));
		this.historyNum.setText(entity.getHistoryCount());
	}
	
	/**
	 * Parses the string as a double and picks a form by size, with both thresholds strict: at most
	 * 100000 stays in plain units, above that becomes a count of 万, and above 100000000 a count of
	 * 千万.
	 */
	private String formateMoney(String oldMoney) {
		try {
			Double money = Double.valueOf(oldMoney);
			if(money>100000) {
				if(money>100000000){
					// Example: 250000000 / 10000000 = 25, so FormatString gets 25 and 千万 is
					// appended; 250000 takes the else branch instead and becomes 25 with 万.
					money = money/10000000;
					oldMoney = FormatString.formatStringToTwoDecimal(money)+"千万";
				}else {
					money = money/10000;
					oldMoney = FormatString.formatStringToTwoDecimal(money)+"万";
				}
			}else {
				oldMoney = FormatString.formatStringToTwoDecimalStatic(oldMoney);
			}
		} catch (Exception e) {
			// A null or non-numeric string, or a failure inside FormatString, returns the input
			// unchanged, because oldMoney is only reassigned as the last step of each branch.
			return oldMoney;
		}
		

		return oldMoney;
	}

}
