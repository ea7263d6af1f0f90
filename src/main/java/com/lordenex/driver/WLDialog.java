/*
 * A small dialog of action buttons. Its onCreate reloads the driver's session values into the
 * static CARURL fields from the "awztaxi" preferences when they look unset. Each button handler
 * then does one of three things: launches an external app, opens a signed server page in the Web
 * activity, or opens the nearby-cars screen. The page handlers build the same query from CARURL
 * (district, user, hashed password, ID, timestamp and a short signature) and pass URL, TITLE and
 * canShare extras to Web. Every handler finishes this dialog in a finally block, so it closes
 * whether the launch worked or failed.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.Utils.Md5;

public class WLDialog extends Activity {

	/**
	 * Read from the launching intent's extras in onCreate; they keep their defaults (null, false)
	 * when no extras are sent.
	 */
	String TITLE, URL;
	boolean canShare=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.wl_dialog);
			Bundle bundle = this.getIntent().getExtras(); // 获取所有intent对象中所有值
			if (bundle != null) {
				TITLE = bundle.getString("TITLE");
				URL = bundle.getString("URL");
				canShare=bundle.getBoolean("canShare");
			}
			// QuXian defaults to "0" both here and in the preference read below, so a device with
			// no stored district re-reads the preferences every time this screen opens.
			if(CARURL.QuXian.equals("0")||CARURL.USER.isEmpty()||CARURL.USER.equals("")||CARURL.UID.isEmpty()||CARURL.UID.equals("")){
				SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
				CARURL.USER = sharedata.getString("mUser", "");
				CARURL.COM = sharedata.getString("mCOM", "");
				CARURL.UID = sharedata.getString("uid", "");
				CARURL.ALIAS = sharedata.getString("mob", "");
				// ALIAS and MOB are both read from the same "mob" key, so they end up equal after
				// this reload.
				CARURL.MOB = sharedata.getString("mob", "");
				CARURL.TAG = sharedata.getString("NewTag", "");
				CARURL.TAXI = sharedata.getString("Taxi", "");
				CARURL.CheZhu = sharedata.getString("CheZhu", "0");
				CARURL.QuXian = sharedata.getString("QuXian", "0");
				CARURL.qdname = sharedata.getString("qdname", "");
				CARURL.ReadAD = sharedata.getString("ReadAD", "");// 声音播报广告
				CARURL.SmsAD = sharedata.getString("SmsAD", "");// 短信发送广告

				CARURL.P_P_URL = sharedata.getString("P_P_URL", "0");
				CARURL.P_P_IP = sharedata.getString("P_P_IP", "0");
				// Stored as text. A value that isn't a number makes parseInt throw; the catch then
				// shows the toast, and GROUP and USERPASS below keep their earlier values.
				CARURL.P_P_PORT = Integer.parseInt(sharedata.getString("P_P_PORT", "3711"));
				CARURL.GROUP = sharedata.getString("GROUP", "0");
				CARURL.USERPASS = sharedata.getString("mPassword", "0");

			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "界面异常，请截图反馈", Toast.LENGTH_LONG).show();
		}
	}

	/* 启动微信 */
	public void openWx(View v) {
		try {
			// An explicit component names a fixed app's launcher activity, so the system throws
			// ActivityNotFoundException instead of offering a chooser when that app isn't
			// installed.
			Intent intent = new Intent("android.intent.action.MAIN");
			ComponentName cmp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
			intent.addCategory("android.intent.category.LAUNCHER");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(cmp);
			startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			Toast.makeText(getApplicationContext(), "检查到您手机没有安装微信，请安装后使用该功能", Toast.LENGTH_SHORT).show();
		} finally {
			finish();
		}
	}

	// 查询速递公司订单
	public void search_sudi(View v) {
		try {
			long t = System.currentTimeMillis();
			// The signature is the first five characters of md5(md5(password) + t + UID + TAG).
			// The same millisecond value t also goes into the query, so the signed timestamp and
			// the sent one always match.
			String sig = Md5.md5(Md5.md5(CARURL.USERPASS) + t + CARURL.UID+ CARURL.TAG).substring(0, 5);
			String Url = CARURL.NEWURL + "/sudi.php?quxian=" + CARURL.QuXian+ "&u=" + CARURL.USER + "&p=" + Md5.md5(CARURL.USERPASS)+ "&ID=" + CARURL.UID + "&t=" + t + "&sig=" + sig;
			Intent intent1 = new Intent();
			// Web keeps its page, title and views in static fields, so any open Web page is closed
			// before the next one starts rather than leaving two instances sharing that state.
			if (Web.instance != null) {
				Web.instance.finish();
			}
			intent1.setClass(MainApplication.getContext(), Web.class);
			intent1.putExtra("URL", Url);
			intent1.putExtra("TITLE", "速递订单");
			// false makes Web's more button show a toast instead of opening the extra-actions
			// dialog.
			intent1.putExtra("canShare", false);// 是否需要扩展
			startActivity(intent1);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "异常信息,请截图反馈:"+ e.toString(), Toast.LENGTH_SHORT).show();
		} finally {
			finish();
		}
	}

	// 我的收款码
	public void shoukuan(View v) {
		try {
			long t = System.currentTimeMillis();
			String sig = Md5.md5(Md5.md5(CARURL.USERPASS) + t + CARURL.UID+ CARURL.TAG).substring(0, 5);
			String Url = CARURL.NEWURL + "/my_money_code.php?quxian=" + CARURL.QuXian+ "&u=" + CARURL.USER + "&p=" + Md5.md5(CARURL.USERPASS)+ "&ID=" + CARURL.UID + "&t=" + t + "&sig=" + sig;
			Intent intent1 = new Intent();
			if (Web.instance != null) {
				Web.instance.finish();
			}
			intent1.setClass(MainApplication.getContext(), Web.class);
			intent1.putExtra("URL", Url);
			intent1.putExtra("TITLE", "我的收款码");
			intent1.putExtra("canShare", true);// 是否需要扩展
			startActivity(intent1);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "异常信息,请截图反馈:"+ e.toString(), Toast.LENGTH_SHORT).show();
		} finally {
			finish();
		}
	}

	// 关注公众号
	public void gongzhong(View v) {
		try {
			long t = System.currentTimeMillis();
			// Same signature as in search_sudi with a fixed four-character suffix appended, so
			// this sig is four characters longer than that one.
			String sig = Md5.md5(Md5.md5(CARURL.USERPASS) + t + CARURL.UID+ CARURL.TAG).substring(0, 5)+"0705";
			String Url = CARURL.NEWURL + "/gongzhong.php?quxian=" + CARURL.QuXian+ "&u=" + CARURL.USER + "&p=" + Md5.md5(CARURL.USERPASS)+ "&ID=" + CARURL.UID + "&t=" + t + "&sig=" + sig;
			Intent intent1 = new Intent();
			if (Web.instance != null) {
				Web.instance.finish();
			}
			intent1.setClass(MainApplication.getContext(), Web.class);
			intent1.putExtra("URL", Url);
			intent1.putExtra("TITLE", "关注公众号，更快打车");
			intent1.putExtra("canShare", true);// 是否需要扩展
			startActivity(intent1);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "异常信息,请截图反馈:"+ e.toString(), Toast.LENGTH_SHORT).show();
		} finally {
			finish();
		}
	}
	
	
	//司机小助手
	public void zhushou(View v) {
		try {
			long t = System.currentTimeMillis();
			// As in gongzhong, a different fixed suffix follows the five signature characters.
			String sig = Md5.md5(Md5.md5(CARURL.USERPASS) + t + CARURL.UID+ CARURL.TAG).substring(0, 5)+"0915";
			String Url = CARURL.NEWURL + "/zhushou.php?quxian=" + CARURL.QuXian+ "&u=" + CARURL.USER + "&p=" + Md5.md5(CARURL.USERPASS)+ "&ID=" + CARURL.UID + "&t=" + t + "&sig=" + sig;
			Intent intent1 = new Intent();
			if (Web.instance != null) {
				Web.instance.finish();
			}
			intent1.setClass(MainApplication.getContext(), Web.class);
			intent1.putExtra("URL", Url);
			intent1.putExtra("TITLE", "司机小助手");
			intent1.putExtra("canShare", true);// 是否需要扩展
			startActivity(intent1);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "异常信息,请截图反馈:"+ e.toString(), Toast.LENGTH_SHORT).show();
		} finally {
			finish();
		}
	}
	
	
	
	

	// 查询附近出租车的经纬度
	public void search_cars(View v) {
		try {
			SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
			// Points default to 0 when never stored, so a driver without a saved score is refused.
			int jifen = sharedata.getInt("jifen", 0);
			if (jifen < 50) {
				Toast.makeText(WLDialog.this, "您的积分不够，不能查询周边出租车。如想开启该功能，请努力接单。",Toast.LENGTH_SHORT).show();
			} else {
				int curTime = (int) (System.currentTimeMillis() / 1000);
				// If any in-memory location value is still zero, the saved copies are loaded. The
				// saved coordinates replace only fields that are zero, while DIS and LocTime are
				// always overwritten.
				if (CARURL.bdlat == 0 || CARURL.bdlng == 0
						|| CARURL.LocTime == 0 || CARURL.DIS == 0) {
					int iDIS = sharedata.getInt("DIS", 3000);
					int bdlat = sharedata.getInt("bdlat", 0);
					int bdlng = sharedata.getInt("bdlng", 0);
					int loctime = sharedata.getInt("loctime", 0);
					if (CARURL.bdlat == 0) {
						CARURL.bdlat = bdlat;
					}
					if (CARURL.bdlng == 0) {
						CARURL.bdlng = bdlng;
					}
					CARURL.DIS = iDIS;
					CARURL.LocTime = loctime;
				}

				if (CARURL.bdlat == 0 || CARURL.bdlng == 0
						|| ((curTime - CARURL.LocTime) > 60)) {
					Toast.makeText(this, "开始抢单并允许定位权限15秒后才有位置信息，请再试一次",Toast.LENGTH_SHORT).show();
				} else {// 打开周边
					Intent intent = new Intent(WLDialog.this,Plc_Around.class);
					startActivity(intent);
				}
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "异常信息,请截图反馈:"+ e.toString(), Toast.LENGTH_SHORT).show();
		} finally {
			finish();
		}
	}

	/**
	 * Activity.onTouchEvent only receives touches that no view in the layout handled, so tapping
	 * outside the buttons closes the dialog.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}
