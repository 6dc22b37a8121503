/*
 * Keeps image bytes in a local SQLite table under a name string, with static helpers to create or
 * drop the table, add a picture, read it back, delete it by name and test whether a name is
 * present. Each data method asks the passed DBManager for a writable (getDb(true)) or readable
 * (getDb(false)) database and closes it before returning, so no connection is held between calls.
 * creat must have run on the database before the other methods touch the table.
 */
package com.teltalio.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.teltalio.db.DBManager;
import com.teltalio.util.LogUtil;

public class NearlyTypePicture implements BaseColumns {

	private static final String TAG = "NearlyTypePicture";
	private static final String TABLE_NAME = "nearlytypepicture";
	private static final String DB_FIELD_ID = "_id";// id
	private static final String DB_FIELD_PICTURENAME = "picturename";
	/**
	 * This column holds the image bytes as a BLOB, while picturename is the lookup key.
	 */
	private static final String DB_FIELD_PICTUREBYTE = "pictureurl";

	/**
	 * Only _id is a key, so nothing stops two rows sharing a picturename; inserting one name twice
	 * stores two rows.
	 */
	private static final String CREATE_TABLE = "create table " + TABLE_NAME
			+ " ( " + DB_FIELD_ID + " integer primary key, "
			+ DB_FIELD_PICTURENAME + " text, " + DB_FIELD_PICTUREBYTE
			+ " BLOB ) ;";

	public static void creat(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	public static void drop(SQLiteDatabase db) {
		String dropSql = "DROP TABLE IF EXISTS ";
		db.execSQL(dropSql + TABLE_NAME);
	}

	private static ContentValues getContentValue(byte[] bitmap,
			String pictureUrl) {
		ContentValues keyPair = new ContentValues();
		keyPair.put(DB_FIELD_PICTUREBYTE, bitmap);
		keyPair.put(DB_FIELD_PICTURENAME, pictureUrl);
		return keyPair;
	}

	public static void insertNearlyTypePicture(byte[] bitmap,
			String pictureName, DBManager dm) {
		SQLiteDatabase db = dm.getDb(true);
		db.beginTransaction();
		ContentValues values = getContentValue(bitmap, pictureName);
		// With no unique column besides the auto-assigned _id, CONFLICT_IGNORE rarely applies;
		// result is the new row id, or -1 when nothing was written.
		long result = db.insertWithOnConflict(TABLE_NAME, null, values,
				SQLiteDatabase.CONFLICT_IGNORE);
		log("insertOrder result:" + result);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	public static byte[] getPicture(String pictureName, DBManager dm) {
		SQLiteDatabase db = null;
		Cursor cur = null;
		try {
			db = dm.getDb(false);
			String s = " Where " + DB_FIELD_PICTURENAME + " = ?";
			cur = db.rawQuery("select * from " + TABLE_NAME + s,
					new String[] { String.valueOf(pictureName) });
			byte[] bs = null;
			// Each matching row overwrites bs, so with duplicate names the last row the cursor
			// yields wins; no match leaves bs null.
			if (cur != null && cur.moveToFirst()) {
				do {
					int pictureIndex = cur
							.getColumnIndex(DB_FIELD_PICTUREBYTE);
					bs = cur.getBlob(pictureIndex);
				} while (cur.moveToNext());
			}
			return bs;
		} catch (Exception e) {
			log(e.getMessage());
			return null;
		} finally {
			cur.close();
			db.close();
		}
	}

	public static void clean(String picturename, DBManager dm) {
		SQLiteDatabase db = dm.getDb(true);
		String sql = "delete from " + TABLE_NAME;
		sql += " Where " + DB_FIELD_PICTURENAME + " = ?";
		// Removes every row with this name, duplicates included.
		db.execSQL(sql, new Object[] { String.valueOf(picturename) });
		db.close();
	}

	private static void log(String msg) {
		LogUtil.log(TAG, msg);
	}
	
	public static boolean isExist(String pictureName, DBManager dm) {
		boolean isExist = false;
		SQLiteDatabase db = dm.getDb(false);
		Cursor cursor = null;
		try {
			// Reads all rows and compares names in Java with exact, case-sensitive equals; a row
			// whose picturename is null makes equals throw, and the catch then reports false.
			cursor = db.rawQuery("select * from " + TABLE_NAME, null);
			// 遍历查询到的结果
			while (cursor.moveToNext()) {
				String dbStr = cursor
						.getString(cursor
								.getColumnIndex(NearlyTypePicture.DB_FIELD_PICTURENAME));
				
				LogUtil.log(TAG, "dbStr:" + dbStr + ";url:" + pictureName);
				if (dbStr.equals(pictureName)) {
					isExist = true;
					break;
				}
			}
		} catch (Exception e) {
			isExist = false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return isExist;
	}
}
