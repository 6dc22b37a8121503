/*
 * Caches customer types as typeID and typeName text pairs in the customertype table. insertType
 * writes a list in one transaction, getType returns every stored type, and clean deletes the rows
 * matching one type's id; each method takes its database from the DBManager and closes it
 * afterwards.
 */
package com.teltalio.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.teltalio.db.DBManager;
import com.teltalio.model.CustomerType;

import java.util.ArrayList;
import java.util.List;

public class CustomerTypes implements BaseColumns {
	private static final String TABLE_NAME = "customertype";

	private static final String DB_FIELD_ID = BaseColumns._ID;

	private static final String DB_FIELD_TYPEID = "typeID";

	private static final String DB_FIELD_TYPENAME = "typeName";


	private static final String CREATE_TABLE = "create table " + TABLE_NAME + " ( " + DB_FIELD_ID
			+ " integer primary key, " + DB_FIELD_TYPEID + " text, " + DB_FIELD_TYPENAME
			+ " text );";


	public CustomerTypes() {
	}

	public static void creat(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	public static void drop(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}

	private static ContentValues getContentValue(CustomerType customerType) {
		ContentValues keyPair = new ContentValues();
		keyPair.put(DB_FIELD_TYPEID, customerType.getTypeID());
		keyPair.put(DB_FIELD_TYPENAME, customerType.getTypeName());
		return keyPair;
	}

	public static void insertType(List<CustomerType> list, DBManager dm) {
		SQLiteDatabase db = dm.getDb(true);
		db.beginTransaction();
		for (CustomerType customerType : list) {
			ContentValues values = getContentValue(customerType);
			// The values carry no _ID and no other column is unique, so each call appends rows; a
			// type inserted twice is stored twice.
			db.insertWithOnConflict(TABLE_NAME, null, values,SQLiteDatabase.CONFLICT_REPLACE);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	/**
	 * 获取全部商家类型
	 * @param dm
	 * @return
	 */
	public static List<CustomerType> getType(DBManager dm) {
		// Returns null when the table is empty rather than an empty list; otherwise one
		// CustomerType per row, in the cursor's order.
		SQLiteDatabase db = dm.getDb(true);
		String sql = "select * from " + TABLE_NAME;
		Cursor cur = db.rawQuery(sql, null);
		List<CustomerType> result = new ArrayList<CustomerType>();
		if (cur != null&& cur.moveToFirst()) {
			do {
				String typeID = cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_TYPEID));
				String TypeName = cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_TYPENAME));
				CustomerType at = new CustomerType(typeID, TypeName);
				at.setTypeID(typeID);
				at.setTypeName(TypeName);
				result.add(at);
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

	/**
	 * 清除商家类型
	 */
	public static void clean(CustomerType type, DBManager dm) {
		SQLiteDatabase db = dm.getDb(true);
		String whereClause = "delete from " + TABLE_NAME;

		whereClause += " Where " + DB_FIELD_TYPEID + " = ?";

		// The type and its id must be non-null, since toString is called on the id; every row with
		// that typeID is removed.
		db.execSQL(whereClause, new Object[] { type.getTypeID().toString() });
		db.close();
	}
}
