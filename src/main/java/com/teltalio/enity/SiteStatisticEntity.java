/*
 * Holds site-wide lending statistics as twelve strings, a money value and a count for each of six
 * periods: today, yesterday, month, last month, year and history.
 */
package com.teltalio.enity;

import org.json.JSONObject;

/**
 * Site-wide lending statistics: money and count per period.
 */
public class SiteStatisticEntity {

	private String todayMoney;
	private String todayCount;
	private String yesterdayMoney;
	private String yesterdayCount;
	private String monthMoney;
	private String monthCount;
	private String lastMonthMoney;
	private String lastMonthCount;
	private String yearMoney;
	private String yearCount;
	private String historyMoney;
	private String historyCount;

	/**
	 * Missing keys become "".
	 */
	public static SiteStatisticEntity onParseResponse(JSONObject json) {
		SiteStatisticEntity enity = new SiteStatisticEntity();
		// A null object leaves all twelve fields null; a present one sets each, with "" for any
		// missing key.
		if (json != null) {
			// Keys pair as the period name plus Money and the period name plus Count, so
			// "TodayMoney" and "TodayCount" go together; adding a period takes two fields and two
			// reads here.
			enity.todayMoney = json.optString("TodayMoney");
			enity.todayCount = json.optString("TodayCount");
			enity.yesterdayMoney = json.optString("YesterdayMoney");
			enity.yesterdayCount = json.optString("YesterdayCount");
			enity.monthMoney = json.optString("MonthMoney");
			enity.monthCount = json.optString("MonthCount");
			enity.lastMonthMoney = json.optString("LastMonthMoney");
			enity.lastMonthCount = json.optString("LastMonthCount");
			enity.yearMoney = json.optString("YearMoney");
			enity.yearCount = json.optString("YearCount");
			enity.historyMoney = json.optString("HistoryMoney");
			enity.historyCount = json.optString("HistoryCount");
		}
		return enity;
	}

	/**
	 * Values stay exactly as the server sent them, with no number parsing, so a view can show them
	 * unchanged.
	 */
	public String getTodayMoney() {
		return todayMoney;
	}

	public String getTodayCount() {
		return todayCount;
	}

	public String getYesterdayMoney() {
		return yesterdayMoney;
	}

	public String getYesterdayCount() {
		return yesterdayCount;
	}

	public String getMonthMoney() {
		return monthMoney;
	}

	public String getMonthCount() {
		return monthCount;
	}

	public String getLastMonthMoney() {
		return lastMonthMoney;
	}

	public String getLastMonthCount() {
		return lastMonthCount;
	}

	public String getYearMoney() {
		return yearMoney;
	}

	public String getYearCount() {
		return yearCount;
	}

	public String getHistoryMoney() {
		return historyMoney;
	}

	public String getHistoryCount() {
		return historyCount;
	}
}
