/*
 * Opens the app's SQLite database through one shared helper and defines its three tables, dds,
 * mydds and mymoney. Callers use getInstance, which creates the helper on the first call and
 * returns getReadableDatabase. Android then calls onCreate for a new file and onUpgrade when
 * DB_VERSION is higher than the stored version.
 */
package com.lordenex.driver;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "aidadi.db";
    /**
     * Raising this value above the installed version runs onUpgrade, which throws away every row
     * in all three tables.
     */
    private static final int DB_VERSION = 15;
    public static final String TABLE_NAME = "dds";
    public static final String myOrder = "mydds";
    public static final String myMoney = "mymoney";
    private static DBHelper dbHelper = null;

    private DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

    }

    public static SQLiteDatabase getInstance(Context context) {
        // The helper keeps the context from the first call, and contexts passed in later calls are
        // ignored.
        if (dbHelper == null) {
            dbHelper = new DBHelper(context, DB_NAME, null, DB_VERSION);
        }
        return dbHelper.getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Any SQL error is printed and swallowed, so a failed create leaves the table missing
        // without telling the caller.
        try {
            //每当创建表格之前，先判断一下这个表格是否已经存在
            //建表
            String sql = "create table if not exists dds (id integer primary key AUTOINCREMENT, "
                    + "addr1 text,addr2 text, pid INTEGER,tid INTEGER DEFAULT(0), wav text,"
                    + "time text,isread INTEGER NOT NULL DEFAULT(0),mob text,lat text,lng text,"
                    + "qdlat text,qdlng text,dis INTEGER,taxi text,uid INTEGER,fuwu INTEGER,"
                    + "gettime INTEGER,mTag INTEGER,taxiMob text,ossUrl text)";
            sqLiteDatabase.execSQL(sql);
            //建表我的订单
            String sqlmy = "create table if not exists mydds (id integer primary key AUTOINCREMENT, "
                    + "pid INTEGER,tid INTEGER DEFAULT(0), uid INTEGER,"
                    + "gettime INTEGER,mTag INTEGER)";
            sqLiteDatabase.execSQL(sqlmy);

            //建表我的收益
            String sqlmymoney = "create table if not exists mymoney (id integer primary key AUTOINCREMENT, "
                    + "order_no text,pay_amount INTEGER DEFAULT(0), pay_channel text,"
                    + "pay_time INTEGER,gettime INTEGER)";
            sqLiteDatabase.execSQL(sqlmymoney);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Each drop is followed by onCreate. Thanks to "if not exists", tables that are already
        // rebuilt stay as they are, so after the third call all three tables exist again and are
        // empty.
        String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
        sqLiteDatabase.execSQL(sql);
        onCreate(sqLiteDatabase);
        String sqlmy = "DROP TABLE IF EXISTS " + myOrder;
        sqLiteDatabase.execSQL(sqlmy);
        onCreate(sqLiteDatabase);
        String sqlmymoney = "DROP TABLE IF EXISTS " + myMoney;
        sqLiteDatabase.execSQL(sqlmymoney);
        onCreate(sqLiteDatabase);
    }
}
