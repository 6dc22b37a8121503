/*
 * Caches a user's orders in SQLite: each row is one Order tagged with the userId it belongs to,
 * and every column is text. insertOrder writes a batch in one transaction, getMaxOrderId returns
 * the row with the greatest OrderTime, getOrders filters by an OrderID bound, an optional calendar
 * month and a row limit, and clean removes one user's rows. Reads map rows back through
 * cursorToModle, which does not copy userId into the Order. Each method takes its database from
 * DBManager and closes it before returning.
 */
package com.teltalio.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.teltalio.db.DBManager;
import com.teltalio.model.Order;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Title：我的订单存储表类
 */
public class Orders implements BaseColumns {

	/**
	 * Formats a month's first and last day as yyyyMMdd; getOrders appends time digits so the
	 * bounds compare as text against OrderTime.
	 */
	private final static SimpleDateFormat orderTimeFormat = new SimpleDateFormat("yyyyMMdd");

	/**
	 * 表名
	 */
	private static final String TABLE_NAME = "orders";
	/**
	 * 主键id
	 */
	private static final String DB_FIELD_ID = "_id";
	/**
	 * 用户id
	 */
	private static final String DB_FIELD_USERID = "userId";
	/**
	 * 订单编号
	 */
	private static final String DB_FIELD_ORDERID = "OrderID";
	/**
	 * 缴费金额
	 */
	private static final String DB_FIELD_MONEY = "Money";
	/**
	 * 费用
	 */
	private static final String DB_FIELD_FEE = "Fee";
	/**
	 * 订单时间
	 */
	private static final String DB_FIELD_ORDERTIME = "OrderTime";
	/**
	 * 订单名称
	 */
	private static final String DB_FIELD_ORDERNAME = "OrderName";
	/**
	 * 状态
	 */
	private static final String DB_FIELD_CODESTR = "CodeStr";
	/**
	 * 订单状态
	 */
	private static final String DB_FIELD_STATESTR = "StateStr";
	/**
	 * 订单状态
	 */
	private static final String DB_FIELD_STATE = "State";
	/**
	 * 缴费状态
	 */
	private static final String DB_FIELD_CODE = "Code";

	/**
	 * Only _id is a key, so inserting an order that is already stored adds a second row with the
	 * same OrderID.
	 */
	private static final String CREATE_TABLE = "create table " + TABLE_NAME + " ( " + DB_FIELD_ID
			+ " integer primary key, " + DB_FIELD_USERID + " text, " + DB_FIELD_ORDERID + " text, "
			+ DB_FIELD_MONEY + " text, " + DB_FIELD_FEE + " text, " + DB_FIELD_ORDERTIME + " text, "
			+ DB_FIELD_ORDERNAME + " text, " + DB_FIELD_CODESTR + " text, " + DB_FIELD_STATESTR
			+ " text, " + DB_FIELD_STATE + " text, " + DB_FIELD_CODE + " text ) ;";

