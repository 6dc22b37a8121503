/*
 * Process-wide singleton that wraps a SQLiteOpenHelper created on the application context. Callers
 * get the database through getDb, choosing writable or readable access, and both that call and
 * getInstance are synchronized.
 */
package com.teltalio.plugin;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds one SQLiteOpenHelper for the file "plugin.db" with the tables plugin (downloaded device
 * plug-ins) and plugininfo (plug-in lists cached per key). getInstance keeps the first instance.
 */
public class DBOpenHelper {
	private static final String dbName = "plugin.db";
	private static final int VERSION = 1;
	private static DBOpenHelper mInstance = null;
	private Helper myHelper = null;

	private DBOpenHelper(Context context) {
		// The application context is used because the instance is static; holding an Activity here
		// would keep that Activity alive.
		myHelper = new Helper(context.getApplicationContext(), dbName, null, VERSION);
	}

	public static synchronized DBOpenHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DBOpenHelper(context);
		}
		return mInstance;
	}

	/**
	 * Synchronized so that two threads do not open the database through the helper at the same
	 * time.
	 */
	public synchronized SQLiteDatabase getDb(boolean isWriteable) {
		return isWriteable ? myHelper.getWritableDatabase() : myHelper.getReadableDatabase();
	}

	private class Helper extends SQLiteOpenHelper {

		public Helper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file is first created, so changes to these statements
			// reach only fresh installs unless VERSION is raised and onUpgrade handles the change.
			db.execSQL("create table plugin ( id integer primary key autoincrement, type integer, "
					+ "name text, ver text, path text, lanuch text, model text );");
			db.execSQL("create table plugininfo ( id integer primary key autoincrement, key text, "
					+ "time integer, info text );");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
