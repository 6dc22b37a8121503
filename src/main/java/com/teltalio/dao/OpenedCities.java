/*
 * Caches the opened-city list as one JSON text row and rebuilds it as Province objects, each
 * holding City objects. insertCities adds a row per call, and getCities parses only the first row
 * of an unordered query, so calling clean before insertCities keeps a single row to read. Each
 * method opens its database from DBManager and closes it before returning.
 */
package com.teltalio.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.teltalio.db.DBManager;
import com.teltalio.model.City;
import com.teltalio.model.Province;
import com.teltalio.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenedCities implements BaseColumns {

	private static final String TABLE_NAME = "opendcity";
	private static final String DB_FIELD_ID = "_id";// id
	private static final String DB_FIELD_CITY = "city";

	private static final String CREATE_TABLE = "create table " + TABLE_NAME
			+ " ( " + DB_FIELD_ID + " integer primary key , "
			+ DB_FIELD_CITY + " text );";

	public static void creat(SQLiteDatabase db) {
		LogUtil.log("DBManager","DBManager------creat Table opendcity :"+CREATE_TABLE);
		db.execSQL(CREATE_TABLE);
	}

	public static void drop(SQLiteDatabase db) {
		String dropSql = "DROP TABLE IF EXISTS ";
		db.execSQL(dropSql + TABLE_NAME);
	}

	/**
	 * The cities argument is the whole JSON document, stored as-is in the single text column.
	 */
	private static ContentValues getContentValues(String cities) {
		ContentValues keyPair = new ContentValues();
		keyPair.put(DB_FIELD_CITY, cities);
		return keyPair;
	}

	public static void insertCities(String cities, DBManager dm) {
		SQLiteDatabase db = dm.getDb(true);
		db.beginTransaction();
		ContentValues values = getContentValues(cities);
		db.insertWithOnConflict(TABLE_NAME, null, values,
				SQLiteDatabase.CONFLICT_IGNORE);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	public static List<Province> getCities(DBManager dm) {
		LogUtil.log("DBManager","DBManager------getCities tableopendcity :"+CREATE_TABLE);
		SQLiteDatabase db = dm.getDb(false);
		String sql = "select * from " + TABLE_NAME;

		Cursor cur = db.rawQuery(sql, null);

		// ps stays null when the table is empty or the text is not valid JSON, and becomes an
		// empty list for an empty JSON object.
		List<Province> ps = null;
		try {
			if (cur != null && cur.moveToFirst()) {
				// the stored value is a JSON object mapping province names to arrays of city names
				String result = cur.getString(cur
						.getColumnIndexOrThrow(DB_FIELD_CITY));
				JSONObject json;
				json = new JSONObject(result);
				Iterator<String> keys = json.keys();
				ps = new ArrayList<Province>();
				while (keys.hasNext()) {
					String key = keys.next();
					Province p = new Province();
					p.setName(key);
					List<Object> cities = new ArrayList<Object>();
					// Example: {"A":["x","y"]} yields one Province named A holding two Cities, x
					// and y.
					JSONArray cits = json.optJSONArray(key);
					for (int i = 0; i < cits.length(); i++) {
						City c = new City();
						c.setName(cits.optString(i));
						cities.add(c);
					}
					p.setCities(cities);
					ps.add(p);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			cur.close();
			db.close();
		}
		return ps;
	}

	/**
	 * Deletes every row in the table.
	 */
	public static void clean(DBManager dm) {
		SQLiteDatabase db = dm.getDb(true);
		String sql = "delete from " + TABLE_NAME;
		db.execSQL(sql);
		db.close();
	}
}
