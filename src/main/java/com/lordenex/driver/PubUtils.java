package com.lordenex.driver;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.Utils.Md5;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Shared helpers of the driver screens: the list of open activities, loading the saved login and settings
 * into CARURL, the device id, process and top-activity checks, and time formatting.
 */
public class PubUtils {

	private static List<Activity> activityList = new ArrayList<Activity>();

	// 订单界面
	private static final String[] DD_CLS = {
			"com.lordenex.driver.DD_Push",
			"com.lordenex.driver.DD_V_Push",
			"com.lordenex.driver.DD_AD_Push" };

	// 订单界面和弹单界面
	private static final String[] IMPORTANT_CLS = {
			"com.lordenex.driver.DD_Push",
			"com.lordenex.driver.DD_V_Push",
			"com.lordenex.driver.DD_AD_Push",
			"com.lordenex.driver.My_DD_Dlg",
			"com.lordenex.driver.My_DD_Lock",
			"com.lordenex.driver.My_VDD_Dlg",
			"com.lordenex.driver.My_VDD_Lock",
			"com.lordenex.driver.My_Money_Dlg",
			"com.lordenex.driver.My_Money_Lock" };

	// 记录打开的界面，退出时一起关闭
	public static void addActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	public static void finishActivity() {
		for (Activity activity : activityList) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}

	// 从本地配置读取登录时保存的用户信息和设置，键与 Login 保存时相同
	public static void getCfgIni() {
		SharedPreferences sharedata = MainApplication.getContext().getSharedPreferences("awztaxi", 0);
		CARURL.TAXI = sharedata.getString("Taxi", CARURL.TAXI);
		CARURL.COM = sharedata.getString("mCOM", CARURL.COM);
		CARURL.MOB = sharedata.getString("mob", CARURL.MOB);
		CARURL.Mobile = sharedata.getString("Mobile", CARURL.Mobile);
		CARURL.IMEI = sharedata.getString("IMEI", CARURL.IMEI);
		CARURL.UID = sharedata.getString("uid", CARURL.UID);
		CARURL.QuXian = sharedata.getString("QuXian", CARURL.QuXian);
		CARURL.qxLat = sharedata.getInt("qxLat", CARURL.qxLat);
		CARURL.qxLng = sharedata.getInt("qxLng", CARURL.qxLng);
		CARURL.AreaMap = sharedata.getString("AreaMap", CARURL.AreaMap);
		CARURL.CheZhu = sharedata.getString("CheZhu", CARURL.CheZhu);
		CARURL.qdname = sharedata.getString("qdname", CARURL.qdname);
		CARURL.TAG = sharedata.getString("NewTag", CARURL.TAG);
		CARURL.qxName = sharedata.getString("qxName", CARURL.qxName);
		CARURL.LOGO = sharedata.getString("logo", CARURL.LOGO);
		CARURL.ReadAD = sharedata.getString("ReadAD", CARURL.ReadAD);
		CARURL.SmsAD = sharedata.getString("SmsAD", CARURL.SmsAD);
		CARURL.P_P_URL = sharedata.getString("P_P_URL", CARURL.P_P_URL);
		CARURL.VURL = sharedata.getString("VURL", CARURL.VURL);
		CARURL.VURL2 = sharedata.getString("VURL2", CARURL.VURL2);
		CARURL.P_P_IP = sharedata.getString("P_P_IP", CARURL.P_P_IP);
		CARURL.P_P_PORT = Integer.parseInt(sharedata.getString("P_P_PORT", CARURL.P_P_PORT + ""));
		CARURL.PUSHID = sharedata.getInt("PUSHID", CARURL.PUSHID);
		CARURL.jifen = sharedata.getInt("jifen", CARURL.jifen);
		CARURL.ALIAS = sharedata.getString("mALIAS", CARURL.ALIAS);
		CARURL.GROUP = sharedata.getString("GROUP", CARURL.GROUP);
		CARURL.txt = sharedata.getString("txt", CARURL.txt);
		CARURL.DiDi = sharedata.getInt("didi1", CARURL.DiDi);
		CARURL.showJF = sharedata.getInt("showJF", CARURL.showJF);
		CARURL.DelayTimes = sharedata.getInt("DelayTimes", CARURL.DelayTimes);
		CARURL.hackApk = sharedata.getString("hackApk", CARURL.hackApk);
		CARURL.UsSMS = sharedata.getBoolean("UsSMS", CARURL.UsSMS);
		CARURL.OpenDis = sharedata.getBoolean("OpenDis", CARURL.OpenDis);
		CARURL.JmpList = sharedata.getBoolean("JmpList", CARURL.JmpList);
		CARURL.leftMoney = sharedata.getInt("leftMoney", CARURL.leftMoney);
		CARURL.earnMoney = sharedata.getInt("earnMoney", CARURL.earnMoney);
		CARURL.DailAuTo = sharedata.getBoolean("DailAuTo", CARURL.DailAuTo);
		// QdSet 保存的报单设置，默认值与 QdSet 相同；TingErrAuTo 以 "gps" 中的为准
		CARURL.JianGe = sharedata.getInt("JianGe", 25);
		CARURL.SuDu = sharedata.getInt("TtsSuDu", 6);
		CARURL.DIS = sharedata.getInt("DIS", 5000);
		CARURL.ReadTimes = sharedata.getInt("ReadTimes", 1);
		CARURL.LeaveTimes = sharedata.getInt("LeaveTimes", 3);
		CARURL.PianHao = sharedata.getInt("PianHao", 2);
		CARURL.PostMod = sharedata.getInt("PostMod", 1);
		CARURL.YinLiangAuTO = sharedata.getBoolean("YinLiangAuTO", false);
		CARURL.TingAuTo = sharedata.getBoolean("TingAuTo", false);
		CARURL.SMS = sharedata.getBoolean("SMS", false);
		CARURL.webTX = sharedata.getBoolean("webTX", false);
		CARURL.FastRead = sharedata.getBoolean("FastRead", true);
		CARURL.TingErrAuTo = MainApplication.getContext().getSharedPreferences("gps", 0).getBoolean("TingErrAuTo", true);
		// 未勾选保存密码时 mUser/mPassword 存的是空串，此时保留内存中的登录名和密码
		String mUser = sharedata.getString("mUser", "");
		String mPassword = sharedata.getString("mPassword", "");
		if (!"".equals(mUser)) {
			CARURL.USER = mUser;
		}
		if (!"".equals(mPassword)) {
			CARURL.USERPASS = mPassword;
		}
	}

