/*
 * Converts plugin records between server JSON, rows of the local plugin table and Java objects.
 * JSON and cursor rows are parsed into objects, and getContentValues writes every field except id
 * back to the table. Update and delete match rows by name, and single lookups match by type plus
 * an optional model.
 */
package com.teltalio.plugin;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltalio.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Plugin implements Serializable {
	
	private static final String TAG = "Plugin";
	/**
	 * Stays -1 until the object is read from the table; PluginManager uses that to choose insert
	 * over update.
	 */
	public int id = -1 ;
	public String model ;
	public String name;
	public String lanuch;
	public String version;
	public String path ; 
	public int type;
	
	/**
	 * Missing keys fall back to 0 for Type and an empty string for the rest; model stays null and
	 * id stays -1.
	 */
	public static Plugin parse(JSONObject json){
		Plugin p = new Plugin();
		p.type = json.optInt("Type");
		p.path = json.optString("Path");
		p.name = json.optString("Name");
		p.version = json.optString("Ver");
		p.lanuch = json.optString("Lanuch");
		return p;
	}
	/**
	 * Returns null, not an empty list, for a null or empty array; each parsed plugin is given this
	 * model, so two entries with model X yield two plugins whose model is X.
	 */
	public static List<Plugin> parse(String model , JSONArray jsonArray){
		if(jsonArray != null){
			int len = jsonArray.length();
			if(len > 0){
				List<Plugin> list = new ArrayList<Plugin>();
				for(int i = 0 ; i < len ; i++){
					Plugin p = parse(jsonArray.optJSONObject(i));
					p.model = model;
					list.add(p);
				}
				return list;
			}
		}
		return null;
	}
	
	/**
	 * Only columns present in the cursor are read, so a narrower projection leaves the other
	 * fields at their defaults.
	 */
	private static Plugin parse(Cursor mCursor){
		Plugin p = new Plugin();
		int index ;
		
		index = mCursor.getColumnIndex("id");
		if(index > -1)
			p.id = mCursor.getInt(index) ;
			
		index = mCursor.getColumnIndex("type");
		if(index > -1)
			p.type = mCursor.getInt(index) ; 
		
		index = mCursor.getColumnIndex("name");
		if(index > -1)
			p.name = mCursor.getString(index) ; 
		
		index = mCursor.getColumnIndex("ver");
		if(index > -1)
			p.version = mCursor.getString(index); 
		
		index = mCursor.getColumnIndex("path");
		if(index > -1)
			p.path = mCursor.getString(index) ;	
		
		index = mCursor.getColumnIndex("lanuch");
		if(index > -1)
			p.lanuch = mCursor.getString(index) ; 
		
		index = mCursor.getColumnIndex("model");
		if(index > -1)
			p.model = mCursor.getString(index) ;	
		
		LogUtil.log(TAG, "Plugin P:" + p.toString());
		return p;
	}
	/**
	 * A type of -1 returns every row; any other value filters on that type.
	 */
	public static List<Plugin> getList(SQLiteDatabase db , int type) {
		// query builds SELECT * FROM followed by this text, so a WHERE clause appended to the
		// table name passes straight through.
		String sql = "plugin" ;
		if(type != -1){ 
			sql += " where type = " + type ;
		}
		Cursor mCursor = null;
		try {
			// Empty group, having and order strings count as absent; an empty table gives an empty
			// list, while any exception is printed and yields null.
			mCursor = db.query(sql, null, null, null, "", "", "");
			List<Plugin> list = new ArrayList<Plugin>();
			while (mCursor.moveToNext()) {
				Plugin p = parse(mCursor);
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
	
	public static Plugin get(SQLiteDatabase db , int type){
		return get(db , type , null);
	}
	
	public static Plugin get(SQLiteDatabase db , String model){
		return get(db, 1, model);
	}
	
	/**
	 * Returns the first matching row or null; model joins the filter only when non-empty, so
	 * get(db, 2) matches any model of type 2.
	 */
	public static Plugin get(SQLiteDatabase db , int type , String model){
		
		String sql = "plugin" ;
		sql += " where type = " + type ; 
		if(model != null && model.length() > 0){
			// quotes are doubled so the value stays inside the SQL literal
			sql += (" And model = '" + model.replace("'", "''") + "' ");
		}
		
		sql += (" limit 0,1 ");
		Cursor mCursor = null;
		try {
			mCursor = db.query(sql, null, null, null, "", "", "");
			if (mCursor.moveToNext()) {
				Plugin p = parse(mCursor);
				return p;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.log(TAG, "Plugin  Plugin get()  Exception" + e.toString());
		} finally{
			if(mCursor != null){
				mCursor.close();
			}
		}
		return null;
	}
	
	/**
	 * All inserts share one transaction and are committed together; a null or empty list does
	 * nothing.
	 */
	public static void insert(SQLiteDatabase db, List<Plugin> ps) {
		if(ps != null && ps.size() > 0){
			db.beginTransaction();
			for(Plugin p : ps){
				insert(db, p);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	} 
	
	
	public static void insert(SQLiteDatabase db, Plugin p) { 
		db.insert("plugin", null, getContentValues(p));
	}

	
	/**
	 * Matches on name, so every row with this name is overwritten and the id field plays no part.
	 */
	public static void update(SQLiteDatabase db, Plugin p) {
		db.update("plugin", getContentValues(p), "name=?", new String[] {p.name});
	}
	
	public static void delete(SQLiteDatabase db, Plugin p) {
		db.delete("plugin", "name=?", new String[] {p.name});
	}
	
	public static void delete(SQLiteDatabase db, List<Plugin> ps) {
		if(ps != null && ps.size() > 0){
			db.beginTransaction();
			for(Plugin p : ps){
				delete(db, p);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	@Override
	public String toString() {
		return "name:"+name+";model:"+model+";lanuch:"+lanuch+";path:"+path+";version:"+version+";type:"+type+";id:"+id;
	}
	
	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}
	
	/**
	 * id is left out so the table assigns it on insert and update never changes it; version is
	 * stored in column ver.
	 */
	private static ContentValues getContentValues(Plugin p) {
		ContentValues values = new ContentValues();
		values.put("model", p.model);
		values.put("name", p.name);
		values.put("lanuch", p.lanuch);
		values.put("ver", p.version);
		values.put("type", p.type);
		values.put("path", p.path);
		return values;
	}
}
