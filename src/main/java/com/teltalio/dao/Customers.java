/*
 * Persists per-account merchant records in the customer table, one text column for each Customer
 * property plus the owning user account. insertCustomer maps a list of Customer objects through
 * getContentValues and writes them in one transaction, getCustomers rebuilds Customer objects for
 * one account, and clean removes that account's rows. The table name and the customerId column
 * name are public so other code can refer to them, while every other column name stays private.
 * Each data method opens its database through the DBManager and closes it before returning.
 */
package com.teltalio.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.teltalio.db.DBManager;
import com.teltalio.model.Customer;

import java.util.ArrayList;
import java.util.List;

/**
 * 商户Table
 */
public class Customers implements BaseColumns {

	// TABLE INFORMATION
	public static final String TABLE_NAME = "customer";

	/**
	 * _ID is the only key; getContentValues leaves it out so SQLite numbers each row.
	 */
	private static final String DB_FIELD_ID = BaseColumns._ID;

	/**
	 * 用户账户 (TEXT)
	 */
	private static final String DB_FIELD_USERACCOUNT = "userAccount";

	/**
	 * 地址(TEXT)
	 */
	private static final String DB_FIELD_ADDR = "addr";

	/**
	 * 城市 (TEXT)
	 */
	private static final String DB_FIELD_CITY = "city";

	/**
	 * 时间 (TEXT)
	 */
	private static final String DB_FIELD_COMMERCIALTIME = "commercialTime";

	/**
	 * 优惠券 (TEXT)
	 */
	private static final String DB_FIELD_COUPON = "coupon";

	/**
	 * 商家账户 (TEXT)
	 */
	public static final String DB_FIELD_CUSTOMERID = "customerId";

	/**
	 * 商家名称 (TEXT)
	 */
	private static final String DB_FIELD_CUSTOMERNAME = "customerName";

	/**
	 * 商家详细介绍 (TEXT)
	 */
	private static final String DB_FIELD_DETAIL = "detail";

	/**
	 * 距离 (TEXT)
	 */
	private static final String DB_FIELD_DISTANCE = "distance";

	/**
	 * 邮箱 (TEXT)
	 */
	private static final String DB_FIELD_EMAIL = "email";

	/**
	 * 商家图片 (TEXT)
	 */
	private static final String DB_FIELD_FACEPHOTO = "facePhoto";

	/**
	 * 介绍 (TEXT)
	 */
	private static final String DB_FIELD_INTRO = "intro";

	/**
	 * 商家图标 (TEXT)
	 */
	private static final String DB_FIELD_LOGO = "logo";

	/**
	 * 商家类型编号 (TEXT)
	 */
	private static final String DB_FIELD_TYPEID = "typeId";

	/**
	 * 纬度 (TEXT)
	 */
	private static final String DB_FIELD_LATITUDE = "latitude";

	/**
	 * 经度 (TEXT)
	 */
	private static final String DB_FIELD_LONGITUDE = "longitude";

	/**
	 * 图片 (TEXT)
	 */
	private static final String DB_FIELD_PHOTOES = "photoes";

	/**
	 * 省份(TEXT)
	 */
	private static final String DB_FIELD_PROVICE= "provice";

	/**
	 * 手机 (TEXT)
	 */
	private static final String DB_FIELD_MOBILEPHONE = "mobilePhone";

	/**
	 * 返还积分 (TEXT)
	 */
	private static final String DB_FIELD_RETURNCREDIT = "returnCredit";

	/**
	 * 返还现金积分 (TEXT)
	 */
	private static final String DB_FIELD_RETURNCASHCREDIT = "returnCashCredit";