	public static void creat(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	public static void drop(SQLiteDatabase db) {
		String dropSql = "DROP TABLE IF EXISTS ";
		db.execSQL(dropSql + TABLE_NAME);
	}

	/**
	 * 转为contentValue
	 */
	private static ContentValues getContentValue(String userId, Order order) {
		// userId comes from the caller, not the Order, and it is the column every query and clean
		// filters on.
		ContentValues keyPair = new ContentValues();
		keyPair.put(DB_FIELD_USERID, userId);
		keyPair.put(DB_FIELD_ORDERID, order.getOrderID());
		keyPair.put(DB_FIELD_MONEY, order.getMoney());
		keyPair.put(DB_FIELD_FEE, order.getFee());
		keyPair.put(DB_FIELD_ORDERTIME, order.getOrderTime());
		keyPair.put(DB_FIELD_ORDERNAME, order.getOrderName());
		keyPair.put(DB_FIELD_STATE, order.getState());
		keyPair.put(DB_FIELD_CODE, order.getCode());
		keyPair.put(DB_FIELD_CODESTR, order.getCodeStr());
		keyPair.put(DB_FIELD_STATESTR, order.getStateStr());
		return keyPair;
	}

	/**
	 * 批量插入方法
	 * 
	 * @param userId
	 * @param orders
	 * @param dm
	 */
	public static void insertOrder(String userId, List<Order> orders, DBManager dm) {
		SQLiteDatabase db = dm.getDb(true);
		db.beginTransaction();
		// The whole batch commits as one transaction; an empty list commits an empty one.
		for (Order order : orders) {
			ContentValues values = Orders.getContentValue(userId, order);
			// result is the new row id, or -1 when the row was not written; it is only logged.
			long result = db.insertWithOnConflict(TABLE_NAME, null, values,
					SQLiteDatabase.CONFLICT_IGNORE);
			log("insertOrder result:" + result);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	/**
	 * 获取最新的一條訂單信息
	 * 
	 * @param UserAccount
	 * @param dm
	 * @return
	 */
	public static Order getMaxOrderId(String UserAccount, DBManager dm) {
		SQLiteDatabase db = null;
		Cursor cur = null;
		Order order = null;
		try {
			db = dm.getDb(false);
			String s = " Where " + DB_FIELD_USERID + " = ?";
			// OrderTime is text, so DESC sorts by string and picks the newest order only when all
			// times share one fixed-width digit format; a user with no rows gives null.
			cur = db.rawQuery("select * from " + TABLE_NAME + s + " Order By "
					+ DB_FIELD_ORDERTIME + " DESC " + " Limit " + 1,
					new String[] { String.valueOf(UserAccount) });
			// order by desc  ----- 根据订单时间倒序 //limit 返回条数
			if (cur.moveToFirst()) {
				order = cursorToModle(cur);
			}
			return order;
		} catch (Exception e) {
			log(e.getMessage());
			return order;
		} finally {
			cur.close();
			db.close();
		}
	}

	/**
	 * 获取符合条件的前count条订单
	 * 
	 * @param UserAccount
	 * @param minID
	 * @param maxID
	 * @param date
	 * @param count
	 * @param dm
	 * @return
	 */
	public static List<Order> getOrders(String UserAccount, String minID, String maxID, Date date,
			int count, DBManager dm) {
		SQLiteDatabase db = null;
		Cursor cur = null;
		List<Order> orders;
		try {
			db = dm.getDb(false);
			StringBuilder sb = new StringBuilder();
			List<String> args = new ArrayList<String>();
			sb.append("select * from " + TABLE_NAME);
			sb.append(" Where " + DB_FIELD_USERID + " = ?");
			args.add(String.valueOf(UserAccount));
			// Only one bound applies, and minID wins when both are given. OrderID is text, so the
			// comparison is by string: with minID "100", OrderID "99" passes because "99" sorts
			// after "100".
			if (!StringUtil.isEmpty(minID)) {
				sb.append(" and " + DB_FIELD_ORDERID + " > ?");
				args.add(minID);
			} else if (!StringUtil.isEmpty(maxID)) {
				sb.append(" and " + DB_FIELD_ORDERID + " < ?");
				args.add(maxID);
			}
			if (date != null) {
				Calendar c = Calendar.getInstance();
				c.setTime(date);
				// Moves the calendar to day 1 of the date's month (getYear counts from 1900);
				// adding a month and subtracting a day lands on that month's last day, so a 30-day
				// month gives yyyyMM01000000 to yyyyMM30235959, both ends inclusive under between.
				c.set(date.getYear() + 1900, date.getMonth(), 1);
				String fristDay = orderTimeFormat.format(c.getTime()) + "000000";
				c.add(Calendar.MONTH, 1);
				c.add(Calendar.DATE, -1);
				String lastDay = orderTimeFormat.format(c.getTime()) + "235959";
				sb.append(" and " + DB_FIELD_ORDERTIME + " between '" + fristDay + "' and '"
						+  lastDay + "'");
			}
			// No Order By precedes the limit, so which count rows come back is left to SQLite;
			// count 0 returns none, and a negative count means no limit.
			sb.append(" Limit " + String.valueOf(count));
			cur = db.rawQuery(sb.toString(), args.toArray(new String[args.size()]));
			// An empty list means nothing matched; null comes back when any step throws.
			orders = new ArrayList<Order>(cur.getCount());
			if (cur != null && cur.moveToFirst()) {
				do {
					Order o = cursorToModle(cur);
					orders.add(o);
				} while (cur.moveToNext());
			}
			return orders;
		} catch (Exception e) {
			log(e.getMessage());
			return null;
		} finally {
			cur.close();
			db.close();
		}
	}

	/**
	 * 转换模型
	 * 
	 * @param cur
	 * @return
	 */
	private static Order cursorToModle(Cursor cur) {
		Order order = new Order();
		// getColumnIndexOrThrow throws IllegalArgumentException for a missing column, which the
		// calling query's catch turns into a null result.
		order.setOrderID(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_ORDERID)));
		order.setMoney(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_MONEY)));
		order.setFee(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_FEE)));
		order.setOrderTime(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_ORDERTIME)));
		order.setOrderName(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_ORDERNAME)));
		order.setState(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_STATE)));
		order.setCode(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_CODE)));
		order.setCodeStr(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_CODESTR)));
		order.setStateStr(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_STATESTR)));
		return order;
	}

	/**
	 * 清空表
	 * 
	 * @param userId
	 * @param dm
	 */
	public static void clean(String userId, DBManager dm) {
		// Removes only this user's rows; other users' cached orders stay.
		SQLiteDatabase db = dm.getDb(true);
		String sql = "delete from " + TABLE_NAME;
		sql += " Where " + DB_FIELD_USERID + " = ?";
		db.execSQL(sql, new Object[] { String.valueOf(userId) });
		db.close();
	}

	private static void log(String msg) {
		LogUtil.log(Orders.class.getSimpleName(), msg);
	}
}
