package com.lordenex.driver;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one writable connection, opened in the constructor, which every method below uses for the
 * dds table.
 */
public class DBManagerBK {
	private DBHelperBK helper;
	private SQLiteDatabase db;

	public DBManagerBK(Context context) {
		helper = new DBHelperBK(context);
		// 因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName,
		// 0,
		// mFactory);
		// 所以要确保context已初始化,我们可以把实例化DBManager的步骤放在Activity的onCreat里
		db = helper.getWritableDatabase();
	}

	/**
	 * add orders
	 * 
	 * @param dds
	 */
	public void add(List<Dds> dds) {
		// 采用事务处理，确保数据完整性
		db.beginTransaction(); // 开始事务
		// If any insert throws, endTransaction runs without setTransactionSuccessful, so the whole
		// batch is rolled back, not just the failing row.
		try {
			for (Dds dd : dds) {
				db.execSQL(
						"INSERT INTO dds(addr1,addr2,pid,wav,time,isread,mob,lat,lng,dis,taxi,uid,gettime)  VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { dd.getAddr1(),dd.getAddr2(),dd.getPid(),
						dd.getWav(),dd.getTime(), dd.getIsread(),dd.getMob(),
						dd.getLat(),dd.getLng(), dd.getDis(),dd.getTaxi(),dd.getUid(),
						dd.getGettime()
						});
			}
			db.setTransactionSuccessful(); // 设置事务成功完成
		} finally {
			db.endTransaction(); // 结束事务
		}
	}
	
	/**
	 * add order
	 *
	 * @param dd
	 */
	public void add1(Dds dd) {
		db.execSQL(
				"INSERT INTO dds(addr1,addr2,pid,wav,time,isread,mob,lat,lng,dis,taxi,uid,gettime)  VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { dd.getAddr1(),dd.getAddr2(),dd.getPid(),
				dd.getWav(),dd.getTime(), dd.getIsread(),dd.getMob(),
				dd.getLat(),dd.getLng(), dd.getDis(),dd.getTaxi(),dd.getUid(),
				dd.getGettime()
				});
	}

	public void add1(String addr1,String addr2,String pid,
			String wav,String time, short isread,String mob,
			String lat,String lng, int dis,String taxi,int uid,int gettime) {
		// Any exception, such as a non-numeric pid or a null time, is only printed, and no row is
		// inserted. The caller is not told.
		try{
		Long duze;
		duze=Long.valueOf(-1);
		//pid 越来越大，可能到30亿，大于32位的int。
		duze = Long.parseLong(pid);
		
		String sql ="insert into dds(addr1,addr2,pid,wav," +
		"time,isread,mob,lat,lng,dis,taxi,uid,gettime) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
		String timeValue;
		
		Log.e(pid,"long:"+duze);
		// time为0或2时，以pid作为time存入
		if(time.equals("0")||time.equals("2")){
			// For example, time "2" with pid "3000000001" stores time as "3000000001".
			timeValue = String.valueOf(duze);

		}else{
		 timeValue = time;
		}
		 
		// pid is bound as a Long, so values beyond the int range keep their full value.
		db.execSQL(sql, new Object[] { addr1, addr2, duze, wav, timeValue,
				isread, mob, lat, lng, dis, taxi, uid, gettime });
		
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * delete all orders
	 * 
	 */
	public void deleteAll() {
		db.execSQL("delete from dds");
	}
	public void delete1(long pid) {
		db.execSQL("delete from dds where pid="+pid);
	}
	
	/**
	 * query the first 3 orders, unread first, newest first
	 * 
	 * @return List<Dds>
	 */
	public List<Dds> query3() {
		ArrayList<Dds> dds = new ArrayList<Dds>();
		// Rows with isread 0 come first, then higher isread values; within each, the larger pid
		// comes first. "limit 0,3" means offset 0 and at most 3 rows.
		Cursor c = db.rawQuery("SELECT distinct * FROM dds order by isread asc,pid desc limit 0,3", null);
		
		while (c.moveToNext()) {
			Dds dd = new Dds();
			
			dd.setPid(c.getString(c.getColumnIndex("pid")));
dd.setAddr1(c.getString(c.getColumnIndex("addr1")));
dd.setAddr2(c.getString(c.getColumnIndex("addr2")));
dd.setWav(c.getString(c.getColumnIndex("wav")));
dd.setTime(c.getString(c.getColumnIndex("time")));
dd.setIsread(c.getShort(c.getColumnIndex("isread")));
dd.setMob(c.getString(c.getColumnIndex("mob")));
dd.setLat(c.getString(c.getColumnIndex("lat")));
dd.setLng(c.getString(c.getColumnIndex("lng")));
dd.setDis(c.getShort(c.getColumnIndex("dis")));
dd.setTaxi(c.getString(c.getColumnIndex("taxi")));
dd.setUid(c.getInt(c.getColumnIndex("uid")));
dd.setGettime(c.getInt(c.getColumnIndex("gettime")));
dds.add(dd);
		}
		c.close();
		return dds;
	}
	
	/**
	 * return true if the pid exists, or the same mob was received
	 * within the last 60 seconds
	 * @param pid
	 * @param mob
	 * @return
	 */
	public boolean  queryByTag(long pid,String mob) {
		// Seconds since the epoch, the same unit as gettime. With currentTime 1000, a mob row
		// matches only if gettime > 940.
		int currentTime = (int) (System.currentTimeMillis() / 1000);
		 Cursor cursor = db.rawQuery("SELECT * FROM dds " +
		 " where pid="+pid+" or (gettime>"+(currentTime-60)+" AND mob=?)",
		 new String[] { mob });
		try {
		if (cursor.getCount()==0) {
			return false;
		} else{
			return true;
		} 
		} finally {
			cursor.close();
		}
		
	}
	
	/**
	 * query all orders, return cursor
	 * 
	 * @return Cursor
	 */
	public Cursor queryTheCursor() {
		// The caller owns this cursor and must close it.
		Cursor c = db.rawQuery("SELECT * FROM dds", null);
		return c;
	}

	/**
	 * close database
	 */
	public void closeDB() {
	 if(db!=null){
		db.close();
	 }

	}
	
	public boolean isOpen(){
		// db is never set back to null, so the connection's own open state is checked too.
		if(db==null||!db.isOpen()){
			return false;
		}else{
			return true;
		}

	}
	/**
	 * delete old orders
	 */
	public void deleteOldOrders() {
		int currentTime = (int) (System.currentTimeMillis() / 1000);
		// Rows older than 150 seconds go, and so do rows with isread 2 or 4, whatever their age.
		db.execSQL("delete from dds where gettime<" +(currentTime-150)+" or isread=2 or isread=4");
	}
	/**
	 * set isread =1
	 * @param pid
	 */
	public void isread(long pid) {
		db.execSQL("update dds set isread=1 where pid="+pid);
	}
	/**
	 * set isread =2
	 * 已读，可以删掉
	 * @param pid 
	 */
	public void canDel(long pid) {
		db.execSQL("update dds set isread=2 where pid="+pid);
	}

	/**
	 * set isread =3
	 * @param pid
	 */
	public void isClick(long pid) {
		db.execSQL("update dds set isread=3 where pid="+pid);
	}

	/**
	 * set isread =4 and record the taxi and uid
	 * @param pid
	 * @param taxi
	 * @param uid
	 */
	public void isQD(long pid,String taxi,int uid) {
		db.execSQL("update dds set isread=4,taxi=?,uid=?"
				+" where pid=?", new Object[] { taxi, uid, pid });
	}
}
