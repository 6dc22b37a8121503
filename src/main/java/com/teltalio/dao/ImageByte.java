/*
 * Caches image bytes in SQLite, each blob stored under a text name in the imagebytes table.
 * insertOrder saves one blob, getBitmapByte fetches the blob for a name, isExist reports whether a
 * name is stored and clean deletes by name, while log sends messages to LogUtil under the
 * ImageByte tag.
 */
package com.teltalio.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.teltalio.db.DBManager;
import com.teltalio.util.LogUtil;

public class ImageByte implements BaseColumns {

	// TABLE INFORMATION
	private static final String TABLE_NAME = "imagebytes";

	private static final String DB_FIELD_ID = BaseColumns._ID;
	private static final String DB_FIELD_BYTENAME = "byteName";
	// 图片字节
	private static final String DB_FIELD_BYTE="byte";
	private static final String CREATE_TABLE = "create table " + TABLE_NAME + " ( " + DB_FIELD_ID
			+ " integer primary key, " + DB_FIELD_BYTENAME + " text, " + DB_FIELD_BYTE
			+ " BLOB ) ;";

	private static final String TAG = "ImageByte";

	public ImageByte() {
	}

	/**
	 * 创建图片表
	 */
	public static void creat(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	/**
	 * 删除图片表
	 */
	public static void drop(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}

	private static ContentValues getContentValue(String userId, byte[] bytes) {
		ContentValues keyPair = new ContentValues();
		keyPair.put(DB_FIELD_BYTENAME, userId);
		keyPair.put(DB_FIELD_BYTE, bytes);
		return keyPair;
	}

	/**
	 * 插入图片字节
	 */
	public static void insertOrder(String userId, byte[] bytes, DBManager dm) {
		SQLiteDatabase db = dm.getDb(true);
		db.beginTransaction();
		ContentValues values = getContentValue(userId, bytes);
		// Only _ID is unique, so saving under a name already present adds a second row; the logged
		// result is the new row id, or -1 if the insert failed.
		long result = db.insertWithOnConflict(TABLE_NAME,null,values, SQLiteDatabase.CONFLICT_REPLACE);
        log("insertByte result:" + result);

		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	//根据名称获得图片字节
	public static byte[] getBitmapByte(String byteName, DBManager dm) {
		byte[] bitmap = null;
		Cursor cur = null;
		SQLiteDatabase db = null;
		try {
			db = dm.getDb(false);
			String whereClause = " Where " + DB_FIELD_BYTENAME + " = ?";
			cur = db.rawQuery("select * from " + TABLE_NAME + whereClause, new String[] { String.valueOf(byteName) });
			if (cur != null && cur.moveToFirst()) {
				// The loop overwrites bitmap each time, so when a name has several rows the blob
				// of the last row the cursor yields is returned; no match leaves null.
				do {
					bitmap = cur.getBlob(cur.getColumnIndex(DB_FIELD_BYTE));
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			// Any failure is logged and yields null, the same result as a name that is not stored.
			log(e.getMessage());
			return null;
		} finally {
			cur.close();
			db.close();
		}

		return bitmap;
	}

	/**
	 * 清除图片字节
	 */
	public static void clean(String userId, DBManager dm) {
		SQLiteDatabase db = dm.getDb(true);
		String whereClause = "delete from " + TABLE_NAME;
		whereClause += " Where " + DB_FIELD_BYTENAME + " = ?";
		// Removes all rows stored under that name, including duplicates left by repeated
		// insertOrder calls.
		db.execSQL(whereClause, new Object[] { String.valueOf(userId) });
		db.close();
	}

	private static void log(String msg) {
		LogUtil.log(TAG, msg);
	}

	public static boolean isExist(String byetName, DBManager dm) {
		SQLiteDatabase db = dm.getDb(false);
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from " + TABLE_NAME, null);
			// Every stored name is read and compared in Java, and each comparison is logged; the
			// first exact match returns true, and the finally block still closes cursor and
			// database.
			while (cursor.moveToNext()) {
				String dbStr = cursor.getString(cursor.getColumnIndex(DB_FIELD_BYTENAME));
				LogUtil.log(TAG, "dbStr:" + dbStr + ";url:" + byetName);
				if (dbStr.equals(byetName)) {
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		} finally {
			cursor.close();
			db.close();
		}

		return false;
	}

}
