/*
 * Caches coupon lists in an SQLite table keyed by user account, province and city, with every
 * coupon field stored as text. insertCoupons writes a batch in one transaction, getCoupons reads
 * back the rows that match all three keys, and clean deletes the rows that match whichever keys
 * are given. Each method opens its database from DBManager, with true for writes and false for
 * reads, and closes it before returning.
 */
package com.teltalio.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.teltalio.db.DBManager;
import com.teltalio.model.Coupon;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class Coupons implements BaseColumns {

	public final static String TABLE_NAME = "coupons";
	private final static String DB_FIELD_ID = "_id";
	private final static String DB_FIELD_USERACCOUNT = "userAccount";
	private final static String DB_FIELD_PROVINCE = "Province";
	private final static String DB_FIELD_CITY = "City";
	private final static String DB_FIELD_CODE = "Code";
	public final static String DB_FIELD_COUPONID = "CouponID";
	private final static String DB_FIELD_COUPONNAME = "CouponName";
	private final static String DB_FIELD_CUSTOMERID = "CustomerID";
	private final static String DB_FIELD_CUSTOMERNAME = "CustomerName";
	private final static String DB_FIELD_DISTANCE = "Distance";
	private final static String DB_FIELD_ENTRYTIME = "EntryTime";
	private final static String DB_FIELD_FACEMONEY = "FaceMoney";
	private final static String DB_FIELD_PRICE = "Price";
	private final static String DB_FIELD_RELEASETIME = "ReleaseTime";
	private final static String DB_FIELD_STATUS = "Status";
	private final static String DB_FIELD_CUSTOMERLOGO = "CustomerLogo";
	/**
	 * _id is an integer primary key filled in by SQLite; no other column carries a constraint.
	 */
	private final static String CREATE_TABLE = "create table "
			+ TABLE_NAME
			+ " ( " 
			+ DB_FIELD_ID
			+ " integer primary key, "
			+ DB_FIELD_PROVINCE
			+ " text, "
			+ DB_FIELD_CITY
			+ " text, "
			+ DB_FIELD_CODE
			+ " text, " 
			+ DB_FIELD_COUPONID
			+ " text, " 
			+ DB_FIELD_COUPONNAME
			+ " text, " 
			+ DB_FIELD_CUSTOMERID
			+ " text, " 
			+ DB_FIELD_CUSTOMERNAME
			+ " text, " 
			+ DB_FIELD_DISTANCE 
			+ " text, " 
			+ DB_FIELD_ENTRYTIME 
			+ " text, "
			+ DB_FIELD_FACEMONEY
			+ " text, "
			+ DB_FIELD_PRICE
			+ " text, "
			+ DB_FIELD_RELEASETIME
			+ " text, " 
			+ DB_FIELD_USERACCOUNT
			+ " text, " 
			+ DB_FIELD_STATUS
			+ " text, " 
			+ DB_FIELD_CUSTOMERLOGO
			+ " text " + ") ;";

	public static void creat(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	public static void drop(SQLiteDatabase db) {
		String dropSql = "DROP TABLE IF EXISTS ";
		db.execSQL(dropSql + TABLE_NAME);
	}

	/**
	 * Builds one row from the three keys and the coupon's fields; the keys come from the
	 * arguments, not from the Coupon.
	 */
	private static ContentValues getContentValue(String userAccount, String province,
			String city,Coupon coupon) {
		ContentValues keyPair = new ContentValues();
		keyPair.put(DB_FIELD_USERACCOUNT, userAccount);
		keyPair.put(DB_FIELD_PROVINCE, province);
		keyPair.put(DB_FIELD_CITY, city);
		keyPair.put(DB_FIELD_CODE, coupon.getCode());
		keyPair.put(DB_FIELD_COUPONID, coupon.getCouponID());
		keyPair.put(DB_FIELD_COUPONNAME, coupon.getCouponName());
		keyPair.put(DB_FIELD_CUSTOMERID, coupon.getCustomerID());
		keyPair.put(DB_FIELD_CUSTOMERNAME, coupon.getCustomerName());
		keyPair.put(DB_FIELD_DISTANCE, coupon.getDistance());
		keyPair.put(DB_FIELD_ENTRYTIME, coupon.getEntryTime());
		keyPair.put(DB_FIELD_FACEMONEY, coupon.getFaceMoney());
		keyPair.put(DB_FIELD_PRICE, coupon.getPrice());
		keyPair.put(DB_FIELD_RELEASETIME, coupon.getReleaseTime());
		keyPair.put(DB_FIELD_STATUS, coupon.getStatus());
		keyPair.put(DB_FIELD_CUSTOMERLOGO, coupon.getCustomerLogo());
		return keyPair;
	}

	public static void insertCoupons(String userAccount, String province,
			String city, List<Coupon> coupons, DBManager dm) {
		SQLiteDatabase db = dm.getDb(true);
		db.beginTransaction();
		for (Coupon coupon : coupons) {
			ContentValues values = getContentValue(userAccount, province, city, coupon);
			// Every coupon gets the same account, province and city, and the whole batch commits
			// as one transaction after the loop.
			db.insertWithOnConflict(TABLE_NAME, null, values,SQLiteDatabase.CONFLICT_IGNORE);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	public static List<Coupon> getCoupons(String userAccount, String province, String city,
			DBManager dm) {
		SQLiteDatabase db = dm.getDb(false);
		String sql = "select * from " + TABLE_NAME;
		// All three keys must match; unlike in clean, none of the conditions is optional here.
		sql += " Where ";
		sql += " " + DB_FIELD_USERACCOUNT + " = ? and ";
		sql += " " + DB_FIELD_PROVINCE + " = ? and ";
		sql += " " + DB_FIELD_CITY + " = ?";
		// null values are matched as the text "null"
		Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(userAccount),
				String.valueOf(province), String.valueOf(city) });
		List<Coupon> result = new ArrayList<Coupon>();
		// Returns null, not an empty list, when no row matches, so callers must check for null
		// before using the result.
		if (cur != null && cur.moveToFirst()) {
			do {
				// The three key columns are not copied into the Coupon; only the coupon's own
				// fields are read back.
				Coupon coupon = new Coupon();
				coupon.setCode(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_CODE)));
				coupon.setCouponID(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_COUPONID)));
				coupon.setCouponName(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_COUPONNAME)));
				coupon.setCustomerID(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_CUSTOMERID)));
				coupon.setCustomerName(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_CUSTOMERNAME)));
				coupon.setDistance(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_DISTANCE)));
				coupon.setEntryTime(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_ENTRYTIME)));
				coupon.setFaceMoney(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_FACEMONEY)));
				coupon.setPrice(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_PRICE)));
				coupon.setReleaseTime(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_RELEASETIME)));
				coupon.setStatus(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_STATUS)));
				coupon.setCustomerLogo(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_CUSTOMERLOGO)));
				result.add(coupon);
			} while (cur.moveToNext());
			cur.close();
			db.close();
		} else {
			cur.close();
			db.close();
			result = null;
		}
		return result;
	}

	public static void clean(String userAccount, String province,
			String city, DBManager dm) {
		SQLiteDatabase db = dm.getDb(true);
		StringBuilder sb = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		sb.append("delete from " + TABLE_NAME);
		// "Where 1 = 1" lets each optional condition begin with "and". For example, account "u1"
		// and city "SZ" with an empty province give delete from coupons Where 1 = 1 and
		// userAccount = ? and City = ? with args {u1, SZ}; if all three are empty, every row is
		// deleted.
		sb.append(" Where 1 = 1 ");
		if (!StringUtil.isEmpty(userAccount)) {
			sb.append(" and " + DB_FIELD_USERACCOUNT + " = ?");
			args.add(userAccount);
		}
		if (!StringUtil.isEmpty(city)) {
			sb.append(" and " + DB_FIELD_CITY + " = ?");
			args.add(city);
		}
		if (!StringUtil.isEmpty(province)) {
			sb.append(" and " + DB_FIELD_PROVINCE + " = ?");
			args.add(province);
		}
		// Arguments are added in the same order as their placeholders are appended, which keeps
		// each ? bound to its own column.
		db.execSQL(sb.toString(), args.toArray());
		db.close();
	}

}
