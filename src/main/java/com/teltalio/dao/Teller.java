/*
 * Stores teller accounts as a number and a password in a tellers table. insert and update save the
 * password as salt:hash from hashPwd, a PBKDF2 hash with a fresh random salt, and isSuccess checks
 * an attempt by re-hashing it with the salt taken from the stored value and comparing in constant
 * time. Teller instances are plain holders filled row by row by the read methods. Write methods
 * return 1 or 0 instead of throwing.
 */
package com.teltalio.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.teltalio.db.DBManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * 营销员表操作类
 */
public class Teller implements BaseColumns {

	// 表名
	private static final String TABLE_NAME = "tellers";

	/**
	 * Holds the column name number; several queries spell number and pwd as literals, so renaming
	 * a column means changing those too.
	 */
	private static final String BANKID = "number";
	private static final String PWD = "pwd";

	// 建表语句
	public static final String CREATE_TABLE = "create table " + TABLE_NAME
			+ " ( "	+ _ID + " integer primary key, " 
			        + BANKID + " text,  " 
			        + PWD + "  text ) ;";

    public String number;
    public String pwd;	

	public Teller() {
		
	}

	/**
	 * 创建表
	 * 
	 * @param db
	 */
	public static void creat(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	/**
	 * 删除表
	 * 
	 * @param db
	 */
	public static void drop(SQLiteDatabase db) {
		String dropSql = "DROP TABLE IF EXISTS ";
		db.execSQL(dropSql + TABLE_NAME);
	}
	
	/**
	 * 构造方法
	 * 
	 * @param number
	 * @param pwd
	 */
	public Teller(String number, String pwd) {
		this.number = number;
		this.pwd = pwd;
	}
	
	
	/**
	 * 密码以加盐的PBKDF2散列保存，格式为 盐:散列；salt为null时取新的随机盐
	 */
	private static String hashPwd(String pwd, String salt) throws Exception {
		// A null salt draws 16 random bytes written as unsigned hex, with leading zeros dropped,
		// so it may be shorter than 32 characters. The salt's UTF-8 text, not the raw bytes, feeds
		// PBKDF2WithHmacSHA1 at 10000 iterations and 256 bits, so verification must pass back
		// exactly the same hex string.
		if (salt == null) {
			byte[] b = new byte[16];
			new SecureRandom().nextBytes(b);
			salt = new BigInteger(1, b).toString(16);
		}
		byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(
				new PBEKeySpec(pwd.toCharArray(), salt.getBytes("UTF-8"), 10000, 256)).getEncoded();
		// Hex digits hold no colon, so splitting the stored value on a colon recovers the salt.
		return salt + ":" + new BigInteger(1, hash).toString(16);
	}

	/**
	 * 插入数据
	 * @param number
	 * @param pwd
	 * @param dm
	 * @return
	 */
	public static int insert(String number, String pwd, DBManager dm) {
		Log.e("SQLite", "----insert----");
		SQLiteDatabase db = dm.getDb(true);
		db.beginTransaction();
		try {
			// Positional values follow the CREATE_TABLE column order, and null lets SQLite assign
			// _id; number is not unique, so the same number can be inserted twice.
			db.execSQL("insert into " + TABLE_NAME + " values(null,?, ?)", new Object[] {
					number, hashPwd(pwd, null) });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Returning here still runs finally, which ends the unmarked transaction so SQLite
			// rolls it back.
			return 0;
		} finally {
			db.endTransaction();
		}
		db.close();
		return 1;
	}
	
	
	
	/**
	 * 删除数据
	 * @param number
	 * @param dm
	 * @return
	 */
	public static int delete(String number, DBManager dm) {
		Log.e("SQLite", "----delete----");
		SQLiteDatabase db = dm.getDb(true);
		db.beginTransaction();
		try {
			// Exact match on number; 1 is returned even when no row matched, since execSQL reports
			// no count.
			db.execSQL("delete from " + TABLE_NAME + " where number = ?",
					new Object[] { number });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return 0;
		} finally {
			db.endTransaction();
		}
		db.close();
		return 1;
	}
	
	/**
	 * 修改数据
	 * @param number
	 * @param pwd
	 * @param dm
	 * @return
	 */
	public static int update(String number, String pwd, DBManager dm) {
		Log.e("SQLite", "----update----");
		SQLiteDatabase db = dm.getDb(true);
		db.beginTransaction();
		try {
			// Each update draws a new salt, so the stored text changes even for the same password;
			// 1 is returned even if no row has this number.
			db.execSQL("update " + TABLE_NAME + " set pwd = ?  where number = ?",
					new Object[] { hashPwd(pwd, null), number });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return 0;
		} finally {
			db.endTransaction();
		}
		db.close();
		return 1;
	}
	
	/**
	 * 判断营销员是否存在
	 * @param number
	 * @param dm
	 * @return
	 */
	public static boolean isExist(String number, DBManager dm) {
		boolean isNumber = false;
		SQLiteDatabase db = dm.getDb(false);
		Cursor cursor = null;
		try {
			// Scans all rows and compares number exactly in Java; the catch reports false if
			// anything throws, such as a row with a null number.
			cursor = db.rawQuery("select * from " + TABLE_NAME, null);
			// 遍历查询到的结果
			while (cursor.moveToNext()) {
				Teller teller = new Teller();
				teller.number = cursor.getString(cursor
						.getColumnIndex("number"));
				if (teller.number.equals(number)) {
					isNumber = true;
					break;
				}
			}
		} catch (Exception e) {
			isNumber = false;
			cursor.close();
			db.close();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isNumber;
	}
	
	
	/**
	 * 判断营销员输入帐号和密码是否正确
	 * @param number
	 * @param passwoard
	 * @param dm
	 * @return
	 */
	public static boolean isSuccess(String number, String passwoard, DBManager dm) {
		boolean isNumber = false;
		SQLiteDatabase db = dm.getDb(false);
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from " + TABLE_NAME, null);
			// 遍历查询到的结果
			while (cursor.moveToNext()) {
				Teller teller = new Teller();
				teller.number = cursor.getString(cursor
						.getColumnIndex("number"));
				teller.pwd = cursor.getString(cursor.getColumnIndex("pwd"));
				// Hashing the attempt with the stored salt rebuilds a salt:hash string, compared
				// byte by byte with MessageDigest.isEqual; a stored value without a colon uses its
				// whole text as the salt and so never matches.
				if (teller.number.equals(number)&&MessageDigest.isEqual(teller.pwd.getBytes("UTF-8"),
						hashPwd(passwoard, teller.pwd.split(":")[0]).getBytes("UTF-8"))) {
					isNumber = true;
					break;
				}
			}
		} catch (Exception e) {
			isNumber = false;
			cursor.close();
			db.close();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isNumber;
	}
	
	/**
	 * 查询数据
	 * @param number
	 * @param dm
	 * @return
	 */
	public static ArrayList<Teller> query(String number, DBManager dm) {
		Log.e("SQLite", "----query----");
		SQLiteDatabase db = dm.getDb(false);
		ArrayList<Teller> list = new ArrayList<Teller>();
		Cursor cursor;
		// A non-empty number matches as a substring through LIKE, where % and _ act as wildcards;
		// null or empty lists every row, and each pwd returned is the stored salt:hash text.
		if (number != null && !number.equals("")) {
			cursor = db
					.rawQuery("select * from " + TABLE_NAME + " where number like ?",
							new String[] { "%" + number + "%" });
		} else {
			cursor = db.rawQuery("select * from " + TABLE_NAME, null);
		}
		while (cursor.moveToNext()) {
			Teller teller = new Teller();
			teller.number = cursor.getString(cursor.getColumnIndex("number"));
			teller.pwd = cursor.getString(cursor.getColumnIndex("pwd"));
			Log.e("SQLite", teller.toString());
			list.add(teller);
		}
		cursor.close();
		db.close();
		if (list.size() == 0) {
			Log.e("SQLite", "****表中无数据****");
		}
		return list;
	}
	
	/**
	 * 判断营销员输入帐号和密码是否正确
	 * @param context
	 * @param mNumber
	 * @param mPwd
	 * @return
	 */
	public static boolean isLogin(Context context,String mNumber, String mPwd){
		boolean isLogin = false;
		// Takes the shared DBManager from the context rather than a passed-in manager.
		DBManager manager = DBManager.getInstance(context);
		SQLiteDatabase db = manager.getDb(false);
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from " + TABLE_NAME, null);
			// 遍历查询到的结果
			while (cursor.moveToNext()) {
				Teller teller = new Teller();
				teller.number = cursor.getString(cursor
						.getColumnIndex("number"));
				teller.pwd = cursor.getString(cursor.getColumnIndex("pwd"));
				if (teller.number.equals(mNumber)&&teller.pwd.equals(mPwd)) {
					isLogin = true;
					break;
				}
			}
		} catch (Exception e) {
			isLogin = false;
			cursor.close();
			db.close();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isLogin;
	}
}