	/**
	 * 固定电话 (TEXT)
	 */
	private static final String DB_FIELD_TEL = "tel";
	/**
	 *  The default Create Table sentence.
	 *  商家 表格
	 */
	private static final String CREATE_TABLE = "create table " + TABLE_NAME + " ( " +
			DB_FIELD_ID + " integer primary key , " +
			DB_FIELD_ADDR + " text, " +
			DB_FIELD_CITY + " text, " +
			DB_FIELD_COMMERCIALTIME + " text, " +
			DB_FIELD_COUPON + " text, " +
			DB_FIELD_CUSTOMERID + " text, " +
			DB_FIELD_CUSTOMERNAME + " text, " +
			DB_FIELD_DETAIL + " text, " +
			DB_FIELD_DISTANCE + " text, " +
			DB_FIELD_EMAIL + " text, " +
			DB_FIELD_FACEPHOTO + " text, " +
			DB_FIELD_INTRO + " text, " +
			DB_FIELD_LOGO + " text, " +
			DB_FIELD_TYPEID + " text, " +
			DB_FIELD_LATITUDE + " text, " +
			DB_FIELD_LONGITUDE + " text, " +
			DB_FIELD_PROVICE + " text, " +
			DB_FIELD_MOBILEPHONE + " text, " +
			DB_FIELD_RETURNCREDIT + " text, " +
			DB_FIELD_USERACCOUNT + " text, " +
			DB_FIELD_RETURNCASHCREDIT + " text, " +
			DB_FIELD_TEL +	" text ) ;" ;

	/**
	 * Default Constructor.
	 */
	public Customers(){
	}

	/**
	 * 生成表格.
	 * @param db
	 */
	public static void creat(SQLiteDatabase db) {
		// Column order here differs from the order getContentValues fills them, which is harmless
		// because values are put and read by name; the statement fails if the table already
		// exists.
		db.execSQL(CREATE_TABLE);
	}

	/**
	 * 删除表格.
	 * @param db
	 */
	public static void drop(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}

	/**
	 * 获取Customer对象的键值对
	 * @param userAccount 用户账号
	 * @param customer Customer对象
	 * @return Customer对象键值对
	 */
	private static ContentValues getContentValues(String userAccount, Customer customer) {
		// The account is not a Customer property, so it is added here to tie each row to an
		// account; getCustomers and clean use it only as a filter.
		ContentValues keyPair = new ContentValues();

		keyPair.put(DB_FIELD_USERACCOUNT, userAccount);
		keyPair.put(DB_FIELD_ADDR, customer.getAddr());
		keyPair.put(DB_FIELD_CITY, customer.getCity());
		keyPair.put(DB_FIELD_COMMERCIALTIME, customer.getCommercialTime());
		keyPair.put(DB_FIELD_COUPON, customer.getCoupon());
		keyPair.put(DB_FIELD_CUSTOMERID, customer.getCustomerId());
		keyPair.put(DB_FIELD_CUSTOMERNAME, customer.getCustomerName());
		keyPair.put(DB_FIELD_DETAIL, customer.getDetail());
		keyPair.put(DB_FIELD_DISTANCE, customer.getDistance());
		keyPair.put(DB_FIELD_EMAIL, customer.getEmail());
		keyPair.put(DB_FIELD_FACEPHOTO, customer.getFacePhoto());
		keyPair.put(DB_FIELD_INTRO, customer.getIntro());
		keyPair.put(DB_FIELD_LOGO, customer.getLogo());
		keyPair.put(DB_FIELD_TYPEID, customer.getTypeId());
		keyPair.put(DB_FIELD_LATITUDE, customer.getLatitude());
		keyPair.put(DB_FIELD_LONGITUDE, customer.getLongitude());
		keyPair.put(DB_FIELD_PROVICE, customer.getProvice());
		keyPair.put(DB_FIELD_MOBILEPHONE, customer.getMobilePhone());
		keyPair.put(DB_FIELD_RETURNCREDIT, customer.getReturnCredit());
		// The returnCashCredit column holds the solo credit percent, and getCustomers reads it
		// back through setSoloCreditPercent, so both sides must change together.
		keyPair.put(DB_FIELD_RETURNCASHCREDIT, customer.getSoloCreditPercent());
		keyPair.put(DB_FIELD_TEL, customer.getTel());
		return keyPair;
	}

