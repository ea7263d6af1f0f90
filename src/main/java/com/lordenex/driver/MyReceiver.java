/*
 * Handles push broadcasts from the JPush SDK. Custom messages carry their data as tagged fields
 * written "Key:value Key;", and onReceive picks a branch by the message prefix. New ride orders
 * are checked against the driver's district, group, preference and distance, which are held in
 * static CARURL fields and reloaded from SharedPreferences when unset. Orders that pass are stored
 * through DBManager and then handed to MyPushService for delayed display, or straight to a dialog
 * activity. Control messages update or delete stored orders, regroup, take the driver offline or
 * post status notifications. A tapped notification opens MsgActivity.
 */
package com.lordenex.driver;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";
	/**
	 * Assigned at the start of every onReceive, before any AddNotification call, which depends on
	 * it being set.
	 */
	private NotificationManager mNotificationManager;
	/**
	 * Action of the broadcast sent after another driver grabs an order or a passenger cancels, so
	 * a registered order list can refresh.
	 */
	public static final String ACTION_UPDATEUI = "action.updateDdListUI";
	/**
	 * A new DBManager is created for each message that touches the database; it is not reused
	 * between messages.
	 */
	private DBManager mgr;//数据库管理

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception is caught at the end and logged, and the rest of that message is skipped.
		// Examples are substring on a message shorter than a checked prefix, and parseInt or
		// parseLong on a non-numeric field.
		try {
		Bundle bundle = intent.getExtras();
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);	
		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {			
		    bundle.getString("cn.jpush.android.REGISTRATION_ID");					
		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			String Msg=bundle.getString("cn.jpush.android.MESSAGE");
			Log.e(TAG, "jg Msg:"+bundle.getString("cn.jpush.android.MESSAGE"));
			bundle.getString("cn.jpush.android.EXTRA");
			
			//记录收到消息的时间
			int prevPlay = CARURL.lastPlay;
			// prevPlay keeps the earlier value because lastPlay is overwritten here for every
			// custom message; the 30-second check before showing a dialog measures from prevPlay.
			CARURL.lastPlay=(int) (System.currentTimeMillis()/1000);
			
			//开始筛选消息
			if ("aWz2179999-".equals(Msg.substring(0,11))||"aWz266Wx-".equals(Msg.substring(0,9))) {//普通单
				// Each field is the text between the first "Key:" and the first "Key;" after it,
				// taken with indexOf. The field keeps its default unless both markers occur, so
				// "Fee:12Fee;" gives "12" and a lone "Fee:" leaves "0".
				String Mob="0";//乘客电话
				if (Msg.indexOf("Mob:") >= 0)
				{
					if (Msg.indexOf("Mob;") >= 0)
					Mob = Msg.substring(Msg.indexOf("Mob:") + "Mob:".length(),Msg.indexOf("Mob;"));
				}
				String Fee="0";//里程费
				if (Msg.indexOf("Fee:") >= 0)
				{
					if (Msg.indexOf("Fee;") >= 0)
						Fee = Msg.substring(Msg.indexOf("Fee:") + "Fee:".length(),Msg.indexOf("Fee;"));
				}
				String Place = "0";//上车地点
				if (Msg.indexOf("Add:") >= 0)
				{
					if (Msg.indexOf("Add;") >= 0)
						Place = Msg.substring(Msg.indexOf("Add:") + "Add:".length(),Msg.indexOf("Add;"));
				}
				// iLAT and iLNG stay strings here; getDis parses them as integers in the same
				// scaled units as CARURL.bdlat and bdlng.
				String iLAT = "0";
				if (Msg.indexOf("Lat:") >= 0)
				{
					if (Msg.indexOf("Lat;") >= 0)
						iLAT = Msg.substring(Msg.indexOf("Lat:") + "Lat:".length(),Msg.indexOf("Lat;"));
				}
				String iLNG = "0";
				if (Msg.indexOf("Lng:") >= 0)
				{
					if (Msg.indexOf("Lng;") >= 0)
						iLNG = Msg.substring(Msg.indexOf("Lng:") + "Lng:".length(),Msg.indexOf("Lng;"));
				}
				String GotoPlace = "0";//目的地
				if (Msg.indexOf("ToAdd:") >= 0)
				{
					if (Msg.indexOf("ToAdd;") >= 0)
					GotoPlace = Msg.substring(Msg.indexOf("ToAdd:") + "ToAdd:".length(),Msg.indexOf("ToAdd;"));
				}
				// NeedTime also selects the order kind. "-1" sets the distance to 1 m, "1" always
				// passes the distance test, and "2" must fall within the preset distance and opens
				// the remote dialogs. "0" or non-"0" is matched against PianHao.
				String NeedTime = "0";//用时
				if (Msg.indexOf("UseTime:") >= 0)
				{
					if (Msg.indexOf("UseTime;") >= 0)
					NeedTime = Msg.substring(Msg.indexOf("UseTime:") + "UseTime:".length(),Msg.indexOf("UseTime;"));
				}
				// Tag is parsed as a long for the database key, and stampToTime formats it as
				// epoch milliseconds.
				String Tag = "0";//订单时间戳
				if (Msg.indexOf("Tag:") >= 0)
				{
					if (Msg.indexOf("Tag;") >= 0)
					Tag = Msg.substring(Msg.indexOf("Tag:") + "Tag:".length(),Msg.indexOf("Tag;"));
				}
				String QuXian = "0";//区县
				if (Msg.indexOf("QX:") >= 0)
				{
					if (Msg.indexOf("QX;") >= 0)
					QuXian = Msg.substring(Msg.indexOf("QX:") + "QX:".length(),Msg.indexOf("QX;"));
				}
				String fName = "0";//语音提示文件名
				if (Msg.indexOf("fName:") >= 0)
				{
					if (Msg.indexOf("fName;") >= 0)
					fName = Msg.substring(Msg.indexOf("fName:") + "fName:".length(),Msg.indexOf("fName;"));
				}
				// Preset distance for the order; "0" or empty falls back to 10000 m below.
				String strDis = "0";//远程显示米数
				if (Msg.indexOf("Dis:") >= 0)
				{
					if (Msg.indexOf("Dis;") >= 0)
					strDis = Msg.substring(Msg.indexOf("Dis:") + "Dis:".length(),Msg.indexOf("Dis;"));
				}
				String strGrp = "0";//推送分组名称
				if (Msg.indexOf("Grp:") >= 0)
				{
					if (Msg.indexOf("Grp;") >= 0)
					strGrp = Msg.substring(Msg.indexOf("Grp:") + "Grp:".length(),Msg.indexOf("Grp;"));
				}
				//乘客信号强度，只读取不使用
				if (Msg.indexOf("Sig:") >= 0)
				{
					if (Msg.indexOf("Sig;") >= 0)
						Msg.substring(Msg.indexOf("Sig:") + "Sig:".length(),Msg.indexOf("Sig;"));
				}
				// Defaults to 272 when absent, and is parsed to an int when the order is stored.
				String strFuwu = "272";//客户端指定支持的服务号码——不校验
				if (Msg.indexOf("Fw:") >= 0)
				{
					if (Msg.indexOf("Fw;") >= 0)
					strFuwu = Msg.substring(Msg.indexOf("Fw:") + "Fw:".length(),Msg.indexOf("Fw;"));
				}
				String TID = "0";//ID号码
				if (Msg.indexOf("TID:") >= 0)
				{
					if (Msg.indexOf("TID;") >= 0)
					TID = Msg.substring(Msg.indexOf("TID:") + "TID:".length(),Msg.indexOf("TID;"));
				}
				// Seconds, the same unit as CARURL.LocTime and lastPlay.
				int curTime=(int) (System.currentTimeMillis()/1000);//当前时间
				// Reloads from the "gps" preferences when any cached location value is zero. bdlat
				// and bdlng are only filled if still zero, but DIS (default 3000) and LocTime are
				// always overwritten.
				if (CARURL.bdlat==0||CARURL.bdlng==0||CARURL.LocTime==0||CARURL.DIS==0) {
				//获取本地保存的应用程序设置信息
				SharedPreferences sharedata = context.getSharedPreferences("gps", 0);
				int iDIS = sharedata.getInt("DIS", 3000);//远程弹单距离
				int bdlat = sharedata.getInt("bdlat", 0);
				int bdlng = sharedata.getInt("bdlng", 0);
				int loctime = sharedata.getInt("loctime", 0);
				if (CARURL.bdlat==0) CARURL.bdlat=bdlat;
				if (CARURL.bdlng==0) CARURL.bdlng=bdlng;
				CARURL.DIS=iDIS;
				CARURL.LocTime=loctime;
				}
				// QuXian "0" marks the profile as not loaded. If the saved QuXian is also "0", the
				// whole profile is reloaded on every message.
				if (CARURL.QuXian.equals("0")) {
					//获取本地保存的应用程序设置信息
					    	SharedPreferences sharedata = context.getSharedPreferences("awztaxi", 0);
					    	CARURL.COM=sharedata.getString("mCOM", "");
					    	CARURL.UID=sharedata.getString("uid", "");
					    	CARURL.ALIAS=sharedata.getString("mob", "");//本机注册推送号码
					    	CARURL.MOB=sharedata.getString("mob", "");
					    	CARURL.TAG=sharedata.getString("NewTag", "");
							CARURL.TAXI=sharedata.getString("Taxi", "");
							CARURL.CheZhu=sharedata.getString("CheZhu", "0");
							CARURL.QuXian=sharedata.getString("QuXian", "0");
							CARURL.qdname=sharedata.getString("qdname", "");
							CARURL.ReadAD=sharedata.getString("ReadAD", "");
							CARURL.SmsAD=sharedata.getString("SmsAD", "");
							CARURL.FastRead=sharedata.getBoolean("FastRead", true);
							CARURL.UsSMS=sharedata.getBoolean("UsSMS", false);
							CARURL.OpenDis=sharedata.getBoolean("OpenDis", false);
							CARURL.JmpList=sharedata.getBoolean("JmpList", true);
							
							CARURL.P_P_URL=sharedata.getString("P_P_URL", "0");
							CARURL.P_P_IP=sharedata.getString("P_P_IP", "0");
							// The port is saved as a string; a non-numeric value throws here and
							// ends handling through the outer catch.
							CARURL.P_P_PORT=Integer.parseInt(sharedata.getString("P_P_PORT", "3711"));
							//用户分组信息
							CARURL.GROUP=sharedata.getString("GROUP", "0");
							// isQiang is loaded only in this branch, and the system-message branch
							// below leaves it as it was.
							CARURL.isQiang=sharedata.getInt("isQiang", 1);
							CARURL.VURL=sharedata.getString("VURL", "http://v.driver-voice.example:81/voice/");
				}
				Log.e("QuXian="+CARURL.QuXian,"jg-Msg-QuXian="+QuXian);
				// When isQiang is not 1, ordinary orders are dropped without any notification.
				if (CARURL.isQiang==1) {
					//开始验证
					if (strGrp.equals("0") || strGrp.equals(CARURL.GROUP) || CARURL.PianHao==2 ||((NeedTime.equals("0") && CARURL.PianHao==0))||((!NeedTime.equals("0") && CARURL.PianHao==1))) {//是本分组
						// Only a status notification is shown for another district's order, or for
						// an order without a voice file when the last fix is 180 s old or more.
						// For example, LocTime 1000 and curTime 1200 give 200 ≥ 180.
						if ((!QuXian.equals("0") && !QuXian.equals(CARURL.QuXian)) || (fName.equals("0") && curTime-CARURL.LocTime >= 3*60)) {//其他区县单，或非语音单且定位已超过3分钟
							AddNotification(context,"听单正常:"+stampToTime(Tag),false);
						}else {
						int dis = getDis(iLAT, iLNG);//距离乘客的距离
						Log.e("curTime-loc:"+(curTime-CARURL.LocTime),"dis:"+dis+" getDis:"+strDis+" Tag:"+Tag);
						// The real distance is logged first; a "-1" order then counts as 1 m so it
						// passes the CARURL.DIS test.
						if ("-1".equals(NeedTime)) dis=1;//远程订单距离按1米计
							int getDis;//热点订单预设距离无效则为10公里
							if (strDis==null || strDis.equals("0") || strDis.isEmpty() || strDis.equals("")) {
								getDis=10000;
							}
							else {
								getDis=Integer.parseInt(strDis);
							}
						// Too far only when every condition holds: dis ≥ CARURL.DIS, NeedTime is
						// not "1", a "2" order is also ≥ getDis, and with OpenDis on it is also ≥
						// getDis. With DIS 3000, dis 3500, NeedTime "0" and OpenDis off, the order
						// is rejected; with OpenDis on and getDis 10000 it is shown.
						if (dis>=CARURL.DIS && !NeedTime.equals("1") && 
								(!NeedTime.equals("2") || dis>=getDis) &&
								(!CARURL.OpenDis || dis>=getDis) ) {//超出弹单距离
							AddNotification(context,"听单正常:"+stampToTime(Tag),false);
						}else {
							Long newTag=(long) -1;
							newTag=Long.parseLong(Tag);
							int iTid=Integer.parseInt(TID);
							int ms=0;
							mgr = new DBManager(context);
							// queryByTag returning true means the Tag, Mob and TID are already
							// stored, so a repeated push shows only a status line.
							if (!mgr.queryByTag(newTag,Mob,iTid)) {//新单加入本地数据库匹配
								int intFuwu = Integer.parseInt(strFuwu);//客户端指定支持的服务号码
								mgr.add1(Place, GotoPlace, Tag, fName, NeedTime, (short)0,Mob,iLAT,iLNG,"0","0",dis,"0", 0, curTime,intFuwu,iTid,0,"");//插入本地数据库
								// Display delay for ordinary orders over 300 m, skipped when DIS
								// is 9999999. dis 2100 gives 1800 → 3500; dis 1200 gives 900 →
								// 2500; dis 800 gives 500 → 1000; dis 500 gives 200 → ms 200.
								if (NeedTime.equals("0") && CARURL.DIS!=9999999 && dis>300) {
									if ((dis-300)>1700) {
										ms=3500;
									}else if ((dis-300)>699 && (dis-300)<=1700) {
										ms=2500;
									}else if ((dis-300)<=699 && (dis-300)>=300) {
										ms=1000;
									}else if ((dis-300)<=299) {
										ms=(dis-300);
									}
								}
								// Extras passed on to MyPushService or the dialog activity,
								// including the driver's position and plate.
								Bundle bundle1 = new Bundle();// 存放数据
								bundle1.putInt("DIS", dis);
								bundle1.putString("Tag", Tag);
								if (Mob!=null) bundle1.putString("Mob", Mob);
								else bundle1.putString("Mob", "0");
								if (Place!=null) bundle1.putString("Place", Place);
								else bundle1.putString("Place", "0");
								if (iLAT!=null) bundle1.putString("iLAT", iLAT);
								else bundle1.putString("iLAT", "0");
								if (iLNG!=null) bundle1.putString("iLNG", iLNG);
								else bundle1.putString("iLNG", "0");
								if (GotoPlace!=null) bundle1.putString("GotoPlace", GotoPlace);
								else bundle1.putString("GotoPlace", "0");						
								if (NeedTime!=null) bundle1.putString("NeedTime", NeedTime);
								else bundle1.putString("NeedTime", "0");
								if (fName!=null) bundle1.putString("fName", fName);
								else bundle1.putString("fName", "test.wav");
								if (Fee!=null) bundle1.putString("Fee", Fee);
								else bundle1.putString("Fee", "0");
								if (TID!=null) bundle1.putString("TID", TID);
								else bundle1.putString("TID", "0");
								if (strFuwu!=null) bundle1.putString("Fuwu", strFuwu);
								else bundle1.putString("Fuwu", "272");
								bundle1.putString("iLAT2", "0");
								bundle1.putString("iLNG2", "0");
								bundle1.putString("isOK", "0");
								bundle1.putBoolean("isNew", true);
								bundle1.putInt("bdlat", CARURL.bdlat);
								bundle1.putInt("bdlng", CARURL.bdlng);
								bundle1.putString("carno", CARURL.TAXI);
								bundle1.putInt("ms", ms);
								// A positive delay sends the whole bundle, ms included, to
								// MyPushService; ms 0 opens the dialog now.
								if (ms>0) {
									sendMsgByIntentService(context,bundle1);
								}else{
									Intent i = new Intent(context, My_DD_Dlg.class);
									KeyguardManager mKeyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
									// Lock-screen variants are chosen while the keyguard is
									// active, and NeedTime "2" swaps in the remote pair.
									if (mKeyguardManager.inKeyguardRestrictedInputMode()){
										i = new Intent(context, My_DD_Lock.class);//报警
									}
									if (NeedTime.equals("2")) {//远程报警2
										i = new Intent(context, My_VDD_Dlg.class);
										if (mKeyguardManager.inKeyguardRestrictedInputMode()){
											i = new Intent(context, My_VDD_Lock.class);//远程报警
										}
									}
									i.putExtras(bundle1);
									// NEW_TASK is needed to start an activity from a receiver's
									// context.
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									Log.e("jg-CARURL.isPlaying:"+CARURL.isPlaying,"CARURL.isGetCustomer:"+CARURL.isGetCustomer);
									// Shown only if nothing is playing or more than 30 s have
									// passed since the previous message. With prevPlay 100 and now
									// 125, the gap is 25, so nothing is shown while playing, not
									// even a notification.
									if (!CARURL.isPlaying || ((int) (System.currentTimeMillis()/1000) - prevPlay)>30) {
										AddNotification(context,"弹单正常:"+stampToTime(Tag),true);
										// While isGetCustomer is false, the ringing notification
										// is followed by a reminder instead of the dialog.
										// lastPlay is refreshed only when the dialog starts.
										if (CARURL.isGetCustomer) {
											CARURL.lastPlay=(int) (System.currentTimeMillis()/1000);
											context.startActivity(i);
										}
										else
											AddNotification(context,"抢单后请确认已接乘客否则不弹新单:"+stampToTime(Tag),false);
									}
								}
							}else
							{
								AddNotification(context,"听单正常:"+stampToTime(Tag),false);
							}
						}
						}
					}else
					{//其他分组不抢
						AddNotification(context,"听单正常:"+stampToTime(Tag),false);
					}
				}
			}//普通单
			else if (("aWz_p_q").equals(Msg.substring(0,7))){
				// Same profile reload as for ordinary orders, without isQiang.
				if (CARURL.QuXian.equals("0")) {
					//获取本地保存的应用程序设置信息
						    SharedPreferences sharedata = context.getSharedPreferences("awztaxi", 0);
						    	CARURL.COM=sharedata.getString("mCOM", "");
						    	CARURL.UID=sharedata.getString("uid", "");
						    	CARURL.ALIAS=sharedata.getString("mob", "");//本机注册推送号码
						    	CARURL.MOB=sharedata.getString("mob", "");
						    	CARURL.TAG=sharedata.getString("NewTag", "");
								CARURL.TAXI=sharedata.getString("Taxi", "");
								CARURL.CheZhu=sharedata.getString("CheZhu", "0");
								CARURL.QuXian=sharedata.getString("QuXian", "0");
								CARURL.qdname=sharedata.getString("qdname", "");
								CARURL.ReadAD=sharedata.getString("ReadAD", "");
								CARURL.SmsAD=sharedata.getString("SmsAD", "");
								CARURL.FastRead=sharedata.getBoolean("FastRead", true);
								CARURL.UsSMS=sharedata.getBoolean("UsSMS", false);
								CARURL.OpenDis=sharedata.getBoolean("OpenDis", false);
								CARURL.JmpList=sharedata.getBoolean("JmpList", true);
								
								CARURL.P_P_URL=sharedata.getString("P_P_URL", "0");
								CARURL.P_P_IP=sharedata.getString("P_P_IP", "0");
								CARURL.P_P_PORT=Integer.parseInt(sharedata.getString("P_P_PORT", "3711"));
								//用户分组信息
								CARURL.GROUP=sharedata.getString("GROUP", "0");
								CARURL.VURL=sharedata.getString("VURL", "http://v.driver-voice.example:81/voice/");
				}
				// The subcommand is the text at positions 7 to 19; a shorter message throws and is
				// logged by the outer catch.
				if	("-aWz2224360-".equals(Msg.substring(7,19))) {//全市其他人抢单推送
					String Tag="0";
					if (Msg.indexOf("Tag:") >= 0)
					{
						if (Msg.indexOf("Tag;") >= 0)
							Tag = Msg.substring(Msg.indexOf("Tag:") + "Tag:".length(),Msg.indexOf("Tag;"));
					}
					String Lat="0";
					if (Msg.indexOf("Lat:") >= 0)
					{
						if (Msg.indexOf("Lat;") >= 0)
							Lat = Msg.substring(Msg.indexOf("Lat:") + "Lat:".length(),Msg.indexOf("Lat;"));
					}
					String Lng="0";
					if (Msg.indexOf("Lng:") >= 0)
					{
						if (Msg.indexOf("Lng;") >= 0)
							Lng = Msg.substring(Msg.indexOf("Lng:") + "Lng:".length(),Msg.indexOf("Lng;"));
					}
					String Taxi="0";
					if (Msg.indexOf("Taxi:") >= 0)
					{
						if (Msg.indexOf("Taxi;") >= 0)
							Taxi = Msg.substring(Msg.indexOf("Taxi:") + "Taxi:".length(),Msg.indexOf("Taxi;"));
					}
					String QuXian = "0";//区县
					if (Msg.indexOf("QX:") >= 0)
					{
						if (Msg.indexOf("QX;") >= 0)
							QuXian = Msg.substring(Msg.indexOf("QX:") + "QX:".length(), Msg.indexOf("QX;"));
					}
					String UID="0";
					if (Msg.indexOf("UID:") >= 0)
					{
						if (Msg.indexOf("UID;") >= 0)
							UID = Msg.substring(Msg.indexOf("UID:") + "UID:".length(), Msg.indexOf("UID;"));
					}
					String TID = "0";//ID号码
					if (Msg.indexOf("TID:") >= 0)
					{
						if (Msg.indexOf("TID;") >= 0)
							TID = Msg.substring(Msg.indexOf("TID:") + "TID:".length(), Msg.indexOf("TID;"));
					}
					Log.e("jg :"+Tag, "Tag24360-Taxi:"+Taxi+" UID:"+UID+" CARURL.UID:"+CARURL.UID+" QuXian:"+QuXian);
					
					// The notification is for the driver's own district only; the database update
					// below runs for any district.
					if (QuXian.equals(CARURL.QuXian)) {//是本地区县
						if (Taxi.equals("-1")) {//乘客取消
							AddNotification(context,"听单正常,订单被乘客取消:"+stampToTime(Tag),false);
						}else {
							AddNotification(context,"听单正常:"+stampToTime(Tag),false);
						}
					}

					// Taxi "0" means no plate was sent and nothing is stored. "-1" is a passenger
					// cancel and deletes by TID when positive, else by Tag. Any other plate marks
					// the order grabbed, using isQD when TID is positive and isQD1 otherwise.
					if (!Taxi.equals("0")) {
					Long newTag=(long) -1;
					int iUid=Integer.parseInt(UID);
					newTag=Long.parseLong(Tag);
					int iTid=Integer.parseInt(TID);
					mgr = new DBManager(context);
					if (!Taxi.equals("-1")) {
						if (iTid>0) {
							  mgr.isQD(newTag, Taxi, "0", iUid, Lat, Lng, iTid);	
						}
						else
						mgr.isQD1(newTag, Taxi, "0", iUid, Lat, Lng);
					}else
					{
						if (iTid>0) {
							mgr.deleteTid(iTid);
						}
						else
						mgr.delete1(newTag);//乘客取消
					}
					Log.e("****Tag:"+newTag,"Taxi:"+Taxi+" QuXian:"+QuXian);
					// Only own-district changes notify the list UI, carrying Tag, Tid and FailACT
					// "0".
					if (QuXian.equals(CARURL.QuXian)) {//是本区县的乘客
						Intent intentDdUi = new Intent();//通知界面刷新
						intentDdUi.setAction(ACTION_UPDATEUI);
						intentDdUi.putExtra("Tag",Tag);//通知刷新车
						intentDdUi.putExtra("Tid", TID);
						intentDdUi.putExtra("FailACT","0");
						context.sendBroadcast(intentDdUi);
					}
					} 
				}//全市其他人抢单推送 else if
				else if	("-aWzReGroup-".equals(Msg.substring(7,19))) {//重新执行分组推送
					String QuXian = "0";//区县
					if (Msg.indexOf("QX:") >= 0)
					{
						if (Msg.indexOf("QX;") >= 0)
							QuXian = Msg.substring(Msg.indexOf("QX:") + "QX:".length(), Msg.indexOf("QX;"));
					}
					String strGrp = "0";//推送分组名称
					if (Msg.indexOf("Grp:") >= 0)
					{
						if (Msg.indexOf("Grp;") >= 0)
						strGrp = Msg.substring(Msg.indexOf("Grp:") + "Grp:".length(),Msg.indexOf("Grp;"));
					}
					// QuXian "0" applies the regroup to every district.
					if (QuXian.equals("0") || QuXian.equals(CARURL.QuXian)) {//是本地区县
						PushReg.reGroup(context, strGrp);
					}
				}
					else if	("-aWz3691981-".equals(Msg.substring(7,19))) {//暂停听单
					String Taxi = "0";//暂停车牌号
					if (Msg.indexOf("Taxi:") >= 0)
					{
						if (Msg.indexOf("Taxi;") >= 0)
						Taxi = Msg.substring(Msg.indexOf("Taxi:") + "Taxi:".length(),Msg.indexOf("Taxi;"));
					}
					String UID = "0";//暂停UID
					if (Msg.indexOf("UID:") >= 0)
					{
						if (Msg.indexOf("UID;") >= 0)
							UID = Msg.substring(Msg.indexOf("UID:") + "UID:".length(),Msg.indexOf("UID;"));
					}
					// A match on either plate or UID takes this device offline.
					if (Taxi.equals(CARURL.TAXI) || UID.equals(CARURL.UID)) {//是本司机
						PushReg.offLine(context);
						AddNotification(context, "暂停听单", false);
					}
				}//暂停听单 else if
					else if	("-aWz2160000-".equals(Msg.substring(7,19))) 
						AddNotification(context, "听单正常,已上线", false);
					else if	("-pIng-".equals(Msg.substring(7,13))){
						String Taxi = "0";//在线查询的在线车牌号
						if (Msg.indexOf("Taxi:") >= 0)
						{
							if (Msg.indexOf("Taxi;") >= 0)
							Taxi = Msg.substring(Msg.indexOf("Taxi:") + "Taxi:".length(),Msg.indexOf("Taxi;"));
						}
						if (Taxi.equals(CARURL.TAXI)) {//是本司机
							AddNotification(context, "听单正常", false);
						}
					}
					else if	("-lOgin-".equals(Msg.substring(7,14))) {//客户端登陆
					String Taxi = "0";//登录的车牌号
					if (Msg.indexOf("Taxi:") >= 0)
					{
						if (Msg.indexOf("Taxi;") >= 0)
						Taxi = Msg.substring(Msg.indexOf("Taxi:") + "Taxi:".length(),Msg.indexOf("Taxi;"));
					}
					String QuXian = "0";//区县
					if (Msg.indexOf("QX:") >= 0)
					{
						if (Msg.indexOf("QX;") >= 0)
						QuXian = Msg.substring(Msg.indexOf("QX:") + "QX:".length(),Msg.indexOf("QX;"));
					}
					if (QuXian.equals("0") || QuXian.equals(CARURL.QuXian)) {//是本地区县
						AddNotification(context, Taxi+"上线了", false);
					}
					}//客户端登陆 else if
			}//系统推送
			} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
				 
		    	bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
			} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
				// ID is everything after "-编号:". T and A run from their marker to the end, less
				// the trailing "的消息", so that suffix is assumed present. If it is not, the end
				// index can fall before the start and throw.
				String ID="";
				String Msg=bundle.getString("cn.jpush.android.ALERT");
				if (Msg.indexOf("-编号:")>=0) {
					ID=Msg.substring(Msg.indexOf("-编号:") + "-编号:".length(), Msg.length());
				}
				String T="";
				if (Msg.indexOf("收到临时打车群")>=0) {
					T=Msg.substring(Msg.indexOf("收到临时打车群") + "收到临时打车群".length(), Msg.length() - "的消息".length());
				}
				String A="";
				if (Msg.indexOf("收到司机")>=0) {
					A=Msg.substring(Msg.indexOf("收到司机") + "收到司机".length(), Msg.length() - "的消息".length());
				}
	            	   // MsgActivity opens only when an ID was found; otherwise the tap does
	            	   // nothing here.
	            	   Intent i = null;
	            	   //跳转到消息窗口
	            	    if (!"".equals(ID)) { 
	            	    	i = new Intent(context, MsgActivity.class);
	            	    }
	            	    if( i != null ) {
	            	    	Bundle bundle1 = new Bundle();// 存放数据
	            	    	bundle1.putBoolean("NEW", true);
	            	    	bundle1.putString("ID",ID);
	            	    	bundle1.putString("TAG", T);
	            	    	if (!"".equals(T)) {
	            	    		bundle1.putString("GET",T);
							}
	            	    	bundle1.putString("ALIAS", A);
	            	    	bundle1.putString("EXTRA", "");
	            	    	bundle1.putString("MSG", Msg);
	            	    	i.putExtras(bundle1);
			        	    Log.d(TAG, "FLAG_ACTIVITY_NEW_TASK--MsgActivity ID:"+ID);
	            	    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        	    context.startActivity(i);
	            	    	}
				
			} else {
				Log.d(TAG, "Unhandled intent - " + intent.getAction());
			}
		} catch (Exception e){
			Log.e(TAG, "Failed to handle push message", e);
	     }
	}

	/**
	 * Explicit intent to MyPushService; the bundle's ms value decides how long display waits.
	 */
	private void sendMsgByIntentService(Context context, Bundle bundle1) {
		Intent intent = new Intent(context,MyPushService.class);
		intent.setAction("com.lordenex.driver.MyPushService");
		intent.putExtras(bundle1);	
		context.startService(intent);
	}
	
	//显示通知
	public void AddNotification(Context context,String dd,boolean IsRing)
	{
		// Notification id 1 is reused for every call, so each status replaces the previous one.
		// IsRing adds a packaged sound resource.
		Notification notification = new Notification(R.drawable.iconcar, "爱打的-收到新订单", System.currentTimeMillis());
		if (IsRing) {
		notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131034121");
		}
		Intent notificationIntent = new Intent(context, MainActivity.class);
		// Request code 0 and flags 0, so every notification shares one PendingIntent that opens
		// MainActivity.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle("爱打的-听单助手").setContentText(dd).setContentIntent(pendingIntent).build();
		mNotificationManager.notify(1, notification);
	}
	
	/**
	 * Returns true only when the top activity of the most recent running task has both the given
	 * package and class name.
	 */
	public static boolean isClsRunning(Context context, String pkg, String cls) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);   
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		boolean isRun = false;
		ActivityManager.RunningTaskInfo task = tasks.get(0);
		if (task != null) {
			if (TextUtils.equals(task.topActivity.getPackageName(), pkg) && TextUtils.equals(task.topActivity.getClassName(), cls)) {
				isRun = true;
			}
		}

		return isRun;
}
	
	/**
	 * Reads the string as epoch milliseconds and formats it as HH:mm:ss in the default time zone,
	 * for example "3723000" gives 01:02:03 in UTC. Unparseable input returns "".
	 */
	public static String stampToTime(String time_Stamp)
	{
		String ToTime="";
		try {
			long  timeStamp = Long.parseLong(time_Stamp);			
	        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");						
			ToTime = sdf.format(new Date(timeStamp));
		} catch (Exception e) {
			e.printStackTrace();
		}
    return ToTime;
	}
	/**
	 * Approximate metres as a sum of axis distances, with coordinates as integers in millionths of
	 * a degree. A latitude gap of 10000 gives 1110 m and a longitude gap of 5000 gives 452.3 m, so
	 * the result is 1562. Unparseable input gives 999999, which fails the DIS test unless DIS is
	 * larger.
	 */
	private int getDis(String Lat,String Lng)
	{
		int dis=999999;
		try {
		int DIS1=(int) ((Math.abs(CARURL.bdlat - Integer.parseInt(Lat))*111000.0/1E06+Math.abs(CARURL.bdlng - Integer.parseInt(Lng))*90460.0/1E06));
		dis=DIS1;
		} catch (Exception e) {
			dis=999999;
		}
		return dis;
	}
	public void getDelay()
	{	}

	/**
	 * Builds a debug dump of every extra; the notification id is read with getInt because it is
	 * stored as an int.
	 */
	@SuppressWarnings("unused")
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

}
