/*
 * Holds the app's process-wide settings and session state as mutable static fields that screens
 * such as BottomRightDialog read and write directly. Values start at the defaults here and are
 * lost when the process ends, which is why BottomRightDialog reloads the login fields from the
 * "awztaxi" preferences when QuXian is still "0" or USER or UID is empty. The URL fields are base
 * addresses that page paths and query strings are appended to.
 */
package com.lordenex.driver;

public class CARURL {
	public static String AreaMap = "";
	
	/**
	 * Position as integers; search_cars treats either coordinate being 0 as no position yet.
	 */
	public static int  bdlat = 0;
	public static int  bdlng = 0;
	/**
	 * Defaults to 3000, the same default used when "DIS" is read from preferences.
	 */
	public static int  DIS = 3000;
	public static int  SuDu = 3000;
	public static int  JianGe = 25; 
	/**
	 * Time of the last fix in seconds; search_cars requires the current time in seconds minus this
	 * to be at most 60.
	 */
	public static int  LocTime = 0;	
	public static int  DelayTimes = 0; 
	public static int leftMoney = 0; 
	public static int earnMoney = 0; 
	public static int  ReadTimes = 1; //连续抢单报读次数
	public static int  LeaveTimes = 3; //抢单不到播报及呼叫乘客次数 
	
	public static boolean YuYin = true;
	public static boolean YinLiangAuTO = false;
	public static boolean TingAuTo = false;
	public static boolean FastRead = true; 
	public static boolean PlayTik = true;
	public static boolean TingErrAuTo = true;//听写错误自动结束 
	
	public static boolean SMS = false;
	public static boolean isPlaying = false;
	
	public static boolean isGetCustomer = true;//是否接客
	
	
	public static int lastPlay = 0;
	public static int PianHao = 2;//司机口音
	
	public static int qxLat = 35422821;
	public static int qxLng = 119533261;
	
	public static String ReadAD = "";
	public static String LOGO = "";
	public static String SmsAD = "";
	public static String COM = "";	
	public static String IMEI = "";	
	public static String MOB = ""; 
	public static String UID = "";
	public static String USER = "";
	public static String Mobile = "";
	public static String TAXI = "";
	public static String ALIAS = "";
	public static String TAG = "";
	public static String USERPASS = "";
	
	public static String P_P_URL = "0";
	public static String P_P_IP = "0";
	
	public static String GROUP = "0";	
	
	public static String testVer = "v1.921";	

	public static String txt= "";

	/**
	 * Matches the "3711" default used when the port is restored from preferences.
	 */
	public static int P_P_PORT = 3711;
	public static int PUSHID = 1;
	

	/**
	 * "0" marks the session as not loaded and is one of the triggers for the restore in
	 * BottomRightDialog.
	 */
	public static String QuXian = "0";//区县 
	
	/**
	 * BottomRightDialog allows quit only at 0, blocks notget only at 0, and opens zhushou only at
	 * exactly 1.
	 */
	public static int isQiang = 0;//是否抢单
	public static int jifen = 0;//积分 
	
	/**
	 * Base for the signed menu pages; each page path and its query string are appended to it.
	 */
	public static String NEWURL = "http://taxi.example:81/awzdrv/";
	public static String RWURL = "http://rw.example:81/task/";
	
	public static String NEWURLIP = "http://203.0.113.10:81/awzdrv/";
	public static String NEWURL2 = "http://203.0.113.10:81/awzdrv/";
	
	public static String NEWURLS = "https://s.example:81/awzdrv/";
	
	public static String VURL = "http://v.example:81/voice/";	
	public static String VURL2 = "http://oss.example/";
	public static int DiDi = 0;
	public static int showJF = 0;
	public static boolean DailAuTo = true;
	public static boolean webTX = false;
	
	protected static int PostMod = 2;
			
	public static String hackApk = "com.zidongdianji";
	public static String qdname = "";
	
	public static boolean UserSendSMS = false; //是否已推送短信完
	
	
	
	public static String CheZhu = "0"; //车主模式
	
	public static String qxName = "";
	
	public static boolean OpenDis = false;//新订单推出定位时是否开通距离送  
	public static boolean JmpList = true;//是否跳转至列表  
	
	public static boolean UsSMS = false; 
	
	public static boolean isCM = false;   
	 
	protected static int FloatTo = -1; 
	
	public static int jiedan = 0; //已接单总数  
	public static String tel = ""; 
	public static long QiangStart = 0; 
	
	public static int PlayDangDang = 200;   
	
	public static long lastPushMsg = 0;  
	
}
