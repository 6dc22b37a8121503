/*
 * Opens the SQLite file "zc.db" at schema version 12 through an inner SQLiteOpenHelper, which
 * creates the tables on first open by calling each DAO class's creat method. Callers take the
 * shared instance from getInstance and then get a readable or writable handle from getDb.
 * SQLiteOpenHelper keeps the opened database, so close releases it for every caller holding a
 * handle. An upgrade runs only CustomerName.creat.
 */
package com.teltalio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.teltalio.dao.AdvertisingDao;
import com.teltalio.dao.Coupons;
import com.teltalio.dao.Credits;
import com.teltalio.dao.CustomerName;
import com.teltalio.dao.CustomerTypes;
import com.teltalio.dao.Customers;
import com.teltalio.dao.ImageByte;
import com.teltalio.dao.NearlyTypePicture;
import com.teltalio.dao.OpenedCities;
import com.teltalio.dao.Orders;
import com.teltalio.dao.Teller;
import com.teltalio.util.LogUtil;

public class DBManager {
	private static final String dbName = "zc";
	/**
	 * Schema version passed to SQLiteOpenHelper; when this is higher than the version stored in an
	 * existing file, the helper calls onUpgrade on the next open.
	 */
	private static final int VERSION = 12;
	private Context mContext = null;
	private DbHelper myHelper = null;
	private SQLiteDatabase mDb; 
	/**
	 * Lazily built and then kept for the life of the process, along with the Context that was
	 * passed to the first getInstance call.
	 */
	private static DBManager mInstance = null;
	
	public DBManager(Context context) {
		mContext = context;
		log("DBManager------dbName:" + dbName);
		// Building the helper does not open the file; the file is created or opened on the first
		// getDb call.
		myHelper = new DbHelper(mContext, dbName + ".db", null, VERSION);//开启数据库
	}
	
	/**
	 * The context argument is used only when the instance is first built; later calls ignore it
	 * and get the same manager.
	 */
	public static DBManager getInstance(Context context) {
		LogUtil.log("DBManager", "getInstance------");
		if (mInstance == null) {
			mInstance = new DBManager(context);
		}
		return mInstance;
	}
	
	/**
	 * Synchronized on this manager, so open calls from different threads run one at a time.
	 */
	public synchronized SQLiteDatabase getDb(boolean isWriteable) {
		return isWriteable ? myHelper.getWritableDatabase() : myHelper.getReadableDatabase();
	}
	
	public void close() {
		myHelper.close();
	}
	
	/**
	 * A null where clause deletes every row but keeps the table; the caller supplies the handle,
	 * normally from getDb(true).
	 */
	public void deleteTableData(String tabName, SQLiteDatabase db) {
		db.delete(tabName, null, null);
	}
	
	private class DbHelper extends SQLiteOpenHelper {

		public DbHelper(Context context, String name, CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			log("onCreate----------````````````");
			
			// Runs only when the database file does not exist yet, inside the helper's open
			// transaction.
			createAllTable(db);
			log("createAllTable End----------");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Runs when VERSION is higher than the stored version; only the CustomerName table is
			// created here, and the other tables stay as they were.
			CustomerName.creat(db);
		}
		
		private void createAllTable(SQLiteDatabase db) {
			AdvertisingDao.creat(db);
			OpenedCities.creat(db);
			Credits.creat(db);
			CustomerTypes.creat(db);
			Customers.creat(db);
			Coupons.creat(db);
			Orders.creat(db);
			Teller.creat(db);
			NearlyTypePicture.creat(db);
			ImageByte.creat(db);
			CustomerName.creat(db);
		}
		
		private void dropAllTable(SQLiteDatabase db) {
			AdvertisingDao.drop(db);
			OpenedCities.drop(db);
			Credits.drop(db);
			CustomerTypes.drop(db);
			Customers.drop(db);
			Coupons.drop(db);
			Orders.drop(db);
			Teller.drop(db);
			CustomerName.drop(db);
		}
	}
	
	private void log(String msg) {
		LogUtil.log("DBManager", msg);
	}

}
