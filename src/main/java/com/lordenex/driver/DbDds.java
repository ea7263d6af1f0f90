/*
 * Inserts one row into stu_table through a parameterized statement, binding addr1, addr2, pid, wav
 * and time in that column order.
 */
package com.lordenex.driver;

import android.database.sqlite.SQLiteDatabase;

public class DbDds {

    public boolean insert(String addr1, String addr2, long pid, long time, String wav) {
        SQLiteDatabase db = null;
        String stuSql = "insert into stu_table(addr1,addr2,pid,wav,time) " +
                "values(?,?,?,?,?)";
        db.execSQL(stuSql, new Object[]{addr1, addr2, pid, wav, time});
        return false;
    }
}
