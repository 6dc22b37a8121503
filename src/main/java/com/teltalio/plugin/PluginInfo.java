/*
 * Stores one text blob per key, together with its save time, in the plugininfo table and converts
 * between rows and objects. Lookups, updates and deletes all match on key, and id stays -1 until
 * an object is read back from the table.
 */
package com.teltalio.plugin;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class PluginInfo {
	
	public int id = -1;
	public String key;
	/**
	 * Milliseconds since the epoch when the info was saved.
	 */
	public long time;
	public String info;

	/**
	 * Columns missing from the cursor leave the matching field at its default.
	 */
	private static PluginInfo parse(Cursor mCursor){
		PluginInfo p = new PluginInfo(); 
		int index ;

		index = mCursor.getColumnIndex("id");
		if(index > -1)
			p.id = mCursor.getInt(index) ;

		index = mCursor.getColumnIndex("key");
		if(index > -1)
			p.key = mCursor.getString(index) ; 

		index = mCursor.getColumnIndex("time");
		if(index > -1)
			p.time = mCursor.getLong(index); 

		index = mCursor.getColumnIndex("info");
		if(index > -1)
			p.info = mCursor.getString(index) ;	
		return p;
	}
	/**
	 * Returns every row, an empty list for an empty table, or null if the query throws.
	 */
	public static List<PluginInfo> getList(SQLiteDatabase db) {
		String sql = "plugininfo" ;
		Cursor mCursor = null;
		try {
			mCursor = db.query(sql, null, null, null, "", "", "");
			List<PluginInfo> list = new ArrayList<PluginInfo>();
			while (mCursor.moveToNext()) {
				PluginInfo p = parse(mCursor);
				list.add(p);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(mCursor != null){
				mCursor.close();
			}
		}
		return null;
	}
	
	/**
	 * With a null or empty key no filter is added, so the first row of the whole table comes back;
	 * null when nothing matches or the query fails.
	 */
	public static PluginInfo get(SQLiteDatabase db , String key){
		String sql = "plugininfo" ;
		if(key != null && key.length() > 0){
			// quotes are doubled so the value stays inside the SQL literal
			sql += (" where key = '" + key.replace("'", "''") + "'");
		}
		Cursor mCursor = null;
		try {
			mCursor = db.query(sql, null, null, null, "", "", "");
			if (mCursor.moveToNext()) {
				PluginInfo p = parse(mCursor);
				return p;
			}
		} catch (Exception e) {
			e.printStackTrace(); 
		} finally{
			if(mCursor != null){
				mCursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Inserts run in one transaction and are committed together.
	 */
	public static void insert(SQLiteDatabase db, List<PluginInfo> ps) {
		if(ps != null && ps.size() > 0){
			db.beginTransaction();
			for(PluginInfo p : ps){
				insert(db, p);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	} 
	
	
	public static void insert(SQLiteDatabase db, PluginInfo p) { 
		db.insert("plugininfo", null, getContentValues(p));
	}

	
	/**
	 * Matches on key, so the id field plays no part in which row changes.
	 */
	public static void update(SQLiteDatabase db, PluginInfo p) {
		db.update("plugininfo", getContentValues(p), "key=?", new String[] {p.key});
	}
	
	public static void delete(SQLiteDatabase db, PluginInfo p) {
		db.delete("plugininfo", "key=?", new String[] {p.key});
	}
	
	public static void delete(SQLiteDatabase db, List<PluginInfo> ps) {
		if(ps != null && ps.size() > 0){
			db.beginTransaction();
			for(PluginInfo p : ps){
				delete(db, p);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/**
	 * id is excluded so the table assigns it.
	 */
	private static ContentValues getContentValues(PluginInfo p) {
		ContentValues values = new ContentValues();
		values.put("key", p.key);
		values.put("info", p.info);
		values.put("time", p.time);
		return values;
	}
}
