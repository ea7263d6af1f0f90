/*
 * Opens the aidadi.db SQLite database at version 6 and defines its single dds table.
 */
package com.lordenex.driver;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelperBK extends SQLiteOpenHelper {
	public static final String TABLE_NAME = "dds";

	private static final int DB_VERSION = 6;
	private static final String DB_NAME = "aidadi.db";
	

	public DBHelperBK(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * 当数据库不存在时，调用此方法在创建数据库之后，创建表
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// id autoincrements and isread defaults to 0 and may not be null. The other columns accept
		// null.
		String sql = "create table if not exists dds (id integer primary key AUTOINCREMENT, addr1 text,addr2 text, pid INTEGER, wav text,time text,isread INTEGER NOT NULL DEFAULT(0),mob text,lat text,lng text,dis INTEGER,taxi text,uid INTEGER,gettime INTEGER)";
		sqLiteDatabase.execSQL(sql); 
	}
 	/**
	 * 当数据库版本号发生变化时，调用此方法
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldvsision,
			int newVersion) {
		// Any version increase drops dds with all its rows and rebuilds it empty, so stored data
		// is not carried across versions.
		String sql="DROP TABLE IF EXISTS dds";
		sqLiteDatabase.execSQL(sql);
		onCreate(sqLiteDatabase);
	}
}
