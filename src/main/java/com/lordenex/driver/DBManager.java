/*
 * Wraps one SQLite database handle from DBHelper with insert, query, update and delete calls over
 * three tables: dds (orders keyed by tid and pid, each with an isread status code), mymoney
 * (payments) and mydds (per-user records). Callers store rows through add, add1 or addMy and read
 * them back as Dds or getMoney objects. The update methods move an order's isread among the codes
 * 1 to 5, and the delete methods trim rows against time cut-offs in epoch seconds on gettime. Most
 * methods catch every exception, print it and return a default: 0, false, an empty list or an
 * empty Dds. CARURL.UID is shared static state, and queryMoneyCount and queryMyCount replace a
 * null or empty value with "0".
 */
package com.lordenex.driver;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lordenex.Utils.TimeDisUtils;

import java.util.ArrayList;
import java.util.List;

public class DBManager {

	/**
	 * The single handle shared by every method; closeDB closes it, and isOpen reports whether it
	 * is still open.
	 */
	private SQLiteDatabase db;

	public DBManager(Context context) {
		// DBHelper.getInstance hands back the SQLiteDatabase itself, so this class neither opens
		// the file nor creates tables.
		db = DBHelper.getInstance(context);
	}

	/**
	 * Inserts every Dds in one transaction. If any insert throws, setTransactionSuccessful is
	 * skipped and endTransaction rolls back all of them. Unlike most methods here, the exception
	 * then reaches the caller.
	 */
	public void add(List<Dds> dds) {
		db.beginTransaction(); // 开始事务
		try {
			for (Dds dds1 : dds) {
				// The twenty placeholders bind in the order of the column list, so a new column
				// needs its getter at the matching position in the array.
				db.execSQL(
						"INSERT INTO dds(addr1,addr2,pid,wav,time,isread,mob,lat,lng,qdlat,qdlng,dis,taxi,uid,gettime,fuwu,tid,mTag,taxiMob,ossUrl) " +
								" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] {dds1.getAddr1(),dds1.getAddr2(),dds1.getPid(),dds1.getWav(),dds1.getTime(),dds1.getIsread(),
						dds1.getMob(),dds1.getLat(),dds1.getLng(),dds1.getQdlat(),dds1.getQdlng(),dds1.getDis(),dds1.getTaxi(),
						dds1.getUid(),dds1.getGettime(),dds1.getFuwu(),dds1.getTid(),dds1.getmTag(),dds1.getTaxiMob(),dds1.getOssUrl()});
			}
			db.setTransactionSuccessful(); // 设置事务成功完成
		} finally {
			db.endTransaction(); // 结束事务
		}
	}
	
	/**
	 * Single-row form of add with no transaction; a failure is only printed, so the caller cannot
	 * tell whether the row was stored.
	 */
	public void add1(Dds dd) {
		try {
			db.execSQL("INSERT INTO dds(addr1,addr2,pid,wav,time,isread,mob,lat,lng,qdlat,qdlng,dis,taxi,uid,gettime,fuwu,tid,mTag,taxiMob,ossUrl) " +
					" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] {dd.getAddr1(),dd.getAddr2(),dd.getPid(),dd.getWav(),dd.getTime(),dd.getIsread(),
					dd.getMob(),dd.getLat(),dd.getLng(),dd.getQdlat(),dd.getQdlng(),dd.getDis(),dd.getTaxi(),
					dd.getUid(),dd.getGettime(),dd.getFuwu(),dd.getTid(),dd.getmTag(),dd.getTaxiMob(),dd.getOssUrl()});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * order_no and pay_channel are bound as parameters, while the three integers are written into
	 * the SQL text. gettime is the insertion moment in epoch seconds, kept apart from the pay_time
	 * passed in.
	 */
	public void addMoney(String order_no,int pay_amount,String pay_channel,int pay_time) {
		try {
			int gettime = (int) (System.currentTimeMillis()/1000);
			db.execSQL("INSERT INTO mymoney(order_no,pay_amount,gettime,pay_channel,pay_time) " +
					" VALUES(?,"+pay_amount+","+gettime+",?,"+pay_time+")",
					new Object[] {order_no, pay_channel});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * getTodayStartTime is divided by 1000, so it is taken as milliseconds and compared with the
	 * second-based gettime.
	 */
	public void deleteOldMoney() {
		try {
			db.execSQL("delete from mymoney where (gettime<"
					+ (TimeDisUtils.getTodayStartTime()/1000) + ")");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns today's summed pay_amount, not a row count. SUM over no matching rows still yields
	 * one row holding NULL, so the first branch is the one taken on an empty day.
	 */
	public int queryMoneyCount() {
		int cnt = 0;
		try {
			// Normalizes the shared UID as a side effect that every later reader of CARURL.UID
			// sees.
			if(CARURL.UID==null||CARURL.UID.equals("")){
				CARURL.UID="0";
			}
			Cursor c = db.rawQuery(
					"SELECT sum(pay_amount) as allMoney FROM  mymoney where gettime>="+TimeDisUtils.getTodayStartTime()/1000, null);
			if (c.moveToFirst()) {
				cnt = (c.getInt(c.getColumnIndex("allMoney")));
			}else{
				cnt=0;
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cnt;
	}

	/**
	 * True when at least one mymoney row has this order number; an exception also yields false.
	 */
	public boolean queryMoneyByNo(String order_no) {
		int cou = 0;
		try {
			Cursor c = db.rawQuery(
					"SELECT * FROM mymoney  where order_no=?", new String[] {order_no});
			cou = c.getCount();
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cou != 0;
	}

	/**
	 * DISTINCT only collapses rows that are equal in every column. pay_time is read back as a
	 * string even though addMoney stores it from an int.
	 */
	public List<getMoney> queryMoneyList() {
		List<getMoney> dds = new ArrayList<getMoney>();
		try {
			Cursor c = db.rawQuery(
					"SELECT distinct * FROM mymoney where gettime>="+TimeDisUtils.getTodayStartTime()/1000,
					null);
			while (c.moveToNext()) {
				getMoney dd = new getMoney();
				dd.setGettime(c.getInt(c.getColumnIndex("gettime")));
				dd.setOrder_no(c.getString(c.getColumnIndex("order_no")));
				dd.setPay_amount(c.getInt(c.getColumnIndex("pay_amount")));
				dd.setPay_channel(c.getString(c.getColumnIndex("pay_channel")));
				dd.setPay_time(c.getString(c.getColumnIndex("pay_time")));
				dds.add(dd);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dds;
	}

	/**
	 * tag is parsed as a millisecond timestamp and becomes pid. A non-numeric tag throws
	 * NumberFormatException, which is caught, so nothing is inserted.
	 */
	public void add1(String addr1,String addr2,String tag, String wav,String time,short isread, 
			String mob, String lat, String lng,String qdlat,
			String qdlng, int dis, String taxi,int uid,int gettime,int fuwu,int tid,int mTag,String ossUrl) {
		try {
			Long pid = (long) -1;
			pid = Long.parseLong(tag);
			// Drops stale rows after logging their age. For example, with now at 1,000,200,000 and
			// tag at 1,000,000,000 the age is 200,000 ms, which is at least 160,000, so nothing is
			// inserted.
			if(System.currentTimeMillis() - pid >= 160000){
				Log.e("DB-MGR---->",(System.currentTimeMillis() - pid)+"");
				return;
			}
			String ss = "t="+System.currentTimeMillis();
			Log.e(ss,"long:"+pid);
			// taxiMob is fixed to 0 in the SQL text, so only 19 values are bound and ossUrl is the
			// last of them.
			String ff = "insert into dds(addr1,addr2,pid,wav,time,isread,mob,lat,lng,qdlat,qdlng,dis,taxi,uid,gettime,fuwu,tid,mTag,taxiMob,ossUrl) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,0,?)";
			// time "0" or "2" is stored as the tag value instead
			String timeValue;
			// A null time throws here and is caught, so that row is not inserted.
			if(time.equals("0")||time.equals("2")){
				timeValue = String.valueOf(pid);
			}else{
				timeValue = time;
			}
			db.execSQL(ff, new Object[] {addr1, addr2, pid, wav, timeValue, isread, mob, lat, lng, qdlat,
					qdlng, dis, taxi, uid, gettime, fuwu, tid, mTag, ossUrl});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the whole dds table; mymoney and mydds are left as they are.
	 */
	public void deleteAll() {
		try {
			db.execSQL("delete from dds");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every dds row with this pid; deletePid issues the identical statement.
	 */
	public void delete1(long pid) {
		try {
			db.execSQL("delete from dds where pid=" + pid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deletePid(long pid) {
		try {
			db.execSQL("delete from dds where pid=" + pid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteTid(int tid) {
		try {
			db.execSQL("delete from dds where tid=" + tid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns up to six fuwu 272 rows whose gettime falls within CARURL.LeaveTimes minutes, newest
	 * first. For example, LeaveTimes 5 at now 1,000,000 s gives a cut-off of 999,700. LIMIT
	 * applies before the tid filter below, so fewer than six rows come back when rows share a tid.
	 */
	public List<Dds> queryLatest() {
		List<Dds> dds = new ArrayList<Dds>();
		try {
			int curTime = (int) (System.currentTimeMillis()/1000);
			Cursor c = db.rawQuery(
					"SELECT distinct * FROM dds where fuwu=272 AND (gettime>="+(curTime-CARURL.LeaveTimes*60)+" ) order by gettime desc limit 0,6",
					null);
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
				dd.setQdlat(c.getString(c.getColumnIndex("qdlat")));
				dd.setQdlng(c.getString(c.getColumnIndex("qdlng")));

				dd.setDis(c.getInt(c.getColumnIndex("dis")));
				dd.setTaxi(c.getString(c.getColumnIndex("taxi")));
				dd.setUid(c.getInt(c.getColumnIndex("uid")));
				dd.setGettime(c.getInt(c.getColumnIndex("gettime")));
				dd.setFuwu(c.getInt(c.getColumnIndex("fuwu")));
				dd.setTid(c.getInt(c.getColumnIndex("tid")));
				dd.setTaxiMob(c.getString(c.getColumnIndex("taxiMob")));
				dd.setmTag(c.getInt(c.getColumnIndex("mTag")));
				dd.setOssUrl(c.getString(c.getColumnIndex("ossUrl")));
				// Rows arrive by gettime descending, so this linear scan keeps only the newest row
				// for each tid.
				if(dds.size()>0){
					boolean b = false;
					for(int i=0;i<dds.size();i++){
						if(dds.get(i).getTid()==dd.getTid()){
							b=true;
							break;
						}
					}
					if(!b){
						dds.add(dd);
					}
				}else{
					dds.add(dd);	
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dds;
	}

	/**
	 * Same as queryLatest, but limited to rows still at isread 0. Those are rows not yet changed
	 * by isread, canDel, isClick, isQD, isQD1, isQD2 or dailPhone.
	 */
	public List<Dds> queryNotGetLatest() {
		List<Dds> dds = new ArrayList<Dds>();
		try {
			int curTime = (int) (System.currentTimeMillis()/1000);
			Cursor c = db.rawQuery(
					"SELECT distinct * FROM dds where isread=0 AND fuwu=272 AND (gettime>="+(curTime-CARURL.LeaveTimes*60)+" ) order by gettime desc limit 0,6",
					null);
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
				dd.setQdlat(c.getString(c.getColumnIndex("qdlat")));
				dd.setQdlng(c.getString(c.getColumnIndex("qdlng")));

				dd.setDis(c.getInt(c.getColumnIndex("dis")));
				dd.setTaxi(c.getString(c.getColumnIndex("taxi")));
				dd.setUid(c.getInt(c.getColumnIndex("uid")));
				dd.setGettime(c.getInt(c.getColumnIndex("gettime")));
				dd.setFuwu(c.getInt(c.getColumnIndex("fuwu")));
				dd.setTid(c.getInt(c.getColumnIndex("tid")));
				dd.setTaxiMob(c.getString(c.getColumnIndex("taxiMob")));
				dd.setmTag(c.getInt(c.getColumnIndex("mTag")));
				dd.setOssUrl(c.getString(c.getColumnIndex("ossUrl")));
				
				if(dds.size()>0){
					boolean b = false;
					for(int i=0;i<dds.size();i++){
						if(dds.get(i).getTid()==dd.getTid()){
							b=true;
							break;
						}
					}
					if(!b){
						dds.add(dd);
					}
				}else{
					dds.add(dd);	
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dds;
	}

	/**
	 * Each matching row overwrites the same Dds, so the last one wins. With no match a fresh Dds
	 * comes back rather than null, and callers must inspect its fields to detect a miss.
	 */
	public Dds query1(int tid) {
		Dds dd = new Dds();
		try {
			Cursor c = db.rawQuery("SELECT  * FROM dds where tid=" + tid, null);
			while (c.moveToNext()) {
				dd.setPid(c.getString(c.getColumnIndex("pid")));
				dd.setAddr1(c.getString(c.getColumnIndex("addr1")));
				dd.setAddr2(c.getString(c.getColumnIndex("addr2")));
				dd.setWav(c.getString(c.getColumnIndex("wav")));
				dd.setTime(c.getString(c.getColumnIndex("time")));
				dd.setIsread(c.getShort(c.getColumnIndex("isread")));
				dd.setMob(c.getString(c.getColumnIndex("mob")));
				dd.setLat(c.getString(c.getColumnIndex("lat")));
				dd.setLng(c.getString(c.getColumnIndex("lng")));
				dd.setQdlat(c.getString(c.getColumnIndex("qdlat")));
				dd.setQdlng(c.getString(c.getColumnIndex("qdlng")));

				dd.setDis(c.getInt(c.getColumnIndex("dis")));
				dd.setTaxi(c.getString(c.getColumnIndex("taxi")));
				dd.setTaxiMob(c.getString(c.getColumnIndex("taxiMob")));
				dd.setUid(c.getInt(c.getColumnIndex("uid")));
				dd.setGettime(c.getInt(c.getColumnIndex("gettime")));
				dd.setFuwu(c.getInt(c.getColumnIndex("fuwu")));
				dd.setTid(c.getInt(c.getColumnIndex("tid")));
				dd.setmTag(c.getInt(c.getColumnIndex("mTag")));
				dd.setOssUrl(c.getString(c.getColumnIndex("ossUrl")));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dd;
	}

	/**
	 * Returns up to three fuwu 266 rows, lowest isread first and then highest tid. Unlike
	 * queryLatest, rows that share a tid are not filtered out.
	 */
	public List<Dds> queryAD3() {
		List<Dds> dds = new ArrayList<Dds>();
		try {
			Cursor c = db
					.rawQuery(
							"SELECT distinct * FROM dds where fuwu=266 order by isread asc,tid desc limit 0,3",
							null);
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
				dd.setQdlat(c.getString(c.getColumnIndex("qdlat")));
				dd.setQdlng(c.getString(c.getColumnIndex("qdlng")));

				dd.setDis(c.getInt(c.getColumnIndex("dis")));
				dd.setTaxi(c.getString(c.getColumnIndex("taxi")));
				dd.setTaxiMob(c.getString(c.getColumnIndex("taxiMob")));
				dd.setUid(c.getInt(c.getColumnIndex("uid")));
				dd.setGettime(c.getInt(c.getColumnIndex("gettime")));
				dd.setFuwu(c.getInt(c.getColumnIndex("fuwu")));
				dd.setTid(c.getInt(c.getColumnIndex("tid")));
				dd.setmTag(c.getInt(c.getColumnIndex("mTag")));
				dd.setOssUrl(c.getString(c.getColumnIndex("ossUrl")));
				dds.add(dd);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dds;
	}

	/**
	 * True when the first row with this tid has any nonzero isread; a missing row or an error
	 * gives false.
	 */
	public boolean queryRead(long pid, int tid) {
		try {
			Cursor c = db.rawQuery(
					"SELECT * FROM dds  where tid=" + tid , null);
			if (c.moveToNext()) {
				short isread = c.getShort(c.getColumnIndex("isread"));
				if (isread != 0) {
					c.close();
					return true;
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * True when any row has this tid, or when a row with this mob has a gettime within the last
	 * 180 s. At now 1,000,000, gettime 999,821 counts but 999,820 does not, because the comparison
	 * is strict.
	 */
	public boolean queryByTag(long pid, String mob, int tid) {
		int i = 0;
		try {
			int curTime = (int) (System.currentTimeMillis()/1000);
			Cursor c = db.rawQuery(
					"SELECT * FROM dds  where tid=" + tid + 
					" or (gettime>"+(curTime-180)+" AND mob=?)", new String[] {mob});
			i = c.getCount();
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (i != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns an open cursor over every dds row without catching errors; the caller owns it and
	 * must close it.
	 */
	public Cursor queryTheCursor() {
		Cursor c = db.rawQuery("SELECT * FROM dds", null);
		return c;
	}

	public void closeDB() {
		try {
			if (db != null) {
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * False both when the handle is closed and when checking it throws.
	 */
	public boolean isOpen() {
		try {
			if (db != null && db.isOpen()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Deletes dds rows whose gettime is more than 600 s old.
	 */
	public void deleteOldOrders(){
		try {
			int curTime = (int) (System.currentTimeMillis()/1000);
			db.execSQL("delete from dds where gettime<"+(curTime-600));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses two clocks. fuwu 272 rows age by gettime in seconds (300 s), and fuwu 266 rows age by
	 * the time column compared in milliseconds (300,000 ms). Rows with isread 2 or 4, as set by
	 * canDel and the isQD methods, are deleted regardless of age.
	 */
	public void deleteOldOrdersHY(){
		try {
			int curTime = (int) (System.currentTimeMillis()/1000);
			db.execSQL("delete from dds where (fuwu=272 AND gettime<"+(curTime-300)+") OR (fuwu=266 AND time<"+(System.currentTimeMillis()-300000)+") or isread=2 or isread=4");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets isread to 1 on every row with this tid, after which queryRead reports true for it.
	 */
	public void isread(long pid,int tid){
		try {
			db.execSQL("update dds set isread=1 where  tid="+tid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True only when the first row with this tid has isread 5, the value that dailPhone writes.
	 */
	public boolean isDailedPhone(int tid){
		try {
			Cursor c = db.rawQuery("SELECT * FROM dds  where tid=" + tid, null);
			if (c.moveToNext()) {
				short isread = c.getShort(c.getColumnIndex("isread"));
				if(isread==5){
					c.close();
					return true;
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public void dailPhone(int tid){
		try {
			db.execSQL("update dds set isread=5 where  tid="+tid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * isread 2 makes rows removable by deleteOldOrdersHY regardless of age, and by
	 * deleteOldOrders2 when their uid differs from CARURL.UID.
	 */
	public void canDel(long pid,int tid){
		try {
			db.execSQL("update dds set isread=2 where  tid="+tid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * queryRead reports isread 3 as true, but no delete here matches on 3.
	 */
	public void isClick(long pid,int tid){
		try {
			db.execSQL("update dds set isread=3 where  tid="+tid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets isread 4 and the taker's details on every row with this tid; the strings are bound,
	 * while uid goes into the SQL text.
	 */
	public void isQD(long pid,String taxi,String TaxiMob,int uid,String qdlat,String qdlng,int tid){
		try {
			db.execSQL("update dds set isread=4,taxiMob=?,taxi=?,qdlat=?,qdlng=?,uid="+uid+" where  tid="+tid,
					new Object[] {TaxiMob, taxi, qdlat, qdlng});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same update, keyed by pid instead of tid.
	 */
	public void isQD1(long pid,String taxi,String TaxiMob,int uid,String qdlat,String qdlng){
		try {
			db.execSQL("update dds set isread=4,taxiMob=?,taxi=?,qdlat=?,qdlng=?,uid="+uid+" where pid="+pid,
					new Object[] {TaxiMob, taxi, qdlat, qdlng});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only rows whose taxi is still the string '0' change. Once taxi holds another value, a repeat
	 * call for the same tid updates nothing.
	 */
	public void isQD2(long pid,String taxi,String TaxiMob,int uid,String qdlat,String qdlng,int tid){
		try {
			db.execSQL("update dds set isread=4,taxiMob=?,taxi=?,qdlat=?,qdlng=?,uid="+uid+" where taxi='0'  AND tid="+tid,
					new Object[] {TaxiMob, taxi, qdlat, qdlng});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rows of the current CARURL.UID are kept; other users' rows go when older than 300 s or at
	 * isread 2 or 4. UID enters the SQL text unquoted: an empty value breaks the statement, which
	 * is caught, and null makes uid!=null match no rows.
	 */
	public void deleteOldOrders2(){
		try {
			db.execSQL("delete from dds where uid!="+CARURL.UID+" AND (gettime<"+(System.currentTimeMillis()/1000-300)+" OR isread=2 or isread=4)");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes dds rows from before today's start, using the same seconds conversion as
	 * deleteOldMoney.
	 */
	public void deleteMyOldOrders(){
		try {
			db.execSQL("delete from dds where (gettime<"+(TimeDisUtils.getTodayStartTime()/1000)+")");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Records a mydds row under the current CARURL.UID stamped with now in seconds; queryMyCount
	 * counts these rows per day.
	 */
	public void addMy(int TID,long Tag,int mTag){
		try {
			int gettime = (int) (System.currentTimeMillis()/1000);
			db.execSQL("INSERT INTO mydds(pid,uid,gettime,tid,mTag) " +
				" VALUES("+Tag+","+CARURL.UID+","+gettime+","+TID+","+mTag+")");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts today's mydds rows for the current UID, after normalizing a null or empty UID to "0".
	 */
	public int queryMyCount() {
		int cou = 0;
		try {
			if(CARURL.UID==null||CARURL.UID.equals("")){
				CARURL.UID="0";
			}
			Cursor c = db.rawQuery(
					"SELECT * FROM  mydds where uid="+CARURL.UID+" AND gettime>="+TimeDisUtils.getTodayStartTime()/1000, null);
			cou = c.getCount();
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cou;
	}
	
	/**
	 * Returns gettime from the first mydds row with this tid, or 0 when there is no such row or
	 * the query fails.
	 */
	public int getMyGetTime(int tid) {
		int time = 0;
		try {
			Cursor c = db.rawQuery("SELECT gettime FROM mydds   where tid=" + tid, null);
			if (c.moveToNext()) {
				time = c.getInt(c.getColumnIndex("gettime"));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}
	
}
