/*
 * Stores a plain list of customer names and ids in the customernames table and also serves as the
 * record type for one entry, with public fields and a selected flag kept only in memory. The
 * static methods create and drop the table, add and remove entries, test whether a name is present
 * and load every row, each opening a database from the DBManager and closing it when done.
 */
package com.teltalio.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.teltalio.db.DBManager;

import java.util.ArrayList;

public class CustomerName implements BaseColumns {

	private static final String TABLE_NAME = "customernames";
	public String customerName;
	public String customerID;
	/**
	 * Not a column: insert never writes it and query never sets it, so loaded entries always start
	 * unselected.
	 */
	public boolean selected=false;

	public CustomerName() {

	}

	public CustomerName(String customerName, String customerID) {
		this.customerName = customerName;
		this.customerID = customerID;
	}

	public static final String CREATE_TABLE = "create table " + TABLE_NAME + " ( "
			+ BaseColumns._ID + " integer primary key, "	//与SQLite中所有数值型类索引字段类似，该字段值是表中的键。
			+ "customerName" + " text,  "
			+ "customerID" +  "  text) ;";

	public static void creat(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	public static void drop(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}

	public static int insert(String customerName,String customerID,DBManager dm) {
		Log.e("SQLite", "----insert----");
		SQLiteDatabase db = dm.getDb(true);
		db.beginTransaction();
		try {
			// The null in the first slot lets SQLite assign _ID; the two values fill customerName
			// and customerID in the column order of CREATE_TABLE.
			db.execSQL("insert into "
					+ TABLE_NAME
					+ " values(null,?, ?)",
					new Object[] {customerName, customerID});
			db.setTransactionSuccessful();
			Log.e("SQLite", "----insertSuccess----");

		} catch (Exception e) {
			// Returns 0 when the statement throws; the finally block still ends the transaction,
			// which rolls back because it was never marked successful.
			return 0;
		} finally {
			db.endTransaction();
		}
		db.close();
		return 1;
	}

	public static int delete(String customername,DBManager dm) {
		Log.e("SQLite", "----delete----");
		SQLiteDatabase db = dm.getDb(true);
		db.beginTransaction();
		try {
			// Removes every row with this exact name, so duplicates go together; deleting a name
			// that is not stored still returns 1.
			db.execSQL("delete from " + TABLE_NAME
					+ " where customerName = ?",new Object[] { customername });
			db.setTransactionSuccessful();

		} catch (Exception e) {
			return 0;
		} finally {
			db.endTransaction();
		}
		db.close();
		return 1;
	}

	public static boolean isExist(String customername, DBManager dm) {
		SQLiteDatabase db = dm.getDb(false);
		// Cursor对象
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from " + TABLE_NAME, null);
			// Scans every row and compares names in Java rather than filtering in SQL; the match
			// is case-sensitive and the first one returns true.
			while (cursor.moveToNext()) {
				CustomerName customername1 = new CustomerName();
				customername1.customerName = cursor.getString(cursor.getColumnIndex("customerName"));
				if(customername1.customerName.equals(customername)) {
					cursor.close();
					db.close();
					return true;
				}
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			cursor.close();
			db.close();
			return false;
		}
		return false;
	}

	public static ArrayList<CustomerName> query(DBManager dm) {
		Log.e("SQLite", "----query----");
		SQLiteDatabase db = dm.getDb(false);
		String sql = "select * from " + TABLE_NAME;
		ArrayList<CustomerName> customernames = new ArrayList<CustomerName>();
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			CustomerName customername = new CustomerName();
			customername.customerName = cursor.getString(cursor.getColumnIndex("customerName"));
			customername.customerID = cursor.getString(cursor.getColumnIndex("customerID"));
			Log.e("SQLite", customername.toString());
			customernames.add(customername);
		}
		cursor.close();
		db.close();
		Log.e("SQLite", "****查询成功****");
		// Unlike the other readers here, an empty table yields an empty list, not null.
		if (customernames.size() == 0)
			Log.e("SQLite", "****表中无数据****");
		return customernames;
	}
}
