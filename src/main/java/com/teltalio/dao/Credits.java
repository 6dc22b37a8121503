/*
 * Keeps a local SQLite copy of a user's credit records in the credits table, with every value
 * stored as text. creat and drop build and remove the table, insertCredit writes a batch of Credit
 * objects in one transaction, getCredits reads them back a page at a time with optional date and
 * type filters, and clean deletes one user's rows. Each data method takes its database from the
 * DBManager and closes it before returning on its normal path.
 */
package com.teltalio.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.teltalio.db.DBManager;
import com.teltalio.model.Credit;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class Credits implements BaseColumns {

	// TABLE INFORMATION
	private static final String TABLE_NAME = "credits";

	/**
	 * 自增长ID (INTEGER)
	 */
	private static final String DB_FIELD_ID = BaseColumns._ID;

	/**
	 * 用户账号 (TEXT)
	 */
	private static final String DB_FIELD_USERID = "userId";

	/**
	 * 序号 (TEXT)
	 */
	private static final String DB_FIELD_FLOWID = "flowID";

	/**
	 * 积分 (TEXT)
	 */
	private static final String DB_FIELD_CREDIT = "credit";

	/**
	 * 类型 (TEXT)
	 */
	private static final String DB_FIELD_TYPE = "type";

	/**
	 * 类型名称(TEXT)
	 */
	private static final String DB_FIELD_TYPENAME= "typeName";

	/**
	 * 状态(TEXT)
	 */
	private static final String DB_FIELD_STATUS = "status";

	/**
	 * 时间(TEXT)
	 */
	private static final String DB_FIELD_ENTRYTIME = "entryTime";

	/**
	 *  The default Create Table sentence.
	 */
	private static final String CREATE_TABLE = "create table " + TABLE_NAME + " ( " +
			DB_FIELD_ID + " integer primary key, " +
			DB_FIELD_USERID + " text, " +
			DB_FIELD_FLOWID + " text, " +
			DB_FIELD_CREDIT +  " text, " +
			DB_FIELD_TYPE + " text, " +
			DB_FIELD_TYPENAME + " text, " +
			DB_FIELD_STATUS + " text, " +
			DB_FIELD_ENTRYTIME + " text ) ;";

	/**
	 * Default Constructor.
	 */
	public Credits(){
	}

	/**
	 * 生成表格.
	 * @param db
	 */
	public static void creat(SQLiteDatabase db) {
		// The statement has no IF NOT EXISTS, so it fails when the table is already there; drop
		// must run first when rebuilding.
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
	 * 获取Credit对象的键值对
	 * @param userId 用户ID
	 * @param credit Credit对象
	 * @return Credit对象键值对
	 */
	private static ContentValues getContentValue(String userId, Credit credit) {
		// The user id is stored in every row next to the credit's own fields, and _ID is left out
		// so SQLite assigns it.
		ContentValues keyPair = new ContentValues();

		keyPair.put(DB_FIELD_USERID, userId);
		keyPair.put(DB_FIELD_FLOWID, credit.getFlowID());
		keyPair.put(DB_FIELD_CREDIT, credit.getCredit());
		keyPair.put(DB_FIELD_TYPE, credit.getType());
		keyPair.put(DB_FIELD_TYPENAME, credit.getTypeName());
		keyPair.put(DB_FIELD_STATUS, credit.getStatus());
		keyPair.put(DB_FIELD_ENTRYTIME, credit.getEntryTime());

		return keyPair;
	}
	/**
	 * 插入积分信息
	 * @param userId
	 * @param credits
	 * @param dm
	 */
	public static void insertCredit(String userId, List<Credit> credits, DBManager dm) {
		SQLiteDatabase db = dm.getDb(true);
		db.beginTransaction();	// 手动设置开始事务

		for (Credit credit : credits) {
			ContentValues values = getContentValue(userId, credit);
			// The values carry no _ID, and the table built by creat has no other unique column, so
			// CONFLICT_REPLACE finds no clash and each credit is appended; inserting the same list
			// twice stores it twice unless clean runs first.
			db.insertWithOnConflict(TABLE_NAME, null, values,SQLiteDatabase.CONFLICT_REPLACE);
		}

		db.setTransactionSuccessful();	// 设置事务处理成功，不设置会自动回滚不提交
		db.endTransaction();			// 处理完成
		db.close();
	}

	/**
	 * 分页获取积分信息
	 * @param UserAccount
	 * @param temptype
	 * @param page
	 * @param dm
	 * @return
	 */
	public static List<Credit> getCredits(String UserAccount,String startDate,String endDate, String temptype,int page,int PageSize, DBManager dm) {

		// Pages count from 1: page 1 gives offset 0, and page 3 with PageSize 10 gives Limit 10
		// Offset 20.
		int index = page - 1;
		SQLiteDatabase db = dm.getDb(false);
		StringBuilder sb = new StringBuilder();
		List<String> args = new ArrayList<String>();
		sb.append("select * from " + TABLE_NAME);
		sb.append(" Where userId = ?");
		args.add(String.valueOf(UserAccount));
		// entryTime is a text column, so these bounds compare as strings and follow date order
		// only when all values share one sortable format; a bound that StringUtil.isEmpty accepts
		// adds no condition.
		if (!StringUtil.isEmpty(startDate)) {
			sb.append(" and entryTime >= ?");
			args.add(startDate);
		}
	 	if (!StringUtil.isEmpty(endDate)) {
	 		sb.append(" and entryTime <= ?");
	 		args.add(endDate);
	 	}
		// temptype "3" keeps rows whose type is '支出', "1" keeps '收入', and any other value applies
		// no type filter.
		if(temptype.equals("3"))
		sb.append(" and type = '" + "支出" + "'");
		if(temptype.equals("1"))
		sb.append(" and type = '" + "收入" + "'");
		sb.append(" Limit "+String.valueOf(PageSize)+" Offset " + String.valueOf(index * PageSize));
		Cursor cur = db.rawQuery(sb.toString(), args.toArray(new String[args.size()]));
		List<Credit> result = new ArrayList<Credit>(cur.getCount());
		// When nothing matches, the method returns null rather than an empty list, so callers must
		// check for null.
		if (cur != null && cur.moveToFirst()) {
			do {
				Credit credit = new Credit();
				credit.setFlowID(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_FLOWID)));
				credit.setCredit(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_CREDIT)));
				credit.setType(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_TYPE)));
				credit.setTypeName(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_TYPENAME)));
				credit.setStatus(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_STATUS)));
				credit.setEntryTime(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_ENTRYTIME)));
				result.add(credit);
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
	 * 清除用户的积分信息
	 * @param result 用户ID
	 * @param dm
	 */
	public static void clean(String result, DBManager dm) {
		SQLiteDatabase db = dm.getDb(true);
		String whereClause = "delete from " + TABLE_NAME;

		whereClause += " Where userId = ?";

		// String.valueOf turns a null id into the text "null", which matches only rows holding
		// that text, not rows whose userId insertCredit stored as SQL NULL.
		db.execSQL(whereClause, new Object[] { String.valueOf(result) });
		db.close();
	}
}