	// 设备标识：ANDROID_ID，取不到时用保存在本地的 UUID
	public static String getDeviceId() {
		Context context = MainApplication.getContext();
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null) {
			SharedPreferences sharedata = context.getSharedPreferences("awztaxi", 0);
			id = sharedata.getString("DeviceUUID", "");
			if ("".equals(id)) {
				id = UUID.randomUUID().toString().replace("-", "");
				sharedata.edit().putString("DeviceUUID", id).commit();
			}
		}
		return id;
	}

	// 按进程名取进程号，没有该进程时返回 0
	public static int getProcessID(Context context, String procName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list != null) {
			for (ActivityManager.RunningAppProcessInfo info : list) {
				if (procName.equals(info.processName)) {
					return info.pid;
				}
			}
		}
		return 0;
	}

	public static String getVersionName(Context context) throws Exception {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		return packInfo.versionName;
	}

	public static String inputStream2String(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		while ((len = is.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		return out.toString("UTF-8");
	}

	// 最上层界面是否为 pkg 包的 cls
	public static boolean isClsRunning(Context context, String pkg, String cls) {
		ComponentName top = getTopActivity(context);
		return top != null && pkg.equals(top.getPackageName()) && cls.equals(top.getClassName());
	}

	// 最上层是否为订单界面
	public static boolean isDDTop(Context context) {
		return isTopOneOf(context, DD_CLS);
	}

	// 最上层是否为订单界面或弹单界面
	public static boolean isImportantTop(Context context) {
		return isTopOneOf(context, IMPORTANT_CLS);
	}

	// 听单服务是否在运行
	public static boolean isServiceExisted(Context context) {
		return PubPush.isServiceExisted(context);
	}

	// 结束本程序的其它进程（:pushcore :remote :channel :watch :web 等）
	public static void killProcessID(Context context) {
		String prefix = context.getPackageName() + ":";
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list != null) {
			for (ActivityManager.RunningAppProcessInfo info : list) {
				if (info.processName != null && info.processName.startsWith(prefix)
						&& info.pid != android.os.Process.myPid()) {
					Log.i("killProcessID", info.processName + " pid=" + info.pid);
					android.os.Process.killProcess(info.pid);
				}
			}
		}
	}

	// 结束网页进程 :web
	public static void killWebProcessID(Context context) {
		int pid = getProcessID(context, context.getPackageName() + ":web");
		if (pid > 0) {
			Log.i("killWebProcessID", "pid=" + pid);
			android.os.Process.killProcess(pid);
		}
	}

	public static String md5(String str) {
		return Md5.md5(str);
	}

	// 重新读取推送参数
	public static void pushReg(Context context) {
		PushReg.pushReg(context);
	}

	// 毫秒时间戳转 时:分:秒
	public static String stampToTime(String time_Stamp) {
		return MyReceiver.stampToTime(time_Stamp);
	}

	// 时间戳转 月-日 时:分，不是13位时按秒补足为毫秒
	public static String stampToTimeStr(String time_Stamp) {
		return format(time_Stamp, "MM-dd HH:mm");
	}

	// 时间戳转 年-月-日 时:分，不是13位时按秒补足为毫秒
	public static String stampToYMDTimeStr(String time_Stamp) {
		return format(time_Stamp, "yyyy-MM-dd HH:mm");
	}

	private static String format(String time_Stamp, String pattern) {
		String ToTime = "";
		try {
			if (time_Stamp.length() != 13) time_Stamp += "000";
			long timeStamp = Long.parseLong(time_Stamp);
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			ToTime = sdf.format(new Date(timeStamp));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ToTime;
	}

	private static boolean isTopOneOf(Context context, String[] clsList) {
		ComponentName top = getTopActivity(context);
		if (top == null) return false;
		for (String cls : clsList) {
			if (cls.equals(top.getClassName())) {
				return true;
			}
		}
		return false;
	}

	private static ComponentName getTopActivity(Context context) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (tasks != null && tasks.size() > 0) {
				return tasks.get(0).topActivity;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
