/*
 * Turns raw push-message strings into driver-side actions: new-order popups, order-taken updates,
 * pause/online/regroup/ping notices and payment receipts. `doMsg` is the entry point. It picks a
 * branch by fixed text at the start of the message and pulls each field out as the text between
 * `Key:` and `Key;`. It reads and writes the shared static state in `CARURL`, using `DBManager` to
 * store orders and payments and to detect duplicates. New orders that pass the group, area,
 * freshness and distance filters become a full-screen activity, are handed to `MyPushService` when
 * a distance delay applies, or are replaced by a recently accepted order. The remaining static
 * helpers compute distance, format timestamps, post notifications, and stop the push SDKs and
 * location service.
 */
package com.lordenex.driver;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.lordenex.Service.NotificationUtils;
import com.lordenex.keepLiveService.LocService;
import com.baidu.android.pushservice.PushManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PubPushMsg {

    public static final String TAG = "PubPushMsg";

	/**
	 * Action of the broadcast sent after a taken-order message so that a listening order-list
	 * screen can refresh.
	 */
	public static final String ACTION_UPDATEUI = "action.updateDdListUI";

    /**
     * One shared `Timer`, so every `startPop` task runs on the same background thread, one after
     * another.
     */
    static Timer timer= new Timer();		

	/**
	 * Reassigned to a fresh `DBManager` each time a branch needs the database; it holds nothing
	 * between messages that matters.
	 */
	private static DBManager mgr;
	
	/**
	 * Dispatches one push message. Any exception thrown inside, such as a too-short message or a
	 * non-numeric field, is printed and the message is dropped.
	 */
	public static void doMsg(final Context context, String Msg) {


		// Nothing is handled while `isQiang` is not 1; `offLine` sets it to 0, so after a pause
		// message every later message is ignored until something sets it back.
		if(CARURL.isQiang==1){
			try { 

				Log.e(TAG, "doMsg -> " + Msg);

				int iPos, iEnd;

				// A message shorter than 11 characters throws here, before the second prefix is
				// tested, and ends in the outer catch.
				if("aWz2179999-".equals(Msg.substring(0, 11)) || "aWz266Wx-".equals(Msg.substring(0, 9))){//新订单推送
					CARURL.lastPlay = (int)(System.currentTimeMillis()/1000);

					String Mob = "0";
					String Fee = "0";
					String Place = "0";
					String Lat = "0";
					String Lng = "0";
					String GotoPlace = "0";
					String NeedTime = "0";
					String Tag = "0";
					String QX = "0";
					String fName = "0";
					String strDis = "0";
					String strGrp = "0";
					String strSig = "0";
					String strFuwu = "272";
					String strTID = "0";
					String rEp = "0";
					String oSs = "-1";
					String fASt = "1";
					String mTag;

					// Each field uses the same pattern: the value runs from the first `Key:` to
					// the first `Key;`, and the default above is kept if either marker is missing.
					// For example, `Mob:138Mob;` gives `"138"`.
					iPos = Msg.indexOf("Mob:");
					if(iPos>=0 && (iEnd=Msg.indexOf("Mob;"))>=0)
					    Mob = Msg.substring(iPos+"Mob:".length(),iEnd);

					iPos = Msg.indexOf("Fee:");
					if(iPos>=0 && (iEnd=Msg.indexOf("Fee;"))>=0)
					    Fee = Msg.substring(iPos+"Fee:".length(),iEnd);

					iPos = Msg.indexOf("Add:");
					if(iPos>=0 && (iEnd=Msg.indexOf("Add;"))>=0)
					    Place = Msg.substring(iPos+"Add:".length(),iEnd);

					iPos = Msg.indexOf("Lat:");
					if(iPos>=0 && (iEnd=Msg.indexOf("Lat;"))>=0)
					    Lat = Msg.substring(iPos+"Lat:".length(),iEnd);
					
					iPos = Msg.indexOf("Lng:");
					if(iPos>=0 && (iEnd=Msg.indexOf("Lng;"))>=0)
					    Lng = Msg.substring(iPos+"Lng:".length(),iEnd);

					iPos = Msg.indexOf("ToAdd:");
					if(iPos>=0 && (iEnd=Msg.indexOf("ToAdd;"))>=0)
					    GotoPlace = Msg.substring(iPos+"ToAdd:".length(),iEnd);

					iPos = Msg.indexOf("UseTime:");
					if(iPos>=0 && (iEnd=Msg.indexOf("UseTime;"))>=0)
					    NeedTime = Msg.substring(iPos+"UseTime:".length(),iEnd);

					// The leading semicolon keeps this search from matching inside `mTag:`.
					iPos = Msg.indexOf(";Tag:");
					if(iPos>=0 && (iEnd=Msg.indexOf("Tag;"))>=0)
					    Tag = Msg.substring(iPos+";Tag:".length(),iEnd);
					
					iPos = Msg.indexOf("QX:");
					if(iPos>=0 && (iEnd=Msg.indexOf("QX;"))>=0)
					    QX = Msg.substring(iPos+"QX:".length(),iEnd);

					iPos = Msg.indexOf("fName:");
					if(iPos>=0 && (iEnd=Msg.indexOf("fName;"))>=0)
					    fName = Msg.substring(iPos+"fName:".length(),iEnd);

					iPos = Msg.indexOf("Dis:");
					if(iPos>=0 && (iEnd=Msg.indexOf("Dis;"))>=0)
					    strDis = Msg.substring(iPos+"Dis:".length(),iEnd);

					iPos = Msg.indexOf("Grp:");
					if(iPos>=0 && (iEnd=Msg.indexOf("Grp;"))>=0)
					    strGrp = Msg.substring(iPos+"Grp:".length(),iEnd);

					iPos = Msg.indexOf("Sig:");
					if(iPos>=0 && (iEnd=Msg.indexOf("Sig;"))>=0)
					    strSig = Msg.substring(iPos+"Sig:".length(),iEnd);

					iPos = Msg.indexOf("Fw:");
					if(iPos>=0 && (iEnd=Msg.indexOf("Fw;"))>=0)
					    strFuwu = Msg.substring(iPos+"Fw:".length(),iEnd);

					iPos = Msg.indexOf("TID:");
					if(iPos>=0 && (iEnd=Msg.indexOf("TID;"))>=0)
					    strTID = Msg.substring(iPos+"TID:".length(),iEnd);

					iPos = Msg.indexOf("rEp:");
					if(iPos>=0 && (iEnd=Msg.indexOf("rEp;"))>=0)
					    rEp = Msg.substring(iPos+"rEp:".length(),iEnd);

					iPos = Msg.indexOf("oSs:");
					if(iPos>=0 && (iEnd=Msg.indexOf("oSs;"))>=0)
					    oSs = Msg.substring(iPos+"oSs:".length(),iEnd);

					iPos = Msg.indexOf("fASt:");
					if(iPos>=0 && (iEnd=Msg.indexOf("fASt;"))>=0)
					    fASt = Msg.substring(iPos+"fASt:".length(),iEnd);

					// Without an explicit `mTag`, a `NeedTime` of `"2"` implies `"1"`. A value of
					// `"1"` bypasses the stale-location check and the distance filter below, and
					// it also turns off the delay.
					iPos = Msg.indexOf("mTag:");
					if(iPos>=0 && (iEnd=Msg.indexOf("mTag;"))>=0)
					    mTag = Msg.substring(iPos+"mTag:".length(),iEnd);
					else if(NeedTime.equals("2"))
					    mTag = "1";
					else
					    mTag = "0";

					// Unix seconds, compared against `CARURL.LocTime` and later stored as the
					// receive time.
					int curTime = (int)(System.currentTimeMillis()/1000);

					//定位信息缺失时从本地读取
					if(CARURL.bdlat==0 || CARURL.bdlng==0 || CARURL.LocTime==0 || CARURL.DIS==0){
						SharedPreferences sharedata = context.getSharedPreferences("gps", 0);
						int iDIS = sharedata.getInt("DIS", 3000);
						int bdlat = sharedata.getInt("bdlat", 0);
						int bdlng = sharedata.getInt("bdlng", 0);
						int loctime = sharedata.getInt("loctime", 0);
						if(CARURL.bdlat==0)
							CARURL.bdlat = bdlat;
						if(CARURL.bdlng==0)
							CARURL.bdlng = bdlng;
						CARURL.DIS = iDIS;
						CARURL.LocTime = loctime;
					}

					// A `QuXian` of `"0"` is treated as in-memory settings not yet loaded, so the
					// whole profile is reloaded from the `awztaxi` preferences. A non-numeric
					// `P_P_PORT` would throw.
					if(CARURL.QuXian.equals("0")){
			            SharedPreferences sharedata = context.getSharedPreferences("awztaxi", 0);
						CARURL.COM = sharedata.getString("mCOM", "");
						CARURL.UID = sharedata.getString("uid", "");
						CARURL.ALIAS = sharedata.getString("mob", "");
						CARURL.MOB = sharedata.getString("mob", "");
						CARURL.TAG = sharedata.getString("NewTag", "");
						CARURL.TAXI = sharedata.getString("Taxi", "");
						CARURL.CheZhu = sharedata.getString("CheZhu", "0");
						CARURL.QuXian = sharedata.getString("QuXian", "0");
						CARURL.qdname = sharedata.getString("qdname", "");
						CARURL.ReadAD = sharedata.getString("ReadAD", "");
						CARURL.SmsAD = sharedata.getString("SmsAD", "");
						CARURL.P_P_URL = sharedata.getString("P_P_URL", "0");
						CARURL.P_P_IP = sharedata.getString("P_P_IP", "0");
						CARURL.FastRead = sharedata.getBoolean("FastRead", true);
						CARURL.UsSMS = sharedata.getBoolean("UsSMS", false);
						CARURL.OpenDis = sharedata.getBoolean("OpenDis", false);
						CARURL.JmpList = sharedata.getBoolean("JmpList", true);
						CARURL.P_P_PORT = Integer.parseInt(sharedata.getString("P_P_PORT", "3711"));
						CARURL.GROUP = sharedata.getString("GROUP", "0");
						CARURL.isQiang = sharedata.getInt("isQiang", 1);
						CARURL.VURL = sharedata.getString("VURL", "http://v.cabvoice.example:81/voice/");
						CARURL.VURL2 = sharedata.getString("VURL2", "http://bjoss.cabvoice.example/");
					}

					Log.e("QuXian="+CARURL.QuXian,"ali-Msg-QuXian="+QX);

					if(CARURL.isQiang==1){
						// Orders from another group are dropped unless the preference allows them.
						// `PianHao` 2 accepts all. `PianHao` 0 accepts only `NeedTime` `"0"`.
						// `PianHao` 1 accepts only `NeedTime` other than `"0"`. Any other value
						// rejects all.
						if(!strGrp.equals("0") && !strGrp.equals(CARURL.GROUP) && CARURL.PianHao!=2
								&& (!NeedTime.equals("0") || CARURL.PianHao!=0)
								&& (NeedTime.equals("0") || CARURL.PianHao!=1)){
							AddNotification(context, "听单正常:"+stampToTime(Tag),false);
						}else if(!QX.equals("0") && !QX.equals(CARURL.QuXian)
								|| !mTag.equals("1") && curTime-CARURL.LocTime>=180){
							AddNotification(context, "听单正常:"+stampToTime(Tag),false);
						}else{
							int dis = getDis(Lat,Lng);
							Log.e("curTime-loc:"+(curTime-CARURL.LocTime),"dis:"+dis+" getDis:"+strDis+" Tag:"+Tag);
							// A `NeedTime` of `"-1"` forces the distance to 1 m, so the order
							// always clears the distance filter.
							if(NeedTime.equals("-1"))
								dis = 1;

							int maxDis;
							// A missing, empty or `"0"` `Dis` field falls back to a 10000 m limit.
							if(strDis!=null && !strDis.equals("0") && !strDis.isEmpty() && !strDis.equals(""))
								maxDis = Integer.parseInt(strDis);
							else
								maxDis = 10000;

							// Drops a far order unless it is `NeedTime` `"1"` or `mTag` `"1"`.
							// With `OpenDis` on, an order inside the message's own limit is kept.
							// For example, with `DIS` 3000, `Dis` 5000 and a distance of 4000, it
							// is kept.
							if(dis>=CARURL.DIS && !NeedTime.equals("1") && !mTag.equals("1")
									&& (!CARURL.OpenDis || dis>=maxDis)){
								AddNotification(context, "听单正常:"+stampToTime(Tag),false);
							}else{
								Long tagLong = -1L;
								// A non-numeric `Tag` or `TID` throws here and the message is
								// dropped.
								tagLong = Long.parseLong(Tag);
								int iTID = Integer.parseInt(strTID);
								mgr = new DBManager(context);
								boolean haveTag;
								// A `rEp` of `"1"` deletes any stored row with this `TID`, so the
								// order is treated as new even if it was seen before.
								if(rEp.equals("1")){
									mgr.deleteTid(iTID);
									haveTag = false;
									Log.e("订单重发","---->del:"+iTID);
								}else{
									haveTag = mgr.queryByTag(tagLong,Mob,iTID);
								}

								// Only orders not already stored continue; duplicates produce no
								// popup and no notification.
								if(!haveTag){
									Log.e("aliPush","curTime="+curTime);
									int fuwu = Integer.parseInt(strFuwu);
									// The order is stored before anything is shown, so a repeat of
									// the same push is caught by `queryByTag`.
									mgr.add1(Place,GotoPlace,Tag,fName,NeedTime,(short)0,Mob,Lat,Lng,"0","0",
											dis,"0",0,curTime,fuwu,iTID,Integer.parseInt(mTag),oSs);

									//按距离计算延时毫秒数
									int ms = 0;
									// The delay grows with distance beyond 300 m. A distance of
									// 1500 gives an excess of 1200 and 2500 ms. A distance of 800
									// gives 500 and 1000 ms. A distance of 500 gives 200 and 200
									// ms. The delay stays 0 when `mTag` is `"1"` or `CARURL.DIS`
									// is exactly 9999999.
									if(!mTag.equals("1") && CARURL.DIS!=9999999 && dis>300){
										int msTmp = dis-300;
										if(msTmp>1700)
											ms = 3500;
										else if(msTmp>699 && msTmp<=1700)
											ms = 2500;
										else if(msTmp<=699 && msTmp>=300)
											ms = 1000;
										else if(msTmp<=299)
											ms = msTmp;
									}

									// Extras read by the popup activities or `MyPushService`. They
									// carry the order fields plus the driver's own position, car
									// number and the computed delay.
									Bundle bundle = new Bundle();
									bundle.putInt("DIS",dis);
									bundle.putString("Tag",Tag);
									if(Mob!=null) bundle.putString("Mob",Mob); else bundle.putString("Mob","0");
									if(Place!=null) bundle.putString("Place",Place); else bundle.putString("Place","0");
									if(Lat!=null) bundle.putString("iLAT",Lat); else bundle.putString("iLAT","0");
									if(Lng!=null) bundle.putString("iLNG",Lng); else bundle.putString("iLNG","0");
									if(GotoPlace!=null) bundle.putString("GotoPlace",GotoPlace); else bundle.putString("GotoPlace","0");
									if(NeedTime!=null) bundle.putString("NeedTime",NeedTime); else bundle.putString("NeedTime","0");
									if(fName!=null) bundle.putString("fName",fName); else bundle.putString("fName","test.wav");
									if(Fee!=null) bundle.putString("Fee",Fee); else bundle.putString("Fee","0");
									if(strTID!=null) bundle.putString("TID",strTID); else bundle.putString("TID","0");
									if(mTag!=null) bundle.putString("mTag",mTag); else bundle.putString("mTag","0");
									if(strFuwu!=null) bundle.putString("Fuwu",strFuwu); else bundle.putString("Fuwu","272");
									if(oSs!=null) bundle.putString("ossUrl",oSs); else bundle.putString("ossUrl","-1");
									if(fASt!=null) bundle.putString("fASt",fASt); else bundle.putString("fASt","0");
									bundle.putString("iLAT2","0");
									bundle.putString("iLNG2","0");
									bundle.putString("isOK","0");
									bundle.putBoolean("isNew",true);
									bundle.putInt("bdlat",CARURL.bdlat);
									bundle.putInt("bdlng",CARURL.bdlng);
									bundle.putString("carno",CARURL.TAXI);
									bundle.putInt("ms",ms);

									// Chooses the dialog or the lock-screen variant depending on
									// keyguard state. A `NeedTime` of `"2"` switches to the `V`
									// variants.
									Intent i = new Intent(context,My_DD_Dlg.class);
									KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);// 获取键盘锁管理
									if(km.inKeyguardRestrictedInputMode()) // 获取锁屏状态
										i = new Intent(context,My_DD_Lock.class);
									if(NeedTime.equals("2")){
										i = new Intent(context,My_VDD_Dlg.class);
										if(km.inKeyguardRestrictedInputMode())
											i = new Intent(context,My_VDD_Lock.class);
									}
									i.putExtras(bundle);
									// `FLAG_ACTIVITY_NEW_TASK` is required because the caller may
									// not be an activity. `FLAG_ACTIVITY_CLEAR_TASK` replaces
									// whatever that task was showing.
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);

									Log.e("ali-CARURL.isPlaying:"+CARURL.isPlaying,"CARURL.isGetCustomer:"+CARURL.isGetCustomer);

									// Nothing is displayed when `PubUtils.isDDTop` reports true,
									// or when `queryLatest` returns no rows. In those cases the
									// order is only stored.
									if(!PubUtils.isDDTop(context)){
										List<Dds> DdsList = mgr.queryLatest();
										if(DdsList.size()>0){
											//有五分钟内已接的订单时先弹出已接订单
											boolean draw = true;
											int currTime = (int)(System.currentTimeMillis()/1000);
											for(int ii=0;ii<DdsList.size();ii++){
												Log.e("DdsList"+i,DdsList.get(ii).toString());
												// An order of this driver received within the last
												// 300 seconds takes priority. It is re-shown through
												// `popMyDD`, and the new order only gets a reminder
												// notification.
												if(DdsList.get(ii).getGettime()>=currTime-300
														&& CARURL.UID.equals(""+DdsList.get(ii).getUid())){
													popMyDD(context,DdsList.get(ii));
													CARURL.isGetCustomer = false;
													draw = false;
													break;
												}
											}
											if(draw){
												// With a positive delay, display is left to
												// `MyPushService`, which receives the bundle
												// including `ms`.
												if(ms>0){
													sendMsgByIntentService(context,bundle);
													return;
												}
												AddNotification(context, "播报新订单:"+stampToTime(Tag),true);
												CARURL.lastPlay = (int)(System.currentTimeMillis()/1000);
												context.startActivity(i);
												return;
											}
											AddNotificationMsg(context, "请处理已接订单:"+stampToTime(Tag),true);
											return;
										}
									}
								}
							}
						}
					}
				 
			}else if("aWz_p_q".equals(Msg.substring(0, 7))){//抢单结果、暂停、上线、分组等消息
				
				// Same settings reload as in the order branch, so that the area, car and UID
				// comparisons below use the stored profile.
				if(CARURL.QuXian.equals("0")){
		            SharedPreferences sharedata = context.getSharedPreferences("awztaxi", 0);
					CARURL.COM = sharedata.getString("mCOM", "");
					CARURL.UID = sharedata.getString("uid", "");
					CARURL.ALIAS = sharedata.getString("mob", "");
					CARURL.MOB = sharedata.getString("mob", "");
					CARURL.TAG = sharedata.getString("NewTag", "");
					CARURL.TAXI = sharedata.getString("Taxi", "");
					CARURL.CheZhu = sharedata.getString("CheZhu", "0");
					CARURL.QuXian = sharedata.getString("QuXian", "0");
					CARURL.qdname = sharedata.getString("qdname", "");
					CARURL.ReadAD = sharedata.getString("ReadAD", "");
					CARURL.SmsAD = sharedata.getString("SmsAD", "");
					CARURL.FastRead = sharedata.getBoolean("FastRead", true);
					CARURL.UsSMS = sharedata.getBoolean("UsSMS", false);
					CARURL.OpenDis = sharedata.getBoolean("OpenDis", false);
					CARURL.JmpList = sharedata.getBoolean("JmpList", true);
					CARURL.P_P_URL = sharedata.getString("P_P_URL", "0");
					CARURL.P_P_IP = sharedata.getString("P_P_IP", "0");
					CARURL.P_P_PORT = Integer.parseInt(sharedata.getString("P_P_PORT", "3711"));
					CARURL.GROUP = sharedata.getString("GROUP", "0");
					CARURL.VURL = sharedata.getString("VURL", "http://v.cabvoice.example:81/voice/");
				}
				
				// Compares the 12 characters after the 7-character prefix. Messages shorter than
				// 19 characters throw and are dropped.
				if("-aWz2224360-".equals(Msg.substring(7, 19))){//抢单结果
					
					String Taxi = "0";
					String TaxiMob = "0";
					String QX = "0";
					String Lat = "0";
					String Lng = "0";
					String Tag = "0";
					String strUID = "0";
					String strTID = "0";
					
					iPos = Msg.indexOf(";Tag:");
					if(iPos>=0 && (iEnd=Msg.indexOf("Tag;"))>=0)
					    Tag = Msg.substring(iPos+";Tag:".length(),iEnd);

					iPos = Msg.indexOf("Lat:");
					if(iPos>=0 && (iEnd=Msg.indexOf("Lat;"))>=0)
					    Lat = Msg.substring(iPos+"Lat:".length(),iEnd);
					
					iPos = Msg.indexOf("Lng:");
					if(iPos>=0 && (iEnd=Msg.indexOf("Lng;"))>=0)
					    Lng = Msg.substring(iPos+"Lng:".length(),iEnd);

					iPos = Msg.indexOf("Taxi:");
					if(iPos>=0 && (iEnd=Msg.indexOf("Taxi;"))>=0)
					    Taxi = Msg.substring(iPos+"Taxi:".length(),iEnd);
					
					iPos = Msg.indexOf("TaxiMob:");
					if(iPos>=0 && (iEnd=Msg.indexOf("TaxiMob;"))>=0)
					    TaxiMob = Msg.substring(iPos+"TaxiMob:".length(),iEnd);
					
					iPos = Msg.indexOf("QX:");
					if(iPos>=0 && (iEnd=Msg.indexOf("QX;"))>=0)
					    QX = Msg.substring(iPos+"QX:".length(),iEnd);
					
					iPos = Msg.indexOf("UID:");
					if(iPos>=0 && (iEnd=Msg.indexOf("UID;"))>=0)
					    strUID = Msg.substring(iPos+"UID:".length(),iEnd);

					iPos = Msg.indexOf("TID:");
					if(iPos>=0 && (iEnd=Msg.indexOf("TID;"))>=0)
					    strTID = Msg.substring(iPos+"TID:".length(),iEnd);
					
					Log.e("ali qd Tag:"+Tag,"Taxi:"+Taxi+" UID:"+strUID+" CARURL.UID:"+CARURL.UID+" QuXian:"+QX);
					
					// Notices are posted only for this driver's area. A `Taxi` of `"-1"` produces
					// the cancelled-by-passenger text.
					if(QX.equals(CARURL.QuXian)){
						
						if(Taxi.equals("-1"))
							AddNotification(context, "听单正常,订单被乘客取消:"+stampToTime(Tag),false);
						else 
							AddNotification(context, "听单正常:"+stampToTime(Tag),false);
					}

					// A `Taxi` of `"0"` means nothing is stored or broadcast. A `Taxi` of `"-1"`
					// skips the database update but still broadcasts when the area matches.
					if(!Taxi.equals("0")){
				    	mgr = new DBManager(context);
				    	Long tagLong = -1L;
					    tagLong = Long.parseLong(Tag);
					    int iUID = Integer.parseInt(strUID);
					    int iTID = Integer.parseInt(strTID);
					    
				    	if(!Taxi.equals("-1")){
					        // A positive `TID` updates the order by `TID` as well; otherwise only
					        // the tag-based `isQD1` is used.
					        if(iTID>0)
					        	mgr.isQD(tagLong,Taxi,TaxiMob,iUID,Lat,Lng,iTID);
					        else
						        mgr.isQD1(tagLong,Taxi,TaxiMob,iUID,Lat,Lng);
				    	}
			    		Log.e("****qd:"+tagLong,"Taxi:"+Taxi+" QuXian:"+QX+" UID:"+strUID);
			    		if(QX.equals(CARURL.QuXian)){
			    			// `FailACT` is always `"0"` from this branch. Receivers filtering on
			    			// `ACTION_UPDATEUI` get the tag, `TID` and `UID` as strings.
			    			Intent intentDdUi = new Intent();
			    			intentDdUi.setAction(ACTION_UPDATEUI);
			    			intentDdUi.putExtra("Tag", Tag);	
			    			intentDdUi.putExtra("Tid", strTID);	
			    			intentDdUi.putExtra("Uid", strUID);	
			    			intentDdUi.putExtra("FailACT", "0");	
							context.sendBroadcast(intentDdUi);	
			    		}
				    }
				}else if("-aWz3691981-".equals(Msg.substring(7, 19))){//暂停
					String Taxi = "0";
					String strUID = "0";

					iPos = Msg.indexOf("Taxi:");
					if(iPos>=0 && (iEnd=Msg.indexOf("Taxi;"))>=0)
					    Taxi = Msg.substring(iPos+"Taxi:".length(),iEnd);
					
					iPos = Msg.indexOf("UID:");
					if(iPos>=0 && (iEnd=Msg.indexOf("UID;"))>=0)
					    strUID = Msg.substring(iPos+"UID:".length(),iEnd);
					
					// Matching either the car number or the user id is enough to take this device
					// offline.
					if(Taxi.equals(CARURL.TAXI) || strUID.equals(CARURL.UID)){
		                offLine(context);
				        AddNotification(context, "暂停听单",false);
				    }
					
				}else if("-aWz2160000-".equals(Msg.substring(7, 19))){//正常
					AddNotification(context, "听单正常,已上线",false);
				}else if("-aWzReGroup-".equals(Msg.substring(7, 19))){//切换组
					String QX = "0";
					iPos = Msg.indexOf("QX:");
					if(iPos>=0 && (iEnd=Msg.indexOf("QX;"))>=0)
					    QX = Msg.substring(iPos+"QX:".length(),iEnd);
					
					String strGrp="0";
					iPos = Msg.indexOf("Grp:");
					if(iPos>=0 && (iEnd=Msg.indexOf("Grp;"))>=0)
						strGrp = Msg.substring(iPos+"Grp:".length(),iEnd);
					
					// A `QX` of `"0"` applies the regroup to every area.
					if(QX.equals("0") || QX.equals(CARURL.QuXian)){
						PushReg.reGroup(context,strGrp);
					}
				}else if("-pIng-".equals(Msg.substring(7, 13))){//ping
					String Taxi = "0";
					iPos = Msg.indexOf("Taxi:");
					if(iPos>=0 && (iEnd=Msg.indexOf("Taxi;"))>=0)
					    Taxi = Msg.substring(iPos+"Taxi:".length(),iEnd);
					
					if(Taxi.equals(CARURL.TAXI)){
						AddNotification(context, "听单正常",false);
					}
				}else if("-lOgin-".equals(Msg.substring(7, 14))){//上线
					String Taxi = "0";
					String QX = "0";
					iPos = Msg.indexOf("Taxi:");
					if(iPos>=0 && (iEnd=Msg.indexOf("Taxi;"))>=0)
					    Taxi = Msg.substring(iPos+"Taxi:".length(),iEnd);
					
					iPos = Msg.indexOf("QX:");
					if(iPos>=0 && (iEnd=Msg.indexOf("QX;"))>=0)
					    QX = Msg.substring(iPos+"QX:".length(),iEnd);
					
					// A `QX` of `"0"` or a matching area shows the login notice, using the car
					// number from the message.
					if(QX.equals("0") || QX.equals(CARURL.QuXian)){
				        AddNotification(context, Taxi+"上线了",false);
					}
				}
				
			}else if("aWz_pay".equals(Msg.substring(0, 7))){//支付到账通知
				
				String order_no = "0",pay_amount = "0",pay_channel = "0",pay_time = "0",userid = "0";
				String channel = "";

				// Payment fields carry a leading semicolon in their start marker, e.g.
				// `;pay_amount:1250pay_amount;`.
				iPos = Msg.indexOf(";userid:");
				if(iPos>=0 && (iEnd=Msg.indexOf("userid;"))>=0)
					userid = Msg.substring(iPos+";userid:".length(),iEnd);

				iPos = Msg.indexOf(";pay_amount:");
				if(iPos>=0 && (iEnd=Msg.indexOf("pay_amount;"))>=0)
					pay_amount = Msg.substring(iPos+";pay_amount:".length(),iEnd);
				
				  iPos = Msg.indexOf(";pay_channel:");
				  if(iPos>=0 && (iEnd=Msg.indexOf("pay_channel;"))>=0)
				    pay_channel = Msg.substring(iPos+";pay_channel:".length(),iEnd);
				  
				iPos = Msg.indexOf(";pay_time:");
				if(iPos>=0 && (iEnd=Msg.indexOf("pay_time;"))>=0)
				    pay_time = Msg.substring(iPos+";pay_time:".length(),iEnd);
				
				iPos = Msg.indexOf(";order_no:");
				if(iPos>=0 && (iEnd=Msg.indexOf("order_no;"))>=0)
				    order_no = Msg.substring(iPos+";order_no:".length(),iEnd);
				
				// The amount arrives in hundredths. For example, `"1250"` becomes 12.5 and the
				// text reads `"…收款12.5元"`. A missing field leaves `"0"`.
				double money = Double.parseDouble(pay_amount);
				money = money/100;
				// Only payments addressed to this driver's alias (the stored `mob`) are handled.
				if(userid.equals(CARURL.ALIAS)){
					mgr = new DBManager(context);
					// Deduplicates by order number. A repeated push for the same order shows
					// nothing.
					boolean res = mgr.queryMoneyByNo(order_no);
					if(!res){
						int payTime = Integer.parseInt(pay_amount);
						int oTime = Integer.parseInt(pay_time);
						// Stores the integer amount as received (not divided by 100) together with
						// the channel and time.
						mgr.addMoney(order_no, payTime,pay_channel,oTime);
						
						// Unknown channels leave `channel` empty, so the text starts directly with
						// `收款`.
						if(pay_channel.equals("wechat"))
							channel = "微信";
						else if(pay_channel.equals("alipay"))
							channel = "支付宝";
						else if(pay_channel.equals("unionpay"))
							channel = "银联";
						String msg = channel+"收款"+money+"元";
						AddNotification(context, msg, false);

						Bundle bundle = new Bundle();
						bundle.putInt("pay_time",oTime);
						bundle.putString("Msg",msg);
						bundle.putString("Money",money+"元");
						bundle.putString("order_no",order_no);

						Intent i = new Intent(context,My_Money_Dlg.class);
						
						KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);// 获取键盘锁管理  
			            	// Lock-screen variant when the keyguard is up, mirroring the order
			            	// popup.
			            	if (km.inKeyguardRestrictedInputMode()) { // 获取锁屏状态
								i = new Intent(context,My_Money_Lock.class);
			            	}
			            	
						i.putExtras(bundle);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
						context.startActivity(i);
					}
				}
		        
			}   
			
		}catch (Exception ex) {
			ex.printStackTrace();
		}	
		}		  
    }
	

	
	//延时启动订单界面
	public static void startPop(final Context context, final Intent i){

		// Starts the activity once, 210 ms later, on the shared timer thread and updates
		// `lastPlay` at that moment; `cancel` ends this task only, not the timer.
		timer.schedule(new TimerTask() {                    
			  @Override  
			  public void run() {
				CARURL.lastPlay = (int)(System.currentTimeMillis()/1000);
				context.startActivity(i);
				
				this.cancel();
			  }  
			 }, 210);
	}
	
	
	/**
	 * True while the phone is ringing or off-hook, meaning any state other than `CALL_STATE_IDLE`.
	 */
	private static boolean phoneIsInUse(Context context) {  
	    boolean phoneInUse = false;  
	    TelephonyManager mTelephonyManager;
		mTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		/*
		 * CALL_STATE_IDLE 空闲
		 * CALL_STATE_OFFHOOK 通话中
		 * CALL_STATE_RINGING 响铃
		 */
	    int state = mTelephonyManager.getCallState();
	    if (state != TelephonyManager.CALL_STATE_IDLE)
	    		phoneInUse = true;
	    return phoneInUse;
	}
	  
	
	/***
	 * 播单
	 * @param context 
	 * */
	public static void popMyDD(final Context context,Dds dd){
		
		// Returns without showing anything for another driver's order or while a call is active.
		if(!CARURL.UID.equals(""+dd.getUid()))
			return;	
		
		if(phoneIsInUse(context))
			return;
		
		Intent i = new Intent();
		
        // A `Wav` of `"0"` selects `DD_Push`; any other value selects `DD_V_Push`.
        if(dd.getWav().equals("0"))
            i.setClass(context ,DD_Push.class);
        else
            i.setClass(context ,DD_V_Push.class);
        
		Bundle bundle = new Bundle();
		// `ID` and `TID` both carry the `TID`. `Fee` is always `"0"`, and `isTest` false marks a
		// real order.
		bundle.putString("ID", ""+dd.getTid());
		bundle.putString("TID", ""+dd.getTid());
		bundle.putString("Tag", dd.getPid());
		bundle.putString("mTag", ""+dd.getmTag());
		bundle.putString("Mob", dd.getMob());
		bundle.putString("Place", dd.getAddr1());
		bundle.putString("GotoPlace",dd.getAddr2());
		bundle.putString("fName", dd.getWav());
		bundle.putString("NeedTime",dd.getTime());
		bundle.putString("Fee", "0");
		bundle.putString("iLAT", dd.getLat());
		bundle.putString("iLNG", dd.getLng());
		bundle.putString("iLAT2", "0");
		bundle.putString("iLNG2", "0");
		bundle.putString("PinChe","0");
		bundle.putString("isOK","0");
		bundle.putString("Fuwu", ""+dd.getFuwu());
		bundle.putBoolean("isTest", false);
		bundle.putInt("DIS", dd.getDis());
		i.putExtras(bundle);
		// `FLAG_ACTIVITY_SINGLE_TOP` lets an already-top instance receive the intent instead of
		// stacking a new copy.
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		Log.e("=====popMyDD===299", "Ddlist popMyDD");
		context.startActivity(i);
		
	}
	
	/***
	 * 得到距离米数Simple
	 * @param Lat getLat
	 * @param Lng getLng
	 * @return int，距离，单位米
	 * */
    private static int getDis_Simple(String Lat,String Lng) {
        int dis=0;
        try {
            // Coordinates are integers in millionths of a degree. A lat difference of 1000 gives
            // 111 m and a lng difference of 1000 gives 90.46 m, summing to 201 m. Unparseable
            // input returns 999999.
            double dx = Math.abs(CARURL.bdlat-Integer.parseInt(Lat)) *111000.0/1000000;
            double dy = Math.abs(CARURL.bdlng-Integer.parseInt(Lng)) *90460.0/1000000;

            dis = (int) (dx+dy);
        }catch (Exception ex){
            return 999999;
        }
        return dis;
    }


	//按球面余弦公式计算与当前位置的距离，单位米
	private static int getDis(String Lat,String Lng) {
		
		// Converts millionths of a degree to radians for the order point (`n`) and for our stored
		// position (`p`).
		float nLat = (Float.parseFloat(Lat)/1000000)*(3.1415927F/180);
		float nLng = (Float.parseFloat(Lng)/1000000)*(3.1415927F/180);
		float pLat = (((float)CARURL.bdlat)/1000000)*(3.1415927F/180);
		float pLng = (((float)CARURL.bdlng)/1000000)*(3.1415927F/180);
		
		float xRang = pLng-nLng;
		
		float g  = 6378.137F;
		
		// Spherical law of cosines with an Earth radius of 6378.137 km, scaled to meters.
		// Identical points give `acos(1)`, which is 0 m. Unparseable input throws to the caller.
		double ang = Math.acos(Math.sin(nLat)*Math.sin(pLat)+Math.cos(nLat)*Math.cos(pLat)*Math.cos(xRang));
		
		if(ang < 0) ang += 3.1415927F;
		
		double dis =  g*ang*1000; 
		Log.e("getDis",""+dis);
		return (int)dis;    
	}
	
	private static void sendMsgByIntentService(Context context,Bundle bundle) {
		//1.创建一个Intent
		//2.声明Intent的类型
		//3.通过putExtra传递数据
		//4.调用startService(intent);
		try {
			// Explicit intent to `MyPushService`. Any exception from `startService` is printed and
			// swallowed, so the order is then neither shown nor retried.
			Intent i =new Intent(context,MyPushService.class);
			i.setAction("com.lordenex.driver.MyPushService");
			i.putExtras(bundle);
			context.startService(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void offLine(Context context){

		// The `JPushInterface` channel is always stopped. `PUSHID` 2 also stops the `PushManager`
		// SDK, 1 turns off the `CloudPushService` channel, and 3 or 4 stop nothing more.
		JPushInterface.stopPush(context);
		
		if(CARURL.PUSHID != 4){
			if(CARURL.PUSHID == 2){//百度推送
				PushManager.stopWork(context);
			}else if(CARURL.PUSHID == 3){
			
			}
			else if(CARURL.PUSHID == 1){//阿里推送
				aliTurnOffPush();
			}
		}
		
		//关闭定位
		context.stopService( new Intent(context, LocService.class));
		
		
	    // `commit` writes synchronously, so `isQiang` 0 is persisted before returning. The static
	    // copy then makes `doMsg` ignore later messages.
	    SharedPreferences.Editor editSharedata = context.getSharedPreferences("awztaxi", 0).edit();
        editSharedata.putInt("isQiang", 0);
		editSharedata.commit();
		CARURL.isQiang = 0;
	}



	private static void aliTurnOffPush() {
		// The turn-off is asynchronous; both callbacks only log, and nothing waits for the result.
		CloudPushService mPushService = PushServiceFactory.getCloudPushService();
	
		mPushService.turnOffPushChannel(new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				Log.e("Ali", "turn off push channel success\n");
			}
			@Override
			public void onFailed(String errorCode, String errorMessage) {
				Log.e("Ali", "turn off push channel failed.errorCode: " + errorCode+ ", errorMsg:" + errorMessage + "\n");
			}});
	
	}

	//毫秒时间戳转时间
	public static String stampToTime(String time_Stamp) {
	    String ToTime="";
        try {
        	
        	// The input is epoch milliseconds formatted as `HH:mm:ss` in the device time zone. For
        	// example, `"3600000"` gives `01:00:00` under UTC. Non-numeric input returns an empty
        	// string.
        	long timeLong = Long.parseLong(time_Stamp);
        	
        	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");//要转换的时间格式   
        	ToTime = sdf.format(new Date(timeLong));   

        }catch (Exception e) {
			e.printStackTrace();
		}	
        
        return ToTime;
	}
	
	
 
	/***
	 * 接单提醒通知
	 * @param dd 订单细节
	 */
	public static void AddNotification(Context context,String dd,boolean play) 
	{
		Uri alarmSound = null;

		
		try {
	    	// Tapping the notification opens `MainActivity`. Request code 0 with flags 0 means a
	    	// matching `PendingIntent` is reused.
	    	Intent notificationIntent = new Intent(context, MainActivity.class);
	    	PendingIntent pendingIntent = PendingIntent.getActivity( context,0, notificationIntent, 0);
	    
	    	// The notify sound is used only when `play` is true; otherwise a null sound is passed.
	    	if(play)
	            alarmSound =   Uri.parse("android.resource://" + context.getPackageName() + "/"+R.raw.notify);
	    	
	    	NotificationUtils notificationUtils = new NotificationUtils(context);

	        // Every call passes id 1 and the same title; only the text and sound differ.
	        notificationUtils.sendNotification("爱打的-听单助手", dd, alarmSound, 1, pendingIntent);
	    	
		}catch (Exception e) {	
			e.printStackTrace();

		}
	}
	
	/***
	 * 消息通知
	 * @param dd 显示内容
	 */
	public static void AddNotificationMsg(Context context,String dd,boolean play) 
	{
		Uri alarmSound = null;

		try {
	    	Intent notificationIntent = new Intent(context, MainActivity.class);
	    	PendingIntent pendingIntent = PendingIntent.getActivity( context,0, notificationIntent, 0);
	    
	    	// Same as `AddNotification`, but with the `msg` raw sound when `play` is true.
	    	if(play)
	            alarmSound =   Uri.parse("android.resource://" + context.getPackageName() + "/"+R.raw.msg);
	    	
	    	NotificationUtils notificationUtils = new NotificationUtils(context);

	        notificationUtils.sendNotification("爱打的-听单助手", dd, alarmSound, 1, pendingIntent);
			
		}catch (Exception e) {	
			e.printStackTrace();

		}
	}
	
	/* check is activity is running */
	public static boolean isClsRunning(Context context, String pkgCls,String cls) {
		// 后两个参数分别表示包名和类名
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks only at the single most recent task and compares its top activity's package and
		// class name with the arguments.
		@SuppressWarnings("deprecation")
		ActivityManager.RunningTaskInfo currentTask = am.getRunningTasks(1)
				.get(0);
		if (currentTask != null) {
			return TextUtils.equals(currentTask.topActivity.getPackageName(),
					pkgCls)
					&& TextUtils.equals(currentTask.topActivity.getClassName(),
							cls);
		}
		// A null task info yields false.
		return false;
	}
}