	/**
	 * 插入商家信息
	 * @param userAcciunt 用户账号
	 * @param customers 商家信息
	 * @param dm
	 */
	public static void insertCustomer(String userAcciunt, List<Customer> customers, DBManager dm) {
		// All customers are written in one transaction, so the batch is committed together when
		// endTransaction runs after setTransactionSuccessful.
		SQLiteDatabase db = dm.getDb(true);
		db.beginTransaction();	// 手动设置开始事务

		for (Customer customer : customers) {
			ContentValues values = getContentValues(userAcciunt, customer);
			// With _ID absent and customerId not unique, CONFLICT_REPLACE finds no conflict, so a
			// customer inserted twice for one account appears twice in getCustomers.
			db.insertWithOnConflict(TABLE_NAME, null, values,SQLiteDatabase.CONFLICT_REPLACE);
		}

		db.setTransactionSuccessful();	// 设置事务处理成功，不设置会自动回滚不提交
		db.endTransaction();			// 处理完成
		db.close();
	}

	/**
	 * 根据用户账号获取商家信息
	 * @param userAccount
	 * @param dm
	 * @return
	 */
	public static List<Customer> getCustomers(String userAccount, DBManager dm) {
		SQLiteDatabase db = dm.getDb(false);
		String sql = "select * from " + TABLE_NAME;
		sql += " Where " + DB_FIELD_USERACCOUNT + " = ?";
		// String.valueOf turns a null account into the text "null", so it finds only rows holding
		// that text, not rows inserted with a null account.
		Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(userAccount) });
		List<Customer> result = new ArrayList<Customer>();
		// An account with no rows gives null, not an empty list; otherwise the list follows the
		// cursor's row order.
		if (cur.moveToFirst()){
			do{
				Customer customer = new Customer();
				// getColumnIndexOrThrow throws IllegalArgumentException when a column is absent,
				// so a table lacking any of these columns makes the read fail instead of returning
				// partly filled objects.
				customer.setAddr(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_ADDR)));
				customer.setCity(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_CITY)));
				customer.setCommercialTime(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_COMMERCIALTIME)));
				customer.setCoupon(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_COUPON)));
				customer.setCustomerId(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_CUSTOMERID)));
				customer.setCustomerName(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_CUSTOMERNAME)));
				customer.setDetail(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_DETAIL)));
				customer.setDistance(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_DISTANCE)));
				customer.setEmail(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_EMAIL)));
				customer.setFacePhoto(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_FACEPHOTO)));
				customer.setIntro(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_INTRO)));
				customer.setLogo(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_LOGO)));
				customer.setTypeId(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_TYPEID)));
				customer.setLatitude(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_LATITUDE)));
				customer.setLongitude(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_LONGITUDE)));
				customer.setProvice(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_PROVICE)));
				customer.setMobilePhone(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_MOBILEPHONE)));
				customer.setReturnCredit(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_RETURNCREDIT)));
				customer.setSoloCreditPercent(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_RETURNCASHCREDIT)));
				customer.setTel(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_TEL)));
				result.add(customer);	// 生成商家对象，并添加到商家列表中
			}while (cur.moveToNext());
			cur.close();	// 关闭指针
			db.close();
		}else{
			cur.close();
			db.close();
			result = null;
		}
		return result;
	}

	/**
	 * 清除用户的商家信息
	 * @param userAccount
	 * @param dm
	 */
	public static void clean(String userAccount, DBManager dm) {
		SQLiteDatabase db = dm.getDb(true);
		String whereClause = "delete from " + TABLE_NAME;

		whereClause += " Where " + DB_FIELD_USERACCOUNT + " = ?";

		// Deletes only the given account's merchants; rows of other accounts stay.
		db.execSQL(whereClause, new Object[] { String.valueOf(userAccount) });
		db.close();
	}
}
