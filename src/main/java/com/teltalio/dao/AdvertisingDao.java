/*
 * Stores advertisements in an SQLite table, one row per ad holding an account id, a type, a URL
 * and a target. Each static method fetches its own database from DBManager, passing true for
 * writes and false for reads, and closes it before returning, so no connection is held between
 * calls. The type is stored as the enum constant's name and rebuilt on read.
 */
package com.teltalio.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.teltalio.db.DBManager;
import com.teltalio.model.Advertising;
import com.teltalio.systemdefine.Define;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AdvertisingDao implements BaseColumns {

	private final static String TABLE_NAME = "advertising";
	private final static String DB_FIELD_ID = "_id";
	private final static String DB_FIELD_ACCOUNTID = "account_id";
	private final static String DB_FIELD_TYPE = "type";
	private final static String DB_FIELD_URL = "url";
	private final static String DB_FIELD_TARGET = "target";
	/**
	 * _id is an integer primary key that no insert sets, so SQLite assigns it; the other columns
	 * are free text with no constraint.
	 */
	private final static String CREATE_TABLE = "create table " + TABLE_NAME
			+ "( " 
			+ DB_FIELD_ID+ " integer primary key , "
			+ DB_FIELD_ACCOUNTID	+ " text, " 
			+ DB_FIELD_TYPE + " text, "
			+ DB_FIELD_URL + " text, "
			+ DB_FIELD_TARGET + " text "
			+ ");";

	public static void creat(SQLiteDatabase db) {
		LogUtil.log("DBManager",
				"DBManager------creat Table " + TABLE_NAME + " :" + CREATE_TABLE);
		db.execSQL(CREATE_TABLE);
	}

	public static void drop(SQLiteDatabase db) {
		String dropSql = "DROP TABLE IF EXISTS ";
		db.execSQL(dropSql + TABLE_NAME);
	}
	
	private static ContentValues getContentValue(String accountId,Advertising ad){
		ContentValues keyPair = new ContentValues();
		keyPair.put(DB_FIELD_ACCOUNTID, accountId);
		// The type's name() is stored so that getAdvertisings can rebuild it with valueOf; a null
		// type throws here.
		keyPair.put(DB_FIELD_TYPE, ad.getType().name());
		keyPair.put(DB_FIELD_TARGET, ad.getTaget());
		keyPair.put(DB_FIELD_URL, ad.getUrl());
		return keyPair;
	}
	
	public static void insertAdvertising(String accountId,List<Advertising> ads, DBManager dm) {
		SQLiteDatabase db = dm.getDb(true);
		db.beginTransaction();
		for (Advertising ad : ads) {
			LogUtil.log("AdvertisintDal","insert ad ....."+ ad.getUrl());
			ContentValues values = getContentValue(accountId, ad);
			// CONFLICT_IGNORE skips a row that would break a table constraint instead of failing
			// the whole batch.
			db.insertWithOnConflict(TABLE_NAME, null, values,SQLiteDatabase.CONFLICT_IGNORE);
		}
		// All rows of the batch are committed together once the loop completes.
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	public static void insertAdvertising(String accountId,Advertising ad, DBManager dm) {
		SQLiteDatabase db = dm.getDb(true);
		ContentValues values = getContentValue(accountId, ad);
		db.insertWithOnConflict(TABLE_NAME, null, values,SQLiteDatabase.CONFLICT_IGNORE);
		db.close();
	}
	

	public static void insertAdvertising(List<Advertising> ads, DBManager dm) {
		SQLiteDatabase db = dm.getDb(true);
		db.beginTransaction();
		for (Advertising ad : ads) {
			// These overloads store an empty string as the account id.
			ContentValues values = getContentValue("", ad);
			db.insertWithOnConflict(TABLE_NAME, null, values,SQLiteDatabase.CONFLICT_IGNORE);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	public static void insertAdvertising(Advertising ad, DBManager dm) {
		SQLiteDatabase db = dm.getDb(true);
		ContentValues values = getContentValue("", ad);
		db.insertWithOnConflict(TABLE_NAME, null, values,SQLiteDatabase.CONFLICT_IGNORE);
		db.close();
	}
	
	public static List<Advertising> getAdvertisings(String accountId,DBManager dm) {
		SQLiteDatabase db = dm.getDb(false);
		String sql = "select * from "+TABLE_NAME;
		String[] args = null;
		// Without an account id the query has no WHERE clause and returns every row; otherwise the
		// id is bound as a parameter. For example, accountId "A1" runs select * from advertising
		// Where account_id = ? with args {"A1"}.
		if (!StringUtil.isEmpty(accountId)) {
			sql += " Where " + DB_FIELD_ACCOUNTID + " = ?";
			args = new String[] { accountId };
		}
		Cursor cur = db.rawQuery(sql, args);
		List<Advertising> result = new ArrayList<Advertising>(cur.getCount());
		if (cur.moveToFirst()) {
			do {
				String url = cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_URL));
				Advertising ad = new Advertising(url);
				ad.setTaget(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_TARGET)));
				String type = cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_TYPE));
				// valueOf throws IllegalArgumentException if the stored text is not the name of an
				// AdvertisingType constant.
				ad.setType(Define.AdvertisingType.valueOf(type));
				result.add(ad);
			} while (cur.moveToNext());
		}
		cur.close();
		db.close();
		return result;
	}

	public static List<Advertising> getAdvertisings(DBManager dm) {
		// Delegates with an empty account id, so the query takes the unfiltered branch.
		return getAdvertisings("", dm);
	}

	public static List<Advertising> getAdvertisingsByType(Define.AdvertisingType type,DBManager dm) {
		SQLiteDatabase db = dm.getDb(false);
		String sql = "select * from " + TABLE_NAME;
		// The type's toString is placed inside quotes in the SQL text, and rows match only if that
		// text equals the name() stored at insert.
		sql += " Where " + DB_FIELD_TYPE + " = '" + type.toString() + "'";
		LogUtil.log("TABLE_NAME", sql);
		Cursor cur = db.rawQuery(sql, null);
		List<Advertising> result = new ArrayList<Advertising>(cur.getCount());
		if (cur.moveToFirst()) {
			do {
				String url = cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_URL));
				Advertising ad = new Advertising(url);
				ad.setTaget(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_TARGET)));
				// The type argument is reused rather than parsed from the row, since every
				// matching row holds that type.
				ad.setType(type);
				result.add(ad);
			} while (cur.moveToNext());
		}
		cur.close();
		db.close();
		return result;
	}
	
	public static void clean(Define.AdvertisingType type,DBManager dm){
		SQLiteDatabase db = dm.getDb(true);
		String sql = "delete  from "+TABLE_NAME;
		// Deletes every ad of the given type for all accounts, using the same quoted toString
		// match as getAdvertisingsByType.
		sql += " Where " + DB_FIELD_TYPE + " = '" + type.toString() + "'";
		db.execSQL(sql);
		db.close();
	}

}
