/*
 * Shows a list of orders for today, this month or last month, fetched from the server on each
 * resume or refresh. refreshNews wipes the "awzdd" preferences, shows a progress dialog and starts
 * postRequest. On a worker thread, postRequest parses the JSON array into sysmsgsNew, copies it
 * into sysmsgs through GetDrvPost and saves it with WriteXml. The handler then runs on the thread
 * that built the activity, reloads sysmsgs from preferences through initDataXML and GetXml, turns
 * each entry into a display map and passes the list to drawData. Static fields carry the lists,
 * the highest ID and the selected period between these steps.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lordenex.Utils.TTSUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DD_My extends Activity {
	/**
	 * Entries currently shown, rebuilt from preferences by GetXml. Index i here matches row i of
	 * contents, and the delete handler relies on that.
	 */
	private static List<DD> sysmsgs = null;
	/**
	 * Raw entries from the last server response, filled on the worker thread before GetDrvPost
	 * filters them into sysmsgs.
	 */
	private static List<DD> sysmsgsNew = null;

	private static ListView listView;
	/**
	 * One display map per row, built by initDataXML or initData. setColorAdapter reads row colours
	 * from this list, so it must be the list the adapter was built with.
	 */
	private static List<Map<String, Object>> contents;
	private static DD_My instance = null;
	private static int onlyone = 1;
	private static CustomProgressDialog myDialog = null;

	/**
	 * Set true by GetDrvPost. The handler's success branch draws rows only while this is true.
	 */
	private static boolean LogOK = false;
	private static boolean isFirst = true;
	private static int ListCount;
	private static String ACT;
	private static Bundle bundle;

	/**
	 * Selected period: 0 is today, 1 this month, 2 last month, matching the labels chosen in
	 * refreshNews and the counter label the handler updates.
	 */
	private static int schType = 0;
	/**
	 * Largest numeric order ID seen in preferences, in saved entries or in deleted rows. It is
	 * saved as "MaxID" and sent to the server as the "id" form field.
	 */
	private static int MaxID;
	private static TextView tv_today;
	private static TextView tv_month;
	private static TextView tv_lastmonth;

	private static setColorAdapter adapter;
 
	@Override
	protected void onDestroy() {
		// A dialog still showing when its activity is destroyed leaks its window, so the progress
		// dialog is closed first.
		if (myDialog != null && myDialog.isShowing())
			myDialog.dismiss();
		super.onDestroy();

	}

	/**
	 * Created with the no-argument constructor while the activity is built, so messages from the
	 * postRequest worker thread are handled on that creating thread, where views may be touched.
	 * what 0 means orders were saved, 2 means none, and any other value means the request or
	 * parsing failed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			try {
				// Any result, including failure, ends the progress dialog that refreshNews opened.
				if (myDialog != null)
					myDialog.dismiss();

				if (msg.what == 0) {
					if (LogOK) { // 有订单
						if (contents != null)
							contents.clear();

						// Rows are rebuilt from preferences rather than from sysmsgsNew, because
						// WriteXml on the worker thread has already stored the filtered entries
						// there.
						contents = initDataXML();

						Log.i("129-contents.size", "" + contents.size());

						drawData(contents);
						Toast.makeText(getApplicationContext(), "订单刷新成功", Toast.LENGTH_SHORT).show();
						if (contents.size() > 0) {
							// Only the first entry is checked: an isOK of "0" or empty marks it as
							// not yet accepted, and a voice prompt plays only in the today view.
							String isOK = sysmsgs.get(0).getisOK();
							if ("0".equals(isOK) || "".equals(isOK)) {
								// 提示语音
								if (schType == 0)
									ttsRead("您有未接订单，请及时处理", sysmsgs.get(0).getTag());
							}
							// The row count goes on the counter label of the selected period; the
							// other two labels keep their previous text.
							if (schType == 0)
								tv_today.setText(contents.size() + "单");
							if (schType == 1)
								tv_month.setText(contents.size() + "单");
							if (schType == 2)
								tv_lastmonth.setText(contents.size() + "单");

						} else {
							if (schType == 0)
								tv_today.setText("0单");
							if (schType == 1)
								tv_month.setText("0单");
							if (schType == 2)
								tv_lastmonth.setText("0单");
						}

					}
				} else if (msg.what == 2) {
					// The server returned nothing, or only a single entry whose Tag is "-1", so
					// the list is emptied and the current period's counter is reset.
					contents.clear();
					drawData(contents);
					Toast.makeText(getApplicationContext(), "暂时没有订单,请抓紧开始抢单!", Toast.LENGTH_SHORT).show();
					if (schType == 0)
						tv_today.setText("0单");
					if (schType == 1)
						tv_month.setText("0单");
					if (schType == 2)
						tv_lastmonth.setText("0单");
				} else {
					// Reached for what 1, which postRequest sends on a network error, a
					// non-success response or a parse error.
					new AlertDialog.Builder(DD_My.this).setIcon(getResources().getDrawable(R.drawable.login_error_icon))
							.setTitle("订单获取失败").setMessage("订单未被刷新，可能是网络未连接或者没有新的订单，请稍后再试！")
							.setNeutralButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							}).create().show();
				}
				Log.i("133-", "Handler_drawData_End");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Plays the text on a separate thread after stopping any speech in progress, so a new prompt
	 * replaces one that is still playing rather than overlapping it. Tag is passed on to TTSUtils
	 * with the text.
	 */
	private void ttsRead(final String readStr, final String Tag) {
		try {
			TTSUtils.getInstance().stop();
			Thread read = new Thread(new Runnable() {
				public void run() {
					try {
						String speech;
						speech = readStr;
						TTSUtils.getInstance().speak(speech, Tag);
					} catch (Exception e) {
						e.printStackTrace();

					}
				}
			});
			read.start();

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("190", e.toString());
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window win = getWindow();
			// These flags let the window appear over the lock screen, dismiss the keyguard, turn
			// the screen on and keep it on, so an open order list stays visible.
			win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			Configuration mConfiguration = this.getResources().getConfiguration(); // 获取设置的配置信息
			int ori = mConfiguration.orientation; // 获取屏幕方向
			// Full screen applies only when the device is in landscape at creation time.
			if (ori == mConfiguration.ORIENTATION_LANDSCAPE) {
				// 全屏功能
				win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

			setContentView(R.layout.dd_myget);
			listView = (ListView) this.findViewById(R.id.plc_list);
			tv_today = (TextView) this.findViewById(R.id.tv_today);
			tv_month = (TextView) this.findViewById(R.id.tv_month);
			tv_lastmonth = (TextView) this.findViewById(R.id.tv_lastmonth);

			// The static lists and counters are reset on each creation, so values left by an
			// earlier instance are not reused. The first fetch happens in onResume, not here.
			sysmsgs = new ArrayList<DD>();
			sysmsgsNew = new ArrayList<DD>();
			ListCount = 0;
			MaxID = 0;
			schType = 0;

			contents = new ArrayList<Map<String, Object>>();
			PubUtils.addActivity(this);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "界面异常，请截图反馈", 1).show();
		}
	}

	/**
	 * Called on the worker thread once sysmsgsNew is filled: it filters the entries into sysmsgs,
	 * then saves them to preferences for the handler to read back.
	 */
	private void LoginT() {
		GetDrvPost();
		WriteXml();

	}

	/**
	 * Refetches on every return to the screen for the period last selected.
	 */
	public void onResume() {
		refreshNews(schType);
		super.onResume();
	}

	/**
	 * This and the next two methods take a View so they can serve as click handlers. Each stores
	 * the period before fetching, because the handler reads the static schType to decide which
	 * counter label to update.
	 */
	public void Month(View v) {
		schType = 1;
		refreshNews(1);
	}
	public void MonthLast(View v) {
		schType = 2;
		refreshNews(2);
	}
	public void Today(View v) {
		schType = 0;
		refreshNews(0);
	}
	/**
	 * Rebuilds sysmsgs from the "awzdd" preferences written by WriteXml. Slot i keeps the order ID
	 * under "DD"+i and each field under "DD"+i+name, and DDCOUNT gives the number of slots. A
	 * missing field reads as "-1", except YuYin and isOK, which default to "0".
	 */
	private void GetXml() {
		sysmsgs.clear();
		SharedPreferences sharedata = getSharedPreferences("awzdd", 0);
		int iMsg = sharedata.getInt("DDCOUNT", 0);
		MaxID = sharedata.getInt("MaxID", 0);
		for (int i = 0; i < iMsg; i++) {
			DD his = new DD();
			String id = sharedata.getString("DD" + i, "0");
			// Every slot ID must be a decimal integer, or parseInt throws and the caller's catch
			// shows the load-error toast.
			Integer iid = Integer.parseInt(id);
			if (MaxID < iid) {
				MaxID = iid;
			}

			his.setID(sharedata.getString("DD" + i, "-1"));
			id = "" + i; // fields are kept under the slot: pushed orders all carry ID 0
			his.setTag(sharedata.getString("DD" + id + "Tag", "-1"));
			his.setMob(sharedata.getString("DD" + id + "Mob", "-1"));
			his.setPlace(sharedata.getString("DD" + id + "Place", "-1"));
			his.setGotoPlace(sharedata.getString("DD" + id + "GotoPlace", "-1"));
			his.setNeedTime(sharedata.getString("DD" + id + "NeedTime", "-1"));
			his.setFee(sharedata.getString("DD" + id + "Fee", "-1"));
			his.setiLAT(sharedata.getString("DD" + id + "iLAT", "-1"));
			his.setiLNG(sharedata.getString("DD" + id + "iLNG", "-1"));
			his.setiLAT2(sharedata.getString("DD" + id + "iLAT2", "-1"));
			his.setiLNG2(sharedata.getString("DD" + id + "iLNG2", "-1"));
			his.setPinChe(sharedata.getString("DD" + id + "PinChe", "-1"));
			his.setYuYin(sharedata.getString("DD" + id + "YuYin", "0"));
			his.setisOK(sharedata.getString("DD" + id + "isOK", "0"));
			sysmsgs.add(his);
		}
		Log.i("270-DD_My", "DD.size():" + sysmsgs.size());
		Log.i("271-DD_My", "MaxID:" + MaxID);
	}

	/**
	 * Replaces the whole "awzdd" store with the current sysmsgs. Entries whose Tag is "-1" are
	 * skipped and DDCOUNT is lowered by one for each skip. MaxID is still written when the list is
	 * empty or null, so the highest ID survives a clear.
	 */
	private void WriteXml() {
		SharedPreferences sharedata = getSharedPreferences("awzdd", 0);
		SharedPreferences.Editor sharedataEditor = sharedata.edit();
		sharedataEditor.clear();
		if (sysmsgs != null && sysmsgs.size() > 0) {
			int cnt = sysmsgs.size();
			for (int i = 0; i < sysmsgs.size(); i++) {
				int j = i;
				if ("-1".equals(sysmsgs.get(i).getTag())) {
					cnt -= 1;
					continue;
				}
				String id = sysmsgs.get(i).getID();
				int iid = Integer.parseInt(id);
				if (MaxID < iid) {
					MaxID = iid;
				}
				// Once an entry has been skipped, later entries move down one slot. Example with
				// three entries where entry 0 has Tag "-1": cnt becomes 2, entry 1 goes to slot 0,
				// entry 2 to slot 1, and DDCOUNT is 2.
				if (cnt < sysmsgs.size()) {
					j = i - 1;
					if (j < 0)
						j = 0;
				}

				// Slot keys "DD"+index hold only the order id, and every other field is keyed by
				// "DD"+index+name, so two orders with the same id (pushed orders carry 0) keep
				// their own fields.
				sharedataEditor.putString("DD" + j, sysmsgs.get(i).getID());
				id = "" + j; // fields are kept under the slot: pushed orders all carry ID 0
				sharedataEditor.putString("DD" + id + "Tag", sysmsgs.get(i).getTag());
				sharedataEditor.putString("DD" + id + "Mob", sysmsgs.get(i).getMob());
				sharedataEditor.putString("DD" + id + "Place", sysmsgs.get(i).getPlace());
				sharedataEditor.putString("DD" + id + "GotoPlace", sysmsgs.get(i).getGotoPlace());
				sharedataEditor.putString("DD" + id + "NeedTime", sysmsgs.get(i).getNeedTime());
				sharedataEditor.putString("DD" + id + "Fee", sysmsgs.get(i).getFee());
				sharedataEditor.putString("DD" + id + "iLAT", sysmsgs.get(i).getiLAT());
				sharedataEditor.putString("DD" + id + "iLNG", sysmsgs.get(i).getiLNG());
				sharedataEditor.putString("DD" + id + "iLAT2", sysmsgs.get(i).getiLAT2());
				sharedataEditor.putString("DD" + id + "iLNG2", sysmsgs.get(i).getiLNG2());
				sharedataEditor.putString("DD" + id + "PinChe", sysmsgs.get(i).getPinChe());
				sharedataEditor.putString("DD" + id + "YuYin", sysmsgs.get(i).getYuYin());
				sharedataEditor.putString("DD" + id + "isOK", sysmsgs.get(i).getisOK());
			}
			sharedataEditor.putInt("DDCOUNT", cnt);
			Log.i("306-WriteXml-DD", "MaxID:" + MaxID + " DDCOUNT:" + cnt);
		}
		sharedataEditor.putInt("MaxID", MaxID);
		// commit writes synchronously, so GetXml on the UI thread sees the new values once the
		// handler message arrives.
		sharedataEditor.commit();
	}

	/**
	 * Builds display rows directly from sysmsgsNew through GetDrvPost and WriteXml, without
	 * reading preferences. ListCount ends equal to the number of rows. It is reached through
	 * GetDataFromNet.
	 */
	private List<Map<String, Object>> initData() {
		List<Map<String, Object>> contents = new ArrayList<Map<String, Object>>();
		ListCount = 0;
		try {
			GetDrvPost();

			int sz = sysmsgs.size();
			if (sysmsgs != null && sz > 0) {
				WriteXml();
				for (int i = 0; i <= sysmsgs.size() - 1; i++) {

					ListCount++;
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("PIC", R.drawable.star);

					String StrFee = sysmsgs.get(i).getFee();
					// A Fee of "0", empty or "-1" adds nothing; any other value such as "5" is
					// appended to the pickup text as "(可额外加5元)".
					if ("0".equals(StrFee) || "".equals(StrFee) || "-1".equals(StrFee))
						StrFee = "";
					else
						StrFee = "(可额外加" + StrFee + "元)";

					String StrPlace = sysmsgs.get(i).getPlace();
					if ("-1".equals(StrPlace) || "0".equals(StrPlace) || "".equals(StrPlace))
						map.put("Place", "乘车地点:未填-请与乘客再次沟通确认");
					else if (StrPlace.length() > 13)
						map.put("Place", "乘车地点:" + StrPlace.substring(0, 13) + "..." + StrFee);
					else
						map.put("Place", "乘车地点:" + StrPlace + StrFee);

					String nedT = "";
					// An ID of "0" marks a pushed order: it gets a fixed label plus NeedTime when
					// NeedTime is not "0", and Tag is not parsed.
					if ("0".equals(sysmsgs.get(i).getID())) { // 推送订单
						if (!"0".equals(sysmsgs.get(i).getNeedTime()))
							nedT = "(推送订单)预约时间:" + sysmsgs.get(i).getNeedTime();
						else
							nedT = "(推送订单)";
					} else {
						// For other orders, Tag must hold epoch milliseconds, or parseLong throws
						// and the whole list load fails into the catch below. A NeedTime other
						// than "0" replaces the formatted time.
						long time = Long.parseLong(sysmsgs.get(i).getTag());
						Date date = new Date(time);
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String str = format.format(date); // 已经获得了想要的日期和时间
						if (!"0".equals(sysmsgs.get(i).getNeedTime()))
							str = sysmsgs.get(i).getNeedTime();
						if ("0".equals(sysmsgs.get(i).getNeedTime()))
							nedT = "即时-时间:" + str.replace("2023-", "").replace("2022-", "").replace("2020-", "").replace("2021-", "");
						else
							nedT = "预约-时间:" + str.replace("2023-", "").replace("2022-", "").replace("2020-", "").replace("2021-", "");
					}
					map.put("NeedTime", nedT);

					String StrGotoPlace = sysmsgs.get(i).getGotoPlace();
					if ("-1".equals(StrGotoPlace) || "".equals(StrGotoPlace) || "0".equals(StrGotoPlace))
						StrGotoPlace = "未填写";
					else if (StrGotoPlace.length() > 13)
						StrGotoPlace = StrGotoPlace.substring(0, 13) + "...";

					String StrPCPlace = "";
					String StrPinChe = sysmsgs.get(i).getPinChe();
					if ("0".equals(StrPinChe) || "-1".equals(StrPinChe) || "".equals(StrPinChe))
						StrPCPlace = "不拼车";
					else
						StrPCPlace = "可拼车(" + StrPinChe + "人)";

					StrPCPlace = "目的地:" + StrGotoPlace + "," + StrPCPlace;
					map.put("GotoPlace", StrPCPlace);
					String isOK = sysmsgs.get(i).getisOK();
					if ("0".equals(isOK) || "".equals(isOK)) {
						map.put("isOK", "待接");
					}
					if ("1".equals(isOK)) {
						map.put("isOK", "已接");
					}

					// The Prv keys keep the unformatted values, so the item click handlers can
					// pass the originals to the next screen.
					map.put("ID", sysmsgs.get(i).getID());
					map.put("PrvPlace", StrPlace);
					map.put("PrvTag", sysmsgs.get(i).getTag());
					map.put("PrvMob", sysmsgs.get(i).getMob());
					map.put("PrvGotoPlace", sysmsgs.get(i).getGotoPlace());
					map.put("PrvNeedTime", sysmsgs.get(i).getNeedTime());
					map.put("PrvFee", sysmsgs.get(i).getFee());
					map.put("PrviLAT", sysmsgs.get(i).getiLAT());
					map.put("PrviLNG", sysmsgs.get(i).getiLNG());
					map.put("PrviLAT2", sysmsgs.get(i).getiLAT2());
					map.put("PrviLNG2", sysmsgs.get(i).getiLNG2());
					map.put("PrvPinChe", sysmsgs.get(i).getPinChe());
					map.put("PrvYuYin", sysmsgs.get(i).getYuYin());
					map.put("PrvisOK", sysmsgs.get(i).getisOK());
					contents.add(map);
				}
			} else {
				Toast.makeText(getApplicationContext(), "暂时没有订单,请抓紧开始抢单!", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Log.i("292-exception-onCreate:", "onCreate");
			Toast.makeText(getApplicationContext(), "载入数据出错 :(", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		return contents;
	}

	/**
	 * Like initData, but reads sysmsgs back from preferences through GetXml and does not fetch or
	 * save. It adds the "已投诉" state for isOK "2" and the voice-order label for NeedTime "2".
	 */
	private List<Map<String, Object>> initDataXML() {
		List<Map<String, Object>> contents = new ArrayList<Map<String, Object>>();
		ListCount = 0;
		try {

			GetXml();

			int sz = sysmsgs.size();
			if (sysmsgs != null && sz > 0) {
				for (int i = 0; i <= sysmsgs.size() - 1; i++) {
					Log.i("read xml ok", "i:" + i + " getID():" + sysmsgs.get(i).getID() + " getTag()：" + sysmsgs.get(i).getTag());
					ListCount++;
					Map<String, Object> map = new HashMap<String, Object>();
					if ("0".equals(sysmsgs.get(i).getNeedTime()))
						map.put("PIC", R.drawable.dd_jishi);
					else
						map.put("PIC", R.drawable.dd_jishi);

					// The row icon is dd_jishi unless YuYin differs from "0", in which case
					// dd_yuyin replaces it.
					if (!"0".equals(sysmsgs.get(i).getYuYin()))
						map.put("PIC", R.drawable.dd_yuyin);

					String StrFee = sysmsgs.get(i).getFee();
					if ("0".equals(StrFee) || "".equals(StrFee) || "-1".equals(StrFee))
						StrFee = "";
					else
						StrFee = "(可额外加" + StrFee + "元)";

					String StrPlace = sysmsgs.get(i).getPlace();
					if ("-1".equals(StrPlace) || "0".equals(StrPlace) || "".equals(StrPlace))
						map.put("Place", "乘车地点:未填-请与乘客再次沟通确认");
					else if (StrPlace.length() > 13)
						map.put("Place", "乘车地点:" + StrPlace.substring(0, 13) + "..." + StrFee);
					else
						map.put("Place", "乘车地点:" + StrPlace + StrFee);

					String nedT = "";
					if ("0".equals(sysmsgs.get(i).getID())) { // 推送订单
						if (!"0".equals(sysmsgs.get(i).getNeedTime()))
							nedT = "(推送订单)预约时间:" + sysmsgs.get(i).getNeedTime();
						else
							nedT = "(推送订单)";
					} else {

						long time = Long.parseLong(sysmsgs.get(i).getTag());
						Date date = new Date(time);
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String str = format.format(date); // 已经获得了想要的日期和时间
						if (!"0".equals(sysmsgs.get(i).getNeedTime()))
							str = sysmsgs.get(i).getNeedTime();
						if ("0".equals(sysmsgs.get(i).getNeedTime()))
							nedT = "即时-时间:" + str.replace("2023-", "").replace("2022-", "").replace("2020-", "").replace("2021-", "");
						else if ("2".equals(sysmsgs.get(i).getNeedTime()))
							nedT = "语音即时单:" + str.replace("2023-", "").replace("2022-", "").replace("2020-", "").replace("2021-", "");
						else
							nedT = "时间:" + str.replace("2023-", "").replace("2022-", "").replace("2020-", "").replace("2021-", "");
					}
					map.put("NeedTime", nedT);

					String StrGotoPlace = sysmsgs.get(i).getGotoPlace();
					if ("-1".equals(StrGotoPlace) || "".equals(StrGotoPlace) || "0".equals(StrGotoPlace))
						StrGotoPlace = "未填写";
					else if (StrGotoPlace.length() > 13)
						StrGotoPlace = StrGotoPlace.substring(0, 13) + "...";

					String StrPCPlace = "";
					String StrPinChe = sysmsgs.get(i).getPinChe();
					if ("0".equals(StrPinChe) || "-1".equals(StrPinChe) || "".equals(StrPinChe))
						StrPCPlace = "不拼车";
					else
						StrPCPlace = "可拼车(" + StrPinChe + "人)";

					StrPCPlace = "目的地:" + StrGotoPlace + "," + StrPCPlace;
					map.put("GotoPlace", StrPCPlace);

					// isOK values other than "0", empty, "1" or "2" leave the row without an
					// "isOK" key, so the status cell stays blank and setColorAdapter sets no
					// colour.
					String isOK = sysmsgs.get(i).getisOK();
					if ("0".equals(isOK) || "".equals(isOK)) {
						map.put("isOK", "待接");
					}
					if ("1".equals(isOK)) {
						map.put("isOK", "已接");
					}

					if ("2".equals(isOK)) {
						map.put("isOK", "已投诉");
					}

					map.put("ID", sysmsgs.get(i).getID());
					map.put("PrvPlace", StrPlace);
					map.put("PrvTag", sysmsgs.get(i).getTag());
					map.put("PrvMob", sysmsgs.get(i).getMob());
					map.put("PrvGotoPlace", sysmsgs.get(i).getGotoPlace());
					map.put("PrvNeedTime", sysmsgs.get(i).getNeedTime());
					map.put("PrvFee", sysmsgs.get(i).getFee());
					map.put("PrviLAT", sysmsgs.get(i).getiLAT());
					map.put("PrviLNG", sysmsgs.get(i).getiLNG());
					map.put("PrviLAT2", sysmsgs.get(i).getiLAT2());
					map.put("PrviLNG2", sysmsgs.get(i).getiLNG2());
					map.put("PrvPinChe", sysmsgs.get(i).getPinChe());
					map.put("PrvYuYin", sysmsgs.get(i).getYuYin());
					map.put("PrvisOK", sysmsgs.get(i).getisOK());
					contents.add(map);
				}
			}
		} catch (Exception e) {
			Log.i("354-exception-onCreate:", "onCreate");
			Toast.makeText(getApplicationContext(), "载入数据出错 :(", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		return contents;
	}

	/**
	 * Builds a new adapter on every call and attaches both listeners again. The long-press menu
	 * indexes 0 to 4 of R.array.ddcontent map to open, call, text, map and delete.
	 */
	private void drawData(List<Map<String, Object>> contents2) {
		try {
			adapter = new setColorAdapter(this, contents2, R.layout.ddlistitem, new String[] { "PIC", "Place", "NeedTime", "GotoPlace", "isOK" }, new int[] {
					R.id.ddlistitem_pic, R.id.ddlistitem_title, R.id.ddlistitem_time, R.id.ddlistitem_from, R.id.ddlistitem_read });
			Log.i("374 contents2.size():", "" + contents2.size() + " adapter:" + adapter.getCount());

			listView.setAdapter(adapter);

			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long rowId) {
					new AlertDialog.Builder(DD_My.this).setTitle("请选择操作").setItems(R.array.ddcontent, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							String[] stringArray = DD_My.this.getResources().getStringArray(R.array.ddcontent);

							if (which == 0) {
								Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
								Intent intent = new Intent();
								// An ID of "0" opens DD_Push, and any other ID opens DD_Detail.
								// Both receive the same bundle of raw Prv values, with isNew
								// false.
								if ("0".equals(item.get("ID").toString())) { // 跳转到推送
									intent.setClass(DD_My.this, DD_Push.class);
								} else {
									intent.setClass(DD_My.this, DD_Detail.class);
								}
								Bundle bundle = new Bundle();
								bundle.putString("TID", item.get("ID").toString());
								bundle.putString("ID", item.get("ID").toString());
								bundle.putString("Tag", item.get("PrvTag").toString());
								bundle.putString("Mob", item.get("PrvMob").toString());
								bundle.putString("Place", item.get("PrvPlace").toString());
								bundle.putString("GotoPlace", item.get("PrvGotoPlace").toString());
								bundle.putString("NeedTime", item.get("PrvNeedTime").toString());
								bundle.putString("Fee", item.get("PrvFee").toString());
								bundle.putString("iLAT", item.get("PrviLAT").toString());
								bundle.putString("iLNG", item.get("PrviLNG").toString());
								bundle.putString("iLAT2", item.get("PrviLAT2").toString());
								bundle.putString("iLNG2", item.get("PrviLNG2").toString());
								bundle.putString("PinChe", item.get("PrvPinChe").toString());
								bundle.putString("fName", item.get("PrvYuYin").toString());
								bundle.putString("isOK", item.get("PrvisOK").toString());
								bundle.putBoolean("isNew", false);

								intent.putExtras(bundle);
								startActivity(intent);
							}
							// 联系电话
							if (which == 1) {

								Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
								String Mob = item.get("PrvMob").toString();

								try { // 直接拨打电话
								// ACTION_CALL dials directly. A failure such as a missing call
								// permission lands in the catch, which asks the user to dial by
								// hand.
								Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + Mob));
									startActivity(phoneIntent);
								} catch (Throwable e) {
									Toast.makeText(DD_My.this, "请打开手机的电话程序拨打", Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}

							}

							// 发短信
							if (which == 2) {

								Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
								String Mob = item.get("PrvMob").toString();
								String Place = item.get("PrvPlace").toString();
								try { // 发短信
									Uri smsToUri = Uri.parse("smsto:" + Mob);
									Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
									// The message text fills in the taxi value from CARURL and the
									// stored pickup place.
									mIntent.putExtra("sms_body", "您好！我是出租车" + CARURL.TAXI + "司机，会准时在" + Place + "接您！");
									startActivity(mIntent);
								} catch (Throwable e) {
									Toast.makeText(DD_My.this, "请打开短信程序发短信", Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}

							}

							// 查看地图
							if (which == 3) {

								Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
								Intent intent = new Intent();
								intent.setClass(DD_My.this, Plc_Map.class);
								Bundle bundle = new Bundle();
								bundle.putString("iLAT", item.get("PrviLAT").toString());
								bundle.putString("iLNG", item.get("PrviLNG").toString());
								bundle.putString("Mob", item.get("PrvMob").toString());
								bundle.putString("Addr", item.get("PrvPlace").toString());
								bundle.putBoolean("isGPS", false);

								intent.putExtras(bundle);
								startActivity(intent);
							}

							// 删除指令
							if (which == 4) {
								Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
								final String id = item.get("ID").toString();

								final String tit = "是否真的删除该条订单(服务器上仍留存信息)?";
								new AlertDialog.Builder(DD_My.this).setTitle("删除确认").setMessage(tit)
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												Log.i("559 del msg id:", "" + id);
												// The deleted ID is first folded into MaxID, so it
												// still counts toward the highest ID sent to the
												// server after the row is gone.
												if (MaxID < Integer.parseInt(id))
													MaxID = Integer.parseInt(id);

												contents.remove(position);
												for (int i = 0; i < sysmsgs.size(); i++) {
													// The entry is removed only if the row position and
													// the ID both match, so sysmsgs and contents stay
													// aligned only when they were built in the same
													// order.
													if (i == position && sysmsgs.get(i).getID().equals(id)) {
														Log.i("575 FIND id:", id + " Tag:" + sysmsgs.get(i).getTag());
														sysmsgs.remove(i);
													}
												}
												Log.i("578 sysmsgs.remove(i):", "size:" + sysmsgs.size());
												// Preferences are rewritten before redrawing, so a
												// later GetXml does not bring the deleted row back.
												WriteXml();

												ListCount--;
												drawData(contents);
											}
										}).setNegativeButton("取消", null).show();
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// cancel
						}
					}).show();
					return true;
				}
			});

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(pos);
					Intent intent = new Intent();

					if ("0".equals(item.get("ID").toString())) { // 跳转到推送
						intent.setClass(DD_My.this, DD_Push.class);
					} else {
						intent.setClass(DD_My.this, DD_Detail.class);
					}
					Bundle bundle = new Bundle();
					bundle.putString("ID", item.get("ID").toString());
					bundle.putString("TID", item.get("ID").toString());
					bundle.putString("Tag", item.get("PrvTag").toString());
					bundle.putString("Mob", item.get("PrvMob").toString());
					bundle.putString("Place", item.get("PrvPlace").toString());
					bundle.putString("GotoPlace", item.get("PrvGotoPlace").toString());
					bundle.putString("NeedTime", item.get("PrvNeedTime").toString());
					bundle.putString("Fee", item.get("PrvFee").toString());
					bundle.putString("iLAT", item.get("PrviLAT").toString());
					bundle.putString("iLNG", item.get("PrviLNG").toString());
					bundle.putString("iLAT2", item.get("PrviLAT2").toString());
					bundle.putString("iLNG2", item.get("PrviLNG2").toString());
					bundle.putString("PinChe", item.get("PrvPinChe").toString());
					bundle.putString("fName", item.get("PrvYuYin").toString());
					bundle.putString("isOK", item.get("PrvisOK").toString());
					bundle.putBoolean("isNew", false);

					intent.putExtras(bundle);
					startActivity(intent);

				}
			});

		} catch (Exception e) {
			Log.i("592-exception-onCreate:", "onCreate展现数据出错 :(");
			Toast.makeText(getApplicationContext(), "展现数据出错 :(", Toast.LENGTH_SHORT).show();
			e.printStackTrace();

		}
	}

	/**
	 * Returns the current date as year, month and day with no separators, month and day padded to
	 * two digits: month 3 and day 7 give the year followed by "0307".
	 */
	private String GetDate() {
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR); // 获取当前年份
		int mMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份
		String m = "" + mMonth;
		int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		String d = "" + mDay;
		if (mMonth < 10)
			m = "0" + m;
		if (mDay < 10)
			d = "0" + d;

		String date = "" + mYear + m + d;
		return date;

	}

	protected void onPause() {
		super.onPause();

	}

	public void locate_back(View v) {
		finish();
	}

	public void btn_clear(View v) {
		// Clearing wipes only the stored entries. Reading back through initDataXML then yields an
		// empty list, which drawData shows as an empty screen.
		new AlertDialog.Builder(DD_My.this).setTitle("清空确认\n" + "是否清空所有订单?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				SharedPreferences sharedata = getSharedPreferences("awzdd", 0);
				SharedPreferences.Editor sharedataEditor = sharedata.edit();
				sharedataEditor.clear();
				sharedataEditor.commit();

				if (contents != null)
					contents.clear();
				contents = initDataXML();
				drawData(contents);

			}
		}).setNegativeButton("取消", null).show();

	}

	public void refresh(View v) {
		refreshNews(schType);
	}

	/**
	 * The stored entries are wiped before the request, so what is shown afterwards comes only from
	 * this response. The dialog stays up until the handler dismisses it.
	 */
	private void refreshNews(int schType) {
		SharedPreferences sharedata = getSharedPreferences("awzdd", 0);
		SharedPreferences.Editor sharedataEditor = sharedata.edit();
		sharedataEditor.clear();
		sharedataEditor.commit();

		myDialog = new CustomProgressDialog(DD_My.this);
		String des = "";
		if (schType == 0)
			des = "今日";
		else if (schType == 1)
			des = "本月";
		else if (schType == 2)
			des = "上月";
		myDialog.setMessage("刷新" + des + "订单中,请稍侯...");
		myDialog.show();

		postRequest(schType);
	}

	/**
	 * Runs initData on the calling thread and redraws. It returns false only if something outside
	 * initData's own catch throws.
	 */
	private boolean GetDataFromNet() {
		try {
			if (contents != null)
				contents.clear();
			contents = initData();
			drawData(contents);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Copies references from sysmsgsNew into sysmsgs and drops entries whose Tag is "-1", so a
	 * response made of a single placeholder yields an empty list.
	 */
	private void GetDrvPost() {
		try {
			if (sysmsgs != null && sysmsgs.size() > 0)
				sysmsgs.clear();
			if (sysmsgsNew != null && sysmsgsNew.size() > 0) {
				Log.e("812-GetDrvPost", "sysmsgsNew.size()" + sysmsgsNew.size());
				for (int i = 0; i < sysmsgsNew.size(); i++) {
					if (!"-1".equals(sysmsgsNew.get(i).getTag()))
						sysmsgs.add(sysmsgsNew.get(i));
				}
			}

			LogOK = true;
			onlyone = 2;
		} catch (Exception e) {
			LogOK = false;
			e.printStackTrace();
		}
	}

	private void postRequest(int schType) {

		// The form sends the stored MaxID and the chosen period with fixed account fields from
		// CARURL. The client times out after 10 seconds connecting or 20 seconds reading.
		String url = CARURL.NEWURL + "dingdaninfo_list.php";

		FormBody.Builder params = new FormBody.Builder();
		params.add("mob", CARURL.MOB);
		params.add("uid", CARURL.UID);
		params.add("u", CARURL.UID);
		params.add("id", "" + MaxID);
		params.add("type", "get");
		params.add("fuwu", "" + 272);
		params.add("schType", "" + schType);

		final OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();

		final Request request = new Request.Builder().url(url).post(params.build()).build();

		// The blocking execute call must run off the main thread. Every path through this worker
		// ends by posting exactly one message to the handler.
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				Response response = null;
				try {
					response = okHttpClient.newCall(request).execute();
					if (!response.isSuccessful()) {
						response.close();
						throw new IOException("Unexpected code " + response);
					}
					String retStr = response.body().string();
					// The body must be a JSON array whose objects all carry every key read below;
					// a missing key or other body throws JSONException and results in message 1.
					JSONArray jsonArray = new JSONArray(retStr);
					int iSize = jsonArray.length();

					if (sysmsgsNew != null && sysmsgsNew.size() > 0)
						sysmsgsNew.clear();

					for (int i = 0; i < iSize; i++) {
						DD drvPost = new DD();

						JSONObject jsonObj = (JSONObject) jsonArray.getJSONObject(i);
						drvPost.setResult("Ok");
						drvPost.setTag(jsonObj.get("Tag").toString());
						drvPost.setID(jsonObj.get("ID").toString());
						drvPost.setMob(jsonObj.get("Mob").toString());
						drvPost.setPlace(jsonObj.get("Place").toString());
						drvPost.setGotoPlace(jsonObj.get("GotoPlace").toString());
						drvPost.setNeedTime(jsonObj.get("NeedTime").toString());
						drvPost.setFee(jsonObj.get("Fee").toString());
						// Coordinates are stored as integers of degrees times one million: "30.5"
						// becomes "30500000". The value passes through float, so long decimals may
						// lose their last digits.
						drvPost.setiLAT("" + (int) (Float.parseFloat(jsonObj.get("iLAT").toString()) * 1E6));
						drvPost.setiLNG("" + (int) (Float.parseFloat(jsonObj.get("iLNG").toString()) * 1E6));
						drvPost.setiLAT2("" + (int) (Float.parseFloat(jsonObj.get("iLAT2").toString()) * 1E6));
						drvPost.setiLNG2("" + (int) (Float.parseFloat(jsonObj.get("iLNG2").toString()) * 1E6));
						drvPost.setPinChe(jsonObj.get("PinChe").toString());
						drvPost.setYuYin(jsonObj.get("YuYin").toString());
						drvPost.setisOK(jsonObj.get("isOK").toString());
						sysmsgsNew.add(drvPost);
					}

					// Saving happens before the message is sent, so by the time the handler runs
					// initDataXML the entries are in preferences.
					LoginT();

					if (sysmsgsNew != null && sysmsgsNew.size() > 0) {
						if (sysmsgsNew.size() == 1 && "-1".equals(sysmsgsNew.get(0).getTag()))
							handler.sendEmptyMessage(2);
						else {
							handler.sendEmptyMessage(0);
						}
					} else {
						handler.sendEmptyMessage(2);
					}

				} catch (IOException e) {
					handler.sendEmptyMessage(1);
					e.printStackTrace();
				} catch (JSONException e) {
					handler.sendEmptyMessage(1);
					e.printStackTrace();

				} catch (Exception e) {
					handler.sendEmptyMessage(1);
					e.printStackTrace();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();

	}

	/**
	 * A SimpleAdapter that colours the status cell of each row: red for "待接", orange for "已投诉" and
	 * blue for "已接".
	 */
	private class setColorAdapter extends SimpleAdapter {
		List<? extends Map<String, ?>> mdata;

		public setColorAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, // 重写view绑定
				int[] to) {
			super(context, data, resource, from, to);
			mdata = data;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A new row is inflated when there is no view to reuse. SimpleAdapter then binds
				// the row's values into the view that is passed in.
				convertView = LinearLayout.inflate(getBaseContext(), R.layout.ddlistitem, null);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.ddlistitem_read);
			// The status is read from the activity's static contents, not from mdata, so position
			// must index the same list the adapter was built with.
			String ss = String.valueOf(contents.get(position).get("isOK"));
			if (ss.equals("待接"))
				textView.setTextColor(Color.rgb(255, 0, 0));
			else if (ss.equals("已投诉"))
				textView.setTextColor(Color.rgb(255, 165, 0));
			else if (ss.equals("已接"))
				textView.setTextColor(Color.rgb(0, 0, 255));

			return super.getView(position, convertView, parent);
		}
	}
	
}
