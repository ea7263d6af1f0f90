/*
 * Receives push payloads from the GeTui SDK as a GTIntentService and turns them into driver-side
 * actions: new order alerts, grab or cancel updates, pause commands and status notices. Each
 * payload goes through doMsg, which tells message kinds apart by fixed prefixes, cuts fields out
 * of "Key:value Key;" pairs, and filters new orders by group, district, location age and distance
 * before storing them with DBManager. Static state in CARURL holds the driver's position, distance
 * limit and settings, and doMsg reloads it from SharedPreferences when it looks unloaded. Orders
 * that pass are either handed to MyPushService with a delay or shown at once in a dialog activity,
 * after which an ACTION_UPDATEUI broadcast asks the order list to refresh.
 */
package com.lordenex.driver;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeTuiService extends GTIntentService {
	/**
	 * Created anew in doMsg whenever an order or grab result has to be read or written; nothing
	 * outside doMsg uses it.
	 */
	private DBManager mgr;

	@Override
	public void onReceiveServicePid(Context context, int pid) {
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		// The payload bytes are decoded with the platform default charset, and doMsg does all
		// parsing and reacting.
		String msgStr = new String(msg.getPayload());
		doMsg(context,msgStr);
	}

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		// The client id is only logged here; nothing in this class stores or registers it.
		Log.e("GTIntentService", "onReceiveClientId -> " + "clientid = " + clientid);
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
	}

	@Override
	public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
	}

	@Override
	public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
	}
	
	/**
     * 将时间戳转为时间
     */

    public  static String stampToTime(String time_Stamp) {
        // Returns an empty string when the stamp is not a parsable long, so notifications still go
        // out with a blank time. The value is read as epoch milliseconds and shown as a 24-hour
        // clock in the device's default time zone, e.g. 3600000 shows 01:00:00 in UTC.
        String ToTime = "";
        try {
            long lTime = Long.parseLong(time_Stamp);

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

            ToTime = sdf.format(new Date(lTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ToTime;
    }
	private int getDis(String Lat,String Lng) {
		// Each absolute coordinate difference is scaled by its own per-axis factor and divided by
		// 1e6, then the two are summed. Example: a latitude gap of 1000 and a longitude gap of
		// 2000 give 111 + 180.92, truncated to 291. Any parse failure, such as a decimal or empty
		// string, keeps the 999999 default.
		int dis=999999;
		try
		{
			dis=(int)(Math.abs(CARURL.bdlat - Integer.parseInt(Lat)) * 111000.0 / 1e6
						+ Math.abs(CARURL.bdlng - Integer.parseInt(Lng)) * 90460.0 / 1e6);
			}
			catch (Exception e)
			{}
		return dis;
	}
	/**
	 * Filled by doMsg before any notification is posted; AddNotification uses it without a check,
	 * so it only works after doMsg has run.
	 */
	private NotificationManager mNotificationManager;
	public void AddNotification(Context context,String dd,boolean playSound) {
		// Every call uses notification id 1, so each new status replaces the previous one. The
		// text dd becomes the content text, tapping opens MainActivity, and playSound attaches a
		// sound taken from an app resource URI.
		Notification n = new Notification(R.drawable.iconcar, "爱打的-收到新订单",
				System.currentTimeMillis());

		if (playSound) {
			n.sound = Uri.parse("android.resource://" + context.getPackageName()
					+ "/2131034121");
		}
		Intent notificationIntent = new Intent(context, MainActivity.class);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		// recoverBuilder turns the legacy Notification into a builder so the title, text and tap
		// intent can be set on it.
		n = Notification.Builder.recoverBuilder(context, n).setContentTitle("爱打的-听单助手").setContentText(dd).setContentIntent(pendingIntent).build();
		mNotificationManager.notify(1, n);
	}
	//程序是否在前台运行
	public static boolean isClsRunning(Context context, String pkg, String cls) {
    	  // Looks only at the topmost running task and returns true when its top activity matches
    	  // both the package and the class name.
    	  boolean isClsRunning = false;
    	  ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    	  List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
    	  ActivityManager.RunningTaskInfo task = tasks.get(0);
    	  if(task != null) {
    	   isClsRunning = TextUtils.equals(task.topActivity.getPackageName(), pkg)
    	     && TextUtils.equals(task.topActivity.getClassName(), cls);
    	  }

    	  return isClsRunning;
    	 }

	 public static String decodeUnicode(String dataStr) {
		 Pattern reUnicode = Pattern.compile("\\\\u([0-9a-zA-Z]{4})");
		 Matcher m = reUnicode.matcher(dataStr);
		 StringBuffer sb = new StringBuffer(dataStr.length());
		 while (m.find()) {
		 m.appendReplacement(sb, Character.toString((char) Integer.parseInt(m.group(1), 16)));
		 }
		 m.appendTail(sb);
		 return sb.toString();
		 }
	    private void doMsg(Context context,String Msg) {
	        try {
	        	// prevPlay keeps the previous message time for the 30-second check near the end,
	        	// because lastPlay is overwritten with the current time right away.
	        	int prevPlay = CARURL.lastPlay;
	        	CARURL.lastPlay = (int) (System.currentTimeMillis() / 1000);
	    		// Has to be set before any AddNotification call below.
	    		mNotificationManager = (NotificationManager) context
	    				.getSystemService(Context.NOTIFICATION_SERVICE);
	    		Log.e("GTIntentService", "ali Msg -> " + Msg);
	        	// New order messages start with one of two prefixes; any other message is checked
	        	// for the command prefix in the else branch. Any index or parse error in this
	        	// method falls into the final catch, which only prints the stack trace, so the
	        	// message is dropped.
	        	if (("aWz2179999-".equals(Msg.substring(0, 11)))
	        			|| ("aWz266Wx-".equals(Msg.substring(0, 9)))) {
	    			// Each field is the text between the first KEY: marker and the first KEY;
	    			// marker, e.g. Fee:12.5Fee; yields 12.5; if either marker is absent the
	    			// default "0" stays.
	    			String Mob="0";
					if (Msg.indexOf("Mob:") >= 0&& Msg.indexOf("Mob;") >= 0) {
						Mob = Msg.substring(Msg.indexOf("Mob:") + "Mob:".length(), Msg.indexOf("Mob;"));
					} else {
					}
					String Fee="0";
					if (Msg.indexOf("Fee:") >= 0 && Msg.indexOf("Fee;") >= 0) {
								Fee = Msg.substring(Msg.indexOf("Fee:") + "Fee:".length(), Msg.indexOf("Fee;"));
							}
					String Place="0";
		    		if (Msg.indexOf("Add:") >= 0&&Msg.indexOf("Add;") >= 0) {
		    			Place = Msg.substring(Msg.indexOf("Add:") + "Add:".length(), Msg.indexOf("Add;"));
					} else {
						}
					String Lat="0";
					if (Msg.indexOf("Lat:") >= 0   && Msg.indexOf("Lat;") >= 0) {
						Lat = Msg.substring(Msg.indexOf("Lat:") + "Lat:".length(), Msg.indexOf("Lat;"));
						} else {}
					String Lng="0";
					if (Msg.indexOf("Lng:") >= 0&&Msg.indexOf("Lng;") >= 0) {
							Lng = Msg.substring(Msg.indexOf("Lng:") + "Lng:".length(), Msg.indexOf("Lng;"));
							} else {}
					String GotoPlace="0";
					if (Msg.indexOf("ToAdd:") >= 0&&Msg.indexOf("ToAdd;") >= 0) {
							GotoPlace = Msg.substring(Msg.indexOf("ToAdd:") + "ToAdd:".length(), Msg.indexOf("ToAdd;"));
							} else {}
	    			String NeedTime="0";
					if (Msg.indexOf("UseTime:") >= 0&&Msg.indexOf("UseTime;") >= 0) {
						NeedTime = Msg.substring(Msg.indexOf("UseTime:") + "UseTime:".length(), Msg.indexOf("UseTime;"));
						} else {}
	    			String Tag="0";
					if (Msg.indexOf("Tag:") >= 0&&Msg.indexOf("Tag;") >= 0) {
	    				Tag = Msg.substring(Msg.indexOf("Tag:") + "Tag:".length(), Msg.indexOf("Tag;"));
	    				} else {
						}
					String QuXian="0";
					if (Msg.indexOf("QX:") >= 0&&Msg.indexOf("QX;") >= 0) {
						QuXian = Msg.substring(Msg.indexOf("QX:") + "QX:".length(), Msg.indexOf("QX;"));
						} else {
						}

					String fName="0";
					if (Msg.indexOf("fName:") >= 0&&Msg.indexOf("fName;") >= 0) {
						fName = Msg.substring(Msg.indexOf("fName:") + "fName:".length(), Msg.indexOf("fName;"));
						} else {
						}
					String strDis="0";
					if (Msg.indexOf("Dis:") >=0&&Msg.indexOf("Dis;") >=0 ) {
		    			strDis = Msg.substring(Msg.indexOf("Dis:") + "Dis:".length(),Msg.indexOf("Dis;"));
					} else {
						}
					String strGrp="0";
		    		if (Msg.indexOf("Grp:") >=0&&Msg.indexOf("Grp;") >=0 ) {
		    			strGrp = Msg.substring(Msg.indexOf("Grp:") + "Grp:".length(),Msg.indexOf("Grp;"));
					} else {
						}
		    		
		    		if (Msg.indexOf("Sig:") >=0&&Msg.indexOf("Sig;") >=0 ) {
		    			Msg.substring(Msg.indexOf("Sig:") + "Sig:".length(),Msg.indexOf("Sig;"));
						}
		    		// The service code defaults to 272 when the Fw field is absent.
		    		String strFuwu="272";
		    		if (Msg.indexOf("Fw:") >=0&&Msg.indexOf("Fw;") >=0 ) {
		    			strFuwu = Msg.substring(Msg.indexOf("Fw:") + "Fw:".length(),Msg.indexOf("Fw;"));
					} else {
						//订单没有Fuwu 不处理
						}
		    		String TID="0";
		    		if (Msg.indexOf("TID:") >=0&&Msg.indexOf("TID;") >=0 ) {
						TID = Msg.substring(Msg.indexOf("TID:") + "TID:".length(),Msg.indexOf("TID;"));
					} else {
						//订单没有TID 不处理
						}
		    		
		    		// Seconds since the epoch, the same unit as CARURL.LocTime and lastPlay.
		    		int curTime =(int)( System.currentTimeMillis()/1000);
					// A zero in any cached location value counts as not loaded: the position is
					// restored from the gps preferences only where it is still zero, while the
					// distance limit (default 3000) and the location time are always replaced.
					if (( CARURL.bdlat==0) || (CARURL.bdlng==0)||(CARURL.LocTime==0)
							||(CARURL.DIS==0)) {
	    				SharedPreferences sharedata = context.getSharedPreferences(
	    						"gps", 0);
	    				int iDIS =sharedata.getInt( "DIS",3000);
	 	    			int bdlat=sharedata.getInt( "bdlat",0);
		    			int bdlng=sharedata.getInt( "bdlng",0);
		    			int loctime=sharedata.getInt( "loctime",0);
		    			if( CARURL.bdlat==0)
		    				CARURL.bdlat=bdlat;
		    			if( CARURL.bdlng==0)
		    				CARURL.bdlng=bdlng;
		    			CARURL.DIS=iDIS;
		    			CARURL.LocTime=loctime;
					}
		    		//检查配置Start>>>>>>>>>>>
					if ( CARURL.QuXian.equals("0")) {
	    				SharedPreferences sharedata = context.getSharedPreferences(
	    						"awztaxi", 0);
	    				CARURL.COM=sharedata.getString( "mCOM","");
	    				CARURL.UID=sharedata.getString( "uid","");
	    				CARURL.ALIAS=sharedata.getString( "mob","");
	    				CARURL.MOB=sharedata.getString( "mob","");
	    				CARURL.TAG=sharedata.getString( "NewTag","");
	    				CARURL.TAXI=sharedata.getString( "Taxi","");
	    				CARURL.CheZhu=sharedata.getString( "CheZhu", "0");
	    				CARURL.QuXian=sharedata.getString( "QuXian", "0");
	    				CARURL.qdname=sharedata.getString( "qdname", "");
	    				CARURL.ReadAD=sharedata.getString( "ReadAD", "");
	    				CARURL.SmsAD=sharedata.getString( "SmsAD", "");
	    				CARURL.FastRead=sharedata.getBoolean( "FastRead", true);
	    				CARURL.OpenDis=sharedata.getBoolean( "OpenDis", false);
	    				CARURL.UsSMS=sharedata.getBoolean( "UsSMS", false);
	    				CARURL.OpenDis=sharedata.getBoolean( "OpenDis", false);
	    				CARURL.JmpList=sharedata.getBoolean( "JmpList",true);
	    				CARURL.P_P_URL=sharedata.getString( "P_P_URL", "0");
	    				CARURL.P_P_IP=sharedata.getString( "P_P_IP", "0");
	    				CARURL.P_P_PORT=Integer.parseInt(sharedata.getString( "P_P_PORT", "3711"));
	    				CARURL.GROUP=sharedata.getString( "GROUP", "0");
	    				CARURL.isQiang=sharedata.getInt( "isQiang",1);
					}
		    		//检查配置End<<<<<<<<<<<<<
					Log.e("QuXian="+CARURL.QuXian, "ali-Msg-QuXian="+QuXian);
					// Orders are acted on only while isQiang is 1; offLine sets it to 0, and after
					// that new orders are dropped without any notification.
					if (CARURL.isQiang ==1) {
			    		// Orders for another group are skipped unless PianHao allows that kind:
			    		// PianHao 2 accepts all, 0 accepts other-group orders only when NeedTime
			    		// is "0", and 1 only when NeedTime is not "0". Example: PianHao 1 with
			    		// NeedTime "0" makes every clause true, so the order only updates the
			    		// status notification.
			    		if( ((!strGrp.equals("0"))&&(!strGrp.equals(CARURL.GROUP))) // 有组但，在其他的组的
			    						&&CARURL.PianHao!=2
			    						&&(!NeedTime.equals("0")||(CARURL.PianHao!=0))
			    						&&(NeedTime.equals("0")||(CARURL.PianHao!=1))
			    						) {
			    			AddNotification(context,"听单正常:"+ stampToTime(Tag),false);
			    		    		}
								else if (((QuXian.equals("0")) || (QuXian.equals( CARURL.QuXian)) )&&(! (fName.equals("0") && (( curTime-CARURL.LocTime)>=180)))) {
									int  i=getDis(Lat,Lng);
									Log.e("curTime-loc:" +(curTime-CARURL.LocTime), "dis:"+i+" getDis:"+strDis+" Tag:"+Tag);

									// NeedTime -1 forces the distance to 1, the smallest value the
									// checks below compare.
									if(NeedTime.equals("-1"))
										i=1;
									// Server distance from the Dis field; 10000 when the field is
									// absent, empty or "0".
									int getDis=10000;
									if((strDis!=null) && (! strDis.equals("0")) && (! strDis.isEmpty()) && (! strDis.equals("")) )
										getDis=Integer.parseInt(strDis);

									// Skips the order as too far when the distance reaches
									// CARURL.DIS, except that NeedTime "1" is never skipped,
									// NeedTime "2" passes while closer than the Dis value, and
									// with OpenDis on any order passes while closer than the Dis
									// value. Example: DIS 3000, distance 4000, NeedTime "0" and
									// OpenDis off is skipped; the same with OpenDis on and Dis
									// 5000 goes through.
									if((i>=CARURL.DIS)
											&&
											(!NeedTime.equals("1"))
									 		&&
											!((NeedTime.equals("2"))
											&& ((i<getDis)))
											&&	(!(CARURL.OpenDis)
											|| ((CARURL.OpenDis) && (i>=getDis)))

											){

					    			AddNotification(context,"听单正常:"+ stampToTime(Tag),false);
									}
				    		else {
								// Tag and TID must be numeric; a parse failure here ends the
								// handling in the catch.
								Long Tag1=-1L;
								Tag1 = Long.parseLong(Tag);
								int iTid=Integer.parseInt(TID);
								mgr = new DBManager(context);
								// When queryByTag returns true the order is not stored or shown
								// again and only the status notification changes; otherwise it is
								// stored first and then shown.
								if (!mgr.queryByTag(Tag1, Mob,iTid)) {
									int ifuwu=Integer.parseInt(strFuwu);
			    					mgr.add1(Place, GotoPlace, Tag, fName,  NeedTime, (short) 0,
											Mob,Lat,Lng,"0","0",i,"0",0,curTime,ifuwu,iTid,0,"");
									// 立即单超过300米时按距离延迟弹单
									int ms=0;
				    				// The delay steps up with the distance beyond 300: over 1700
				    				// gives 3500, 700 to 1700 gives 2500, 300 to 699 gives 1000,
				    				// and below that the excess itself. Example: distance 1200
				    				// gives 900 and so 2500, distance 450 gives 150. Booked orders
				    				// and a DIS of 9999999 get no delay.
				    				if(NeedTime.equals("0") && (CARURL.DIS!=9999999) && (i>300)){
										int msTmp=i-300;
										if(msTmp>1700){
											ms=3500;
										}
										else if((msTmp>699) && (msTmp<=1700)){
											ms=2500;
										}
										else if((msTmp<=699) && (msTmp>=300)){
											ms=1000;
										}
										else if((msTmp<=299) ){
											ms=msTmp;
										}
									}
						        	// Carries the order fields plus the driver position and car
						        	// number to the dialog or to MyPushService.
						        	Bundle bundle3 = new Bundle();
						        	bundle3.putInt("DIS",i);
						        	bundle3.putString("Tag", Tag);
		                                if(Mob!=null){
		                                        bundle3.putString("Mob",Mob);
		                                }else{
		                                        bundle3.putString("Mob","0");
		                                }
		                                if(Place!=null){
		                                        bundle3.putString("Place",Place);
		                                }else{
		                                        bundle3.putString("Place","0");
		                                }
		                                if(Lat!=null){
		                                        bundle3.putString("iLAT",Lat);
		                                }else{
		                                        bundle3.putString("iLAT","0");
		                                }
		                                if(Lng!=null){
		                                        bundle3.putString("iLNG",Lng);
		                                }else{
		                                        bundle3.putString("iLNG","0");
		                                }
			    					if(GotoPlace!=null){
	                                    bundle3.putString("GotoPlace",GotoPlace);
		                            }else{
	                                    bundle3.putString("GotoPlace","0");
		                            }
		                            if(NeedTime!=null){
		                                    bundle3.putString("NeedTime",NeedTime);
		                            }else{
		                                    bundle3.putString("NeedTime","0");
		                            }
		                            if(fName!=null){
		                                    bundle3.putString("fName",fName);
		                            }else{
		                                    bundle3.putString("fName","test.wav");
		                            }
		                            if(Fee!=null){
		                                    bundle3.putString("Fee",Fee);
		                            }else{
		                                    bundle3.putString("Fee","0");
		                            }
			    					if(strFuwu!=null){
	                                    bundle3.putString("Fuwu",strFuwu);
		                            }else{
	                                    bundle3.putString("Fuwu","272");
		                            }
		                            if(TID!=null){
		                                    bundle3.putString("TID",TID);
		                            }else{
		                                    bundle3.putString("TID","0");
		                            }
		                            

							    	bundle3.putString("iLAT2","0");
							    	bundle3.putString("iLNG2","0");
							    	bundle3.putString("isOK", "0");
									bundle3.putBoolean("isNew", true);
									bundle3.putInt("bdlat", CARURL.bdlat);
									bundle3.putInt("bdlng", CARURL.bdlng);
									bundle3.putString("carno", CARURL.TAXI);

	    							bundle3.putInt("ms", ms);
	    							// A positive delay hands the bundle to MyPushService and skips
	    							// both the immediate dialog and the refresh broadcast below.
	    							if(ms>0){
	    								sendMsgByIntentService(context,bundle3);
	    								}
	    							else{
							    		// Dialog choice: the lock-screen variant when the keyguard
							    		// is up, and My_VDD_Dlg or My_VDD_Lock when NeedTime is
							    		// "2".
							    		Intent i1 = new Intent(context,My_DD_Dlg.class);
										KeyguardManager km = (KeyguardManager)
												context.getSystemService(Context.KEYGUARD_SERVICE);
										if (km.inKeyguardRestrictedInputMode())
											i1 = new Intent(context,My_DD_Lock.class);
										if(NeedTime.equals("2")) {
											i1 = new Intent(context,My_VDD_Dlg.class);
											if (km.inKeyguardRestrictedInputMode())
												i1 = new Intent(context,My_VDD_Lock.class);
										}
				    					i1.putExtras(bundle3);
										// NEW_TASK is required to start an activity from a service
										// context; CLEAR_TOP closes activities stacked above an
										// existing instance.
										i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
										Log.e("CARURL.isPlaying:"+CARURL.isPlaying, "CARURL.isGetCustomer:"+CARURL.isGetCustomer);
										// Shows the order only when no voice prompt is playing or
										// more than 30 seconds passed since the previous message;
										// e.g. prevPlay 100, now 125 and isPlaying true shows
										// nothing. While isGetCustomer is false the dialog is held
										// back and the driver is told to confirm pickup first.
										if((!CARURL.isPlaying) ||
											((int) (System.currentTimeMillis() / 1000) - prevPlay > 30) ) {// 如果不在播放语音就弹
											AddNotification(context,"弹单正常:"+ stampToTime(Tag),true);
											if (CARURL.isGetCustomer) {
												// Marks when a dialog was last started.
												CARURL.lastPlay = (int) (System.currentTimeMillis() / 1000);
												context.startActivity(i1);
											}
											else {
												AddNotification(context,"抢单后请确认已接乘客否则不弹新单:"+ stampToTime(Tag),false);
											}

										}
										// An empty Tag asks the list to refresh without pointing
										// at a single order.
										Intent intentDdUi = new Intent();
										intentDdUi.setAction(ACTION_UPDATEUI);
										intentDdUi.putExtra("Tag", "");
										intentDdUi.putExtra("FailACT", "0");
										context.sendBroadcast(intentDdUi);
	 				    			}
								}
								else {
									AddNotification(context,"听单正常:"+ stampToTime(Tag),false);
								}
							}
						}
								else {
									AddNotification(context,"听单正常:"+ stampToTime(Tag),false);
								}
					}
		        }
		        else {
					// Command messages share this 7-character prefix, and the sub-command is
					// compared at a fixed offset right after it.
					if ("aWz_p_q".equals(Msg.substring(0, 7))) {
						// Same lazy settings load as in the order branch, except that isQiang is
						// not read here.
						if (CARURL.QuXian.equals("0")) {
							SharedPreferences sharedata = context.getSharedPreferences(
									"awztaxi", 0);
							CARURL.COM=sharedata.getString( "mCOM","");
							CARURL.UID=sharedata.getString( "uid","");
							CARURL.ALIAS=sharedata.getString( "mob","");
							CARURL.MOB=sharedata.getString( "mob","");
							CARURL.TAG=sharedata.getString( "NewTag","");
							CARURL.TAXI=sharedata.getString( "Taxi","");
							CARURL.CheZhu=sharedata.getString( "CheZhu", "0");
							CARURL.QuXian=sharedata.getString( "QuXian", "0");
							CARURL.qdname=sharedata.getString( "qdname", "");
							CARURL.ReadAD=sharedata.getString( "ReadAD", "");
							CARURL.SmsAD=sharedata.getString( "SmsAD", "");
							CARURL.FastRead=sharedata.getBoolean( "FastRead", true);
							CARURL.UsSMS=sharedata.getBoolean( "UsSMS", false);
							CARURL.OpenDis=sharedata.getBoolean( "OpenDis", false);
							CARURL.JmpList=sharedata.getBoolean( "JmpList", true);
	    				CARURL.P_P_URL=sharedata.getString( "P_P_URL", "0");
	    				CARURL.P_P_IP=sharedata.getString( "P_P_IP", "0");
	    				CARURL.P_P_PORT=Integer.parseInt(sharedata.getString( "P_P_PORT", "3711"));
	    				CARURL.GROUP=sharedata.getString( "GROUP", "0");
						}
						// Grab or cancel result: a Taxi value of -1 gives the passenger-cancelled
						// notice, any other non-zero value is recorded with the isQD calls.
						if ("-aWz2224360-".equals(Msg.substring(7, 19))) {
			    			String TagYes="0";
							if (Msg.indexOf("Tag:") >= 0 && Msg.indexOf("Tag;") >= 0) {
								TagYes = Msg.substring(Msg.indexOf("Tag:") + "Tag:".length(),
										Msg.indexOf("Tag;"));
							} else {
							}
							String iLAT="0";
							if (Msg.indexOf("Lat:") >= 0 && Msg.indexOf("Lat;") >= 0) {
								iLAT = Msg.substring(Msg.indexOf("Lat:") + "Lat:".length(),
										Msg.indexOf("Lat;"));
							} else {
							}
							String iLNG="0";
							if (Msg.indexOf("Lng:") >= 0 && Msg.indexOf("Lng;") >= 0) {
								iLNG = Msg.substring(Msg.indexOf("Lng:") + "Lng:".length(),
										Msg.indexOf("Lng;"));
							} else {
							}
			    			String SQD="0";
							if (Msg.indexOf("Taxi:") >= 0 && Msg.indexOf("Taxi;") >= 0) {
										SQD = Msg.substring(Msg.indexOf("Taxi:") + "Taxi:".length(),
												Msg.indexOf("Taxi;"));
									} else {
										//没的者什么都不做
									}
			    			String xQuXian="0";
							if (Msg.indexOf("QX:") >= 0 && Msg.indexOf("QX;") >= 0) {
								xQuXian = Msg.substring(Msg.indexOf("QX:") + "QX:".length(),
										Msg.indexOf("QX;"));
							} else {
								//没的者什么都不做
							}
							Log.e("Tag:"+TagYes, "Taxi:"+SQD+" QuXian:"+xQuXian);
			    			String UID="0";
							if (Msg.indexOf("UID:") >= 0&&Msg.indexOf("UID;") >= 0) {
								UID = Msg.substring(Msg.indexOf("UID:") + "UID:".length(), Msg.indexOf("UID;"));
								} else {}
			    			String sTid="0";
							if (Msg.indexOf("TID:") >= 0&&Msg.indexOf("TID;") >= 0) {
								sTid = Msg.substring(Msg.indexOf("TID:") + "TID:".length(), Msg.indexOf("TID;"));
								} else {}
							// Only drivers in the same district get the notice and the refresh
							// broadcast; the database update below runs for every district.
							if( xQuXian.equals(CARURL.QuXian)){
								if( SQD.equals("-1"))
									AddNotification(context,"听单正常,订单被乘客取消:"+ stampToTime(TagYes),false);
								else
					    			AddNotification(context,"听单正常:"+ stampToTime(TagYes),false);
								
							}
									// A Taxi of "0" means no update. Otherwise a positive TID
									// selects the TID-keyed DB calls and zero or less falls back
									// to the Tag-keyed ones; -1 deletes the order, any other value
									// marks it taken.
									if (!SQD.equals("0")) {
										mgr = new DBManager(context);
										Long Tag=-1L;
										Tag = Long.parseLong(TagYes);
											int iUID = Integer.parseInt(UID);
											int iTid=Integer.parseInt(sTid);
											if (!SQD.equals("-1")) {
												if(iTid>0){
													mgr.isQD(Tag, SQD, "0", iUID,iLAT,iLNG,iTid);
													}
												else{
													mgr.isQD1(Tag, SQD, "0", iUID,iLAT,iLNG);
												}
												}
											else {
												if(iTid>0)
													mgr.deleteTid(iTid);
												else
													mgr.delete1(Tag);
											}
											Log.e("****Tag:"+Tag, "Taxi:"+SQD+" QuXian:"+xQuXian);
											if( xQuXian.equals(CARURL.QuXian)){
											Intent intentDdUi = new Intent();
											intentDdUi.setAction(ACTION_UPDATEUI);
											intentDdUi.putExtra("Tag", TagYes);
											intentDdUi.putExtra("Tid", sTid);
											intentDdUi.putExtra("FailACT", "0");
											context.sendBroadcast(intentDdUi);
											}
									}
								}
			    				else if ("-aWz3691981-".equals(Msg.substring(7, 19))) {
			    					String Taxi="0";
									if (Msg.indexOf("Taxi:") >= 0 && Msg.indexOf("Taxi;") >= 0) {
										Taxi = Msg
												.substring(Msg.indexOf("Taxi:") + "Taxi:".length(),
														Msg.indexOf("Taxi;"));
									} else {
										//没的者什么都不做
									}
				    				if (Taxi.equals(CARURL.TAXI)) {
				    					offLine(context);
										AddNotification(context,"暂停听单",false);
				    				}
			    				}    				else if ("-aWz2160000-".equals(Msg.substring(7, 19))) {
			    					AddNotification(context,"听单正常,已上线",false);
			    					
			    				}    
			    				else if ("-aWzReGroup-".equals(Msg.substring(7, 19))) {
			    					String Quxian="0";
			    					if(Msg.indexOf("QX:") >= 0&&Msg.indexOf("QX;") >= 0){
			    						Quxian=Msg.substring(Msg.indexOf("QX:") + "QX:".length(), Msg.indexOf("QX;"));
			    					}

									String iGrp="0";
									if(Msg.indexOf("Grp:") >= 0&&Msg.indexOf("Grp;") >= 0){
										iGrp=Msg.substring(Msg.indexOf("Grp:") + "Grp:".length(), Msg.indexOf("Grp;"));
									}
			    					if(Quxian.equals("0") || Quxian.equals( CARURL.QuXian) ){
										PushReg.reGroup(context,iGrp);
			    					}
			    				}
			    				else if ("-pIng-".equals(Msg.substring(7, 13))) {
			    					String Taxi="0";
									if (Msg.indexOf("Taxi:") >= 0 && Msg.indexOf("Taxi;") >= 0) {
										Taxi = Msg
												.substring(Msg.indexOf("Taxi:") + "Taxi:".length(),
														Msg.indexOf("Taxi;"));
									} else {
										//没的者什么都不做
									}
				    				// A ping only confirms listening to the matching car.
				    				if (Taxi.equals(CARURL.TAXI)) {
										AddNotification(context,"听单正常",false);
				    				}
			    				}

								else if ("-lOgin-".equals(Msg.substring(7, 14))) {
									String Taxi="0";
									if (Msg.indexOf("Taxi:") >= 0 && Msg.indexOf("Taxi;") >= 0) {
										Taxi = Msg
												.substring(Msg.indexOf("Taxi:") + "Taxi:".length(),
														Msg.indexOf("Taxi;"));
									} else {
										//没的者什么都不做
									}
			    					String iQX="0";
			    					if(Msg.indexOf("QX:") >= 0&&Msg.indexOf("QX;") >= 0){
			    						iQX=Msg.substring(Msg.indexOf("QX:") + "QX:".length(), Msg.indexOf("QX;"));
			    					}
			    					// Login notices name the car and show in every district when
			    					// QX is "0", or only in the matching one.
			    					if(iQX.equals("0") || iQX.equals( CARURL.QuXian) ){
										AddNotification(context,Taxi+"上线了",false);
			    					}
			    				}
		        	}
		        }
	        }
	        catch (Exception e) {
	        	e.printStackTrace();
	        }
	    }
	    private void sendMsgByIntentService(Context context,Bundle bundle){
	        // Starts MyPushService with the order bundle; its ms entry carries the delay worked
	        // out in doMsg.
	        Intent intent = new Intent(context, MyPushService.class);
	        intent.setAction("com.lordenex.driver.MyPushService");
	        intent.putExtras(bundle);
	        context.startService(intent);
	    }
	    public  void offLine(Context context) {
	    	// JPush is stopped every time, then the channel chosen by CARURL.PUSHID: 4 stops the
	    	// GeTui service, 2 stops Baidu push work, 1 turns off the Alibaba channel, and 3 or
	    	// other values stop nothing more.
	    	JPushInterface.stopPush(context);
	    	if(CARURL.PUSHID==4) PushManager.getInstance().stopService(context);
	    	else if(CARURL.PUSHID==2) com.baidu.android.pushservice.PushManager.stopWork(context);
	    	else if(CARURL.PUSHID==3);
	    	else if(CARURL.PUSHID==1) {
	    		aliTurnOffPush();
	    	}
	    	// Also stops the network monitor and location services.
	    	context.stopService(new Intent(context, NetMonitor.class));
	    	context.stopService(new Intent(context, LocService.class));
	    	
	    	SharedPreferences sharedata = context.getSharedPreferences("awztaxi", 0);
	 	    SharedPreferences.Editor editSharedata = sharedata.edit();
	 		// isQiang 0 is saved so that order messages are still ignored after the settings are
	 		// reloaded from preferences.
	 		CARURL.isQiang=0;
	 	    editSharedata.putInt( "isQiang",CARURL.isQiang);
	 	    editSharedata.commit();
	    }
	    private void aliTurnOffPush() {
	        // Turning the channel off is asynchronous; the callbacks only log the outcome and
	        // offLine does not wait for it.
	        CloudPushService mPushService =PushServiceFactory.getCloudPushService();
	        // 反初始化
	          mPushService.turnOffPushChannel(new CommonCallback() {
	              @Override
	              public void onSuccess(String s) {
	                // 反初始化成功。
	                Log.e("Ali", "turn off push channel success\n");
	              }

	              @Override
	              public void onFailed(String errorCode, String errorMsg) {
	                // 反初始化失败。
	                Log.e("Ali", "turn off push channel failed." + "errorCode: " + errorCode
	                    + ", errorMsg:" + errorMsg +"\n");
	              }
	          });

	      }
	    
	    /**
	     * Broadcast action sent after an order is shown or a grab result is applied; the Tag, Tid
	     * and FailACT extras describe what changed.
	     */
	    public static final String ACTION_UPDATEUI = "action.updateDdListUI";
}
