/*
 * Shows a driver's orders for today, this month or last month: they are fetched from a server,
 * saved to the "awzdd" shared preferences and then read back for display. Each onResume or button
 * press goes through refreshNews, which clears the store, shows a progress dialog and starts
 * postRequest on a background thread. That thread parses the JSON reply into sysmsgsNew, filters
 * it into sysmsgs with GetDrvPost, saves it with WriteXml and posts a result code to the handler.
 * On the main thread the handler rebuilds contents from the saved store with initDataXML, redraws
 * through drawData, updates the counter for the chosen period and may speak a reminder. Lists,
 * views, the period and the highest order ID all live in static fields, so every step reads and
 * writes the same shared state.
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

/**
 * Activity whose state sits in static fields, so onCreate resets the lists and counters each time
 * an instance is created, and the statically held views always point at the newest instance's
 * layout.
 */
public class DD_My_Lock extends Activity {

   /**
    * Orders currently shown and saved. GetDrvPost rebuilds it from sysmsgsNew and GetXml rebuilds
    * it from the store; after a load its positions match the rows in contents.
    */
   private static List<DD> sysmsgs = null;
   /**
    * Raw orders parsed from the last server reply, including any tagged "-1", before GetDrvPost
    * filters them.
    */
   private static List<DD> sysmsgsNew = null;
   private static ListView listView;
   /**
    * Row maps handed to the adapter; the delete action and the adapter's getView both index into
    * it by list position.
    */
   private static List<Map<String, Object>> contents;
   private static setColorAdapter adapter;
   private static DD_My_Lock instance = null;
   private static int onlyone = 1;// 1 第一次，2-post请求
   private static String ACT;

   /**
    * Progress dialog replaced on every refresh; the handler and onDestroy dismiss it.
    */
   private static CustomProgressDialog myDialog = null;
   /**
    * Number of rows built by the last initData or initDataXML call, lowered by one on each delete.
    */
   private static int ListCount;
   /**
    * True once GetDrvPost finished without an exception; the handler only redraws for code 0 while
    * it is true.
    */
   private static boolean LogOK = false;
   private static Bundle bundle;
   /**
    * Highest numeric order ID seen. It is sent as the "id" form field and saved under "MaxID" by
    * WriteXml; GetXml reloads it from the store, so a reload after the store is wiped sets it back
    * to 0.
    */
   private static int MaxID ;
   /**
    * Set while a request is in flight so that refreshNews starts no second one; the handler clears
    * it when any result code arrives.
    */
   private static boolean isSearching = false;
   private static TextView tv_today;
   private static TextView tv_month;
   private static TextView tv_lastmonth;
   private static int schType = 0;// 0-今天，1-本月，2-上月
   
	/**
	 * Stops any speech in progress, then speaks readStr with Tag on a new thread, so the speak
	 * call does not run on the caller's thread; exceptions from either step are only logged.
	 */
	private void ttsRead(final String readStr,final String Tag) {
      final String speech = readStr;
      try{
         TTSUtils.getInstance().stop();
         new Thread(new Runnable() {
            @Override
            public void run() {
               try {
                  TTSUtils.getInstance().speak(speech,Tag);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }).start();
      }catch(Exception e){e.printStackTrace();Log.e("190",e.toString());
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      try {
         super.onCreate(savedInstanceState);
         // The no-title feature has to be requested before setContentView, because Android rejects
         // window features requested after the content is set.
         requestWindowFeature(Window.FEATURE_NO_TITLE);
         Window win = getWindow();
         // These flags let the list appear over the lock screen and stay lit: keep the screen on,
         // show when locked, dismiss the keyguard and turn the screen on.
         win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                 | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                 | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON );
         Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
         int ori = mConfiguration.orientation; //获取屏幕方向
         if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
         }// 横屏时全屏
         setContentView(R.layout.dd_active);
         listView = (ListView) findViewById(R.id.plc_list); //得到布局实例
         tv_today = (TextView) findViewById(R.id.tv_today);
         tv_month = (TextView) findViewById(R.id.tv_month);
         tv_lastmonth = (TextView) findViewById(R.id.tv_lastmonth);
         // Fresh lists and counters on each creation, because the static fields outlive earlier
         // instances of this activity.
         sysmsgs = new ArrayList<DD>();
         sysmsgsNew = new ArrayList<DD>();
         ListCount = 0;
         MaxID = 0;
         schType = 0;
         contents = new ArrayList<Map<String, Object>>();
      } catch (Exception e) {
         e.printStackTrace();
         // A setup failure is only reported with a toast; the activity stays open with whatever
         // views were found before the exception.
         Toast.makeText(getApplicationContext(), "界面异常，请截图反馈", Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Runs on the request thread. It copies the usable orders from sysmsgsNew into sysmsgs, then
    * commits them to the store, so the handler's later read of the store sees this reply.
    */
   private void LoginT() {
      GetDrvPost();
      WriteXml();
   }

   @Override
   protected void onDestroy() {
      // Dismissing here keeps a progress dialog that is still showing from outliving its window
      // when the activity is destroyed mid-request.
      if (myDialog != null && myDialog.isShowing()) {
         myDialog.dismiss();
      }
      super.onDestroy();
   }

   @Override
   public void onResume() {
      // Every return to the screen reloads the last chosen period; refreshNews ignores the call
      // while a request is still running.
      refreshNews(schType);
      super.onResume();
   }

   /**
    * Each period button stores its code in schType before refreshing, because the handler reads
    * schType later to decide which counter to update.
    */
   public void Month(View V){
      schType = 1;
      refreshNews(schType);
   }
   public void MonthLast(View V){
      schType = 2;
      refreshNews(schType);
   }
   public void Today(View V){
      schType = 0;
      refreshNews(schType);
   }
   
   /**
    * Rebuilds sysmsgs from the store. DDCOUNT gives the number of slots, "DD"+slot holds the ID
    * and the fields sit under "DD"+slot+name. Missing fields default to "-1", except YuYin and
    * isOK, which default to "0". MaxID ends as the larger of the stored MaxID and every slot's ID.
    */
   private void GetXml() {// 获取本地数据
      sysmsgs.clear();
      SharedPreferences sharedata = this.getSharedPreferences("awzdd", 0);
      int iMsg = sharedata.getInt("DDCOUNT", 0);

      MaxID = sharedata.getInt("MaxID", 0);
      for (int i = 0; i < iMsg; i++) {
         DD order = new DD();
         String id = sharedata.getString("DD" + i, "0");
         // A non-numeric stored ID throws NumberFormatException here; initDataXML catches it, and
         // sysmsgs keeps only the orders read so far.
         Integer iid = Integer.parseInt(id);
         if (MaxID < iid) {
            MaxID = iid;
         }

         order.setID(sharedata.getString("DD" + i, "-1"));
         id = "" + i; // fields are kept under the slot: pushed orders all carry ID 0
         order.setTag(sharedata.getString("DD" + id + "Tag", "-1"));
         order.setMob(sharedata.getString("DD" + id + "Mob", "-1"));
         order.setPlace(sharedata.getString("DD" + id + "Place", "-1"));
         order.setGotoPlace(sharedata.getString("DD" + id + "GotoPlace", "-1"));
         order.setNeedTime(sharedata.getString("DD" + id + "NeedTime", "-1"));
         order.setFee(sharedata.getString("DD" + id + "Fee", "-1"));
         order.setiLAT(sharedata.getString("DD" + id + "iLAT", "-1"));
         order.setiLNG(sharedata.getString("DD" + id + "iLNG", "-1"));
         order.setiLAT2(sharedata.getString("DD" + id + "iLAT2", "-1"));
         order.setiLNG2(sharedata.getString("DD" + id + "iLNG2", "-1"));
         order.setPinChe(sharedata.getString("DD" + id + "PinChe", "-1"));
         order.setYuYin(sharedata.getString("DD" + id + "YuYin", "0"));
         order.setisOK(sharedata.getString("DD" + id + "isOK", "0"));
         sysmsgs.add(order);
      }
      Log.i("270-CActivity", "DD.size():" + sysmsgs.size());
      Log.i("271-CActivity", "MaxID:" + MaxID);
   }

   /**
    * Rewrites the whole "awzdd" store from sysmsgs. The editor is cleared first, so anything not
    * written here is lost on commit. Index keys "DD0".."DD(n-1)" hold order IDs, and each field is
    * stored under "DD"+index+field name, so entries that share an ID, such as several with ID "0",
    * keep their own fields.
    */
   private void WriteXml() {
      SharedPreferences sharedata = this.getSharedPreferences("awzdd", 0);
      SharedPreferences.Editor sharedata2 = sharedata.edit();
      sharedata2.clear();
      int slot;
      if (sysmsgs != null && sysmsgs.size() > 0) {
         int cnt = sysmsgs.size();

         for (int i = 0; i < sysmsgs.size(); i++) {
            slot = i;
            // Entries tagged "-1" are not written, and each one lowers the DDCOUNT that is saved.
            if (!"-1".equals(sysmsgs.get(i).getTag())) {
               String id = sysmsgs.get(i).getID();
               // A non-numeric ID throws here before commit, so the store keeps its previous
               // contents and the exception passes to the caller.
               int iid = Integer.parseInt(id);
               if (MaxID < iid) {
                  MaxID = iid;
               }
               // Once an entry has been skipped, cnt is below the list size, and each later entry
               // moves down one slot (i-1, floored at 0). Example: three orders with the middle
               // one tagged "-1" are written to slots 0 and 1, with DDCOUNT 2.
               if (cnt < sysmsgs.size()) {
                  slot = i - 1;
                  if (slot < 0) {
                     slot = 0;
                  }
               }

               sharedata2.putString("DD" + slot, sysmsgs.get(i).getID());
               id = "" + slot; // fields are kept under the slot: pushed orders all carry ID 0
               sharedata2.putString("DD" + id + "Tag", sysmsgs.get(i).getTag());
               sharedata2.putString("DD" + id + "Mob", sysmsgs.get(i).getMob());
               sharedata2.putString("DD" + id + "Place", sysmsgs.get(i).getPlace());
               sharedata2.putString("DD" + id + "GotoPlace", sysmsgs.get(i).getGotoPlace());
               sharedata2.putString("DD" + id + "NeedTime", sysmsgs.get(i).getNeedTime());
               sharedata2.putString("DD" + id + "Fee", sysmsgs.get(i).getFee());
               sharedata2.putString("DD" + id + "iLAT", sysmsgs.get(i).getiLAT());
               sharedata2.putString("DD" + id + "iLNG", sysmsgs.get(i).getiLNG());
               sharedata2.putString("DD" + id + "iLAT2", sysmsgs.get(i).getiLAT2());
               sharedata2.putString("DD" + id + "iLNG2", sysmsgs.get(i).getiLNG2());
               sharedata2.putString("DD" + id + "PinChe", sysmsgs.get(i).getPinChe());
               sharedata2.putString("DD" + id + "YuYin", sysmsgs.get(i).getYuYin());
               sharedata2.putString("DD" + id + "isOK", sysmsgs.get(i).getisOK());

            } else {
               cnt -= 1;
            }
         }
         sharedata2.putInt("DDCOUNT", cnt);
         Log.i("306-WriteXml-DD", "MaxID:" + MaxID + " DDCOUNT:" + cnt);
      }
      // MaxID is saved even when the list is empty. DDCOUNT is then absent after the clear, and
      // GetXml reads it as 0.
      sharedata2.putInt("MaxID", MaxID);
      sharedata2.commit();
   }

   /**
    * Builds rows straight from the reply held in sysmsgsNew. GetDrvPost refills sysmsgs, WriteXml
    * saves it, and each order becomes a map with the same keys as initDataXML. Unlike initDataXML,
    * it uses a single icon, has no separate label for NeedTime "2" and no status for isOK "2".
    */
   private List<Map<String, Object>> initData() {// 使用网络返回的数据
      List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
      ListCount = 0;
      try {
         GetDrvPost();
         int size = sysmsgs.size();
         if (sysmsgs != null && size > 0) {
            WriteXml();
            for (int i = 0; i <= sysmsgs.size() - 1; i++) {
               ListCount++;
               Map<String, Object> map = new HashMap<String, Object>();
               map.put("PIC", R.drawable.star);

               // The fee is shown as an extra amount only when it is not "0", empty or "-1";
               // otherwise the suffix is dropped.
               String StrFee = sysmsgs.get(i).getFee();
               if (!"0".equals(StrFee) && !"".equals(StrFee) && !"-1".equals(StrFee)) {
                  StrFee = "(可额外加" + StrFee + "元)";
               } else {
                  StrFee = "";
               }
               String StrPlace = sysmsgs.get(i).getPlace();
               if ("-1".equals(StrPlace) || "0".equals(StrPlace) || "".equals(StrPlace)) {
                  map.put("Place", "乘车地点:未填-请与乘客再次沟通确认");
               } else if (StrPlace.length() > 13) {
                  map.put("Place", "乘车地点:" + StrPlace.substring(0, 13) + "..." + StrFee);
               } else {
                  map.put("Place", "乘车地点:" + StrPlace + StrFee);
               }

               String nedt = "";//对时间的判断，id=0为推送订单
               if ("0".equals(sysmsgs.get(i).getID())) {
                  if (!"0".equals(sysmsgs.get(i).getNeedTime())) {
                     nedt = "(推送订单)预约时间:" + sysmsgs.get(i).getNeedTime();
                  } else {
                     nedt = "(推送订单)";
                  }
               } else {
                  // Ordinary orders carry epoch milliseconds in Tag. A non-numeric Tag throws
                  // here, and the catch below returns only the rows built before it.
                  long time = Long.parseLong(sysmsgs.get(i).getTag());
                  Date date = new Date(time);
                  SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                  String dateStr = format.format(date);
                  // A NeedTime other than "0" replaces the time formatted from Tag. The replace
                  // calls strip the listed year prefixes, so "yyyy-MM-dd HH:mm:ss" for those years
                  // shows as "MM-dd HH:mm:ss".
                  if (!"0".equals(sysmsgs.get(i).getNeedTime())) {
                     dateStr = sysmsgs.get(i).getNeedTime();
                  }
                  if ("0".equals(sysmsgs.get(i).getNeedTime())) {
                     nedt = "即时-时间:" + dateStr.replace("2023-", "").replace("2022-", "").replace("2020-", "").replace("2021-", "");
                  } else {
                     nedt = "预约-时间:" + dateStr.replace("2023-", "").replace("2022-", "").replace("2020-", "").replace("2021-", "");
                  }
               }
               map.put("NeedTime", nedt);

               String StrGotoPlace = sysmsgs.get(i).getGotoPlace();//对目的地的判断，如果没有就填未填写，且如果可拼，就加标志.
               if ("-1".equals(StrGotoPlace) || "".equals(StrGotoPlace) || "0".equals(StrGotoPlace)) {
                  StrGotoPlace = "未填写";
               } else if (StrGotoPlace.length() > 13) {
                  StrGotoPlace = StrGotoPlace.substring(0, 13) + "...";
               }
               String StrPCPlace = "";
               String StrPinChe = sysmsgs.get(i).getPinChe();
               // PinChe "0", "-1" or empty means no ride sharing; any other value is shown as the
               // seat count, so "2" puts 2 inside the parentheses.
               if ("0".equals(StrPinChe) || "-1".equals(StrPinChe) || "".equals(StrPinChe)) {
                  StrPCPlace = "不拼车";
               } else {
                  StrPCPlace = "可拼车(" + StrPinChe + "人)";
               }
               StrPCPlace = "目的地:" + StrGotoPlace + "," + StrPCPlace;
               map.put("GotoPlace", StrPCPlace);

               // isOK "0" or empty maps to the pending label and "1" to the accepted label. Any
               // other value leaves "isOK" out of the map, and SimpleAdapter shows that field
               // blank.
               String isOK = sysmsgs.get(i).getisOK();
               if ("0".equals(isOK) || "".equals(isOK)) {
                  map.put("isOK", "待接");
               }
               if ("1".equals(isOK)) {
                  map.put("isOK", "已接");
               }

               // The Prv* keys keep the raw order fields so the click handlers can pass them on
               // unformatted; PrvPlace is the place before truncation.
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

               items.add(map);
            }
         } else {
            Toast.makeText(getApplicationContext(), "暂时没有订单,请抓紧开始抢单!", Toast.LENGTH_SHORT).show();
         }
      } catch (Exception e) {
         // Any parse or storage failure ends the loop early, and the rows already added are still
         // returned.
         Log.i("292-exception-onCreate:", "onCreate");
         Toast.makeText(getApplicationContext(), "载入数据出错 :(", Toast.LENGTH_SHORT).show();
         e.printStackTrace();
      }
      return items;
   }

   /**
    * Reads the saved store through GetXml and turns each order into a row map. The handler and
    * btn_clear both use this path, so the list shows what WriteXml last committed.
    */
   public List<Map<String, Object>> initDataXML() {// 获取本地存档的数据
      List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
      ListCount = 0;
      try {
         GetXml();
         int size = sysmsgs.size();
         if (sysmsgs != null && size > 0) {
            for (int i = 0; i <= sysmsgs.size() - 1; i++) {
               Log.i("read xml ok", "i:" + i + " getID():" + sysmsgs.get(i).getID() + " getTag()：" + sysmsgs.get(i).getTag());
               ListCount++;

               Map<String, Object> map = new HashMap<String, Object>();
               // The instant-order drawable is chosen whatever NeedTime holds; only a YuYin other
               // than "0" switches the icon to the voice drawable.
               if ("0".equals(sysmsgs.get(i).getNeedTime())) {
                  map.put("PIC", R.drawable.dd_jishi);
               } else {
                  map.put("PIC", R.drawable.dd_jishi);
               }
               if (!"0".equals(sysmsgs.get(i).getYuYin())) {
                  map.put("PIC", R.drawable.dd_yuyin);
               }

               String StrFee = sysmsgs.get(i).getFee();
               if (!"0".equals(StrFee) && !"".equals(StrFee) && !"-1".equals(StrFee)) {
                  StrFee = "(可额外加" + StrFee + "元)";
               } else {
                  StrFee = "";
               }
               String StrPlace = sysmsgs.get(i).getPlace();
               if ("-1".equals(StrPlace) || "0".equals(StrPlace) || "".equals(StrPlace)) {
                  map.put("Place", "乘车地点:未填-请与乘客再次沟通确认");
               } else if (StrPlace.length() > 13) {
                  map.put("Place", "乘车地点:" + StrPlace.substring(0, 13) + "..." + StrFee);
               } else {
                  map.put("Place", "乘车地点:" + StrPlace + StrFee);
               }

               String nedt = "";//对时间的判断，id=0为推送订单
               if ("0".equals(sysmsgs.get(i).getID())) {
                  if (!"0".equals(sysmsgs.get(i).getNeedTime())) {
                     nedt = "(推送订单)预约时间:" + sysmsgs.get(i).getNeedTime();
                  } else {
                     nedt = "(推送订单)";
                  }
               } else {
                  long time = Long.parseLong(sysmsgs.get(i).getTag());
                  Date date = new Date(time);
                  SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                  String dateStr = format.format(date);
                  if (!"0".equals(sysmsgs.get(i).getNeedTime())) {
                     dateStr = sysmsgs.get(i).getNeedTime();
                  }
                  // NeedTime "0" labels an instant order with the time from Tag, "2" gets the
                  // voice instant-order label, and any other value gets a plain time label.
                  if ("0".equals(sysmsgs.get(i).getNeedTime())) {
                     nedt = "即时-时间:" + dateStr.replace("2023-", "").replace("2022-", "").replace("2020-", "").replace("2021-", "");
                  } else if ("2".equals(sysmsgs.get(i).getNeedTime())) {//2-语音即时订单
                     nedt = "语音即时单:" + dateStr.replace("2023-", "").replace("2022-", "").replace("2020-", "").replace("2021-", "");
                  } else {
                     nedt = "时间:" + dateStr.replace("2023-", "").replace("2022-", "").replace("2020-", "").replace("2021-", "");
                  }
               }
               map.put("NeedTime", nedt);

               String StrGotoPlace = sysmsgs.get(i).getGotoPlace();//对目的地的判断，如果没有就填未填写，且如果可拼，就加标志.
               if ("-1".equals(StrGotoPlace) || "".equals(StrGotoPlace) || "0".equals(StrGotoPlace)) {
                  StrGotoPlace = "未填写";
               } else if (StrGotoPlace.length() > 13) {
                  StrGotoPlace = StrGotoPlace.substring(0, 13) + "...";
               }
               String StrPCPlace = "";
               String StrPinChe = sysmsgs.get(i).getPinChe();
               if ("0".equals(StrPinChe) || "-1".equals(StrPinChe) || "".equals(StrPinChe)) {
                  StrPCPlace = "不拼车";
               } else {
                  StrPCPlace = "可拼车(" + StrPinChe + "人)";
               }
               StrPCPlace = "目的地:" + StrGotoPlace + "," + StrPCPlace;
               map.put("GotoPlace", StrPCPlace);

               String isOK = sysmsgs.get(i).getisOK();
               if ("0".equals(isOK) || "".equals(isOK)) {
                  map.put("isOK", "待接");
               }
               if ("1".equals(isOK)) {
                  map.put("isOK", "已接");
               }
               // Only this path maps isOK "2" to the complaint label, which the adapter colors
               // orange.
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

               items.add(map);
            }
         }
      } catch (Exception e) {
         Log.i("354-exception-onCreate:", "onCreate");
         Toast.makeText(getApplicationContext(), "载入数据出错 :(", Toast.LENGTH_SHORT).show();
         e.printStackTrace();
      }
      return items;
   }

              /**
               * Created on the main thread along with the activity, so its messages run there.
               * postRequest's thread sends 0 when orders were saved, 2 when there are none, and 1
               * on any failure.
               */
              private Handler handler = new Handler() {
                 @Override
                 public void handleMessage(Message msg) {
                    try {
                       // Cleared first, so a new refresh can start even if the drawing below
                       // throws.
                       isSearching = false;
                       if (myDialog != null) {
                          myDialog.dismiss();
                       }
                       if (msg.what == 0) {
                          if (LogOK) {
                             if(contents!=null) {
                                contents.clear();
                             }
                             // Reads back what WriteXml committed on the request thread; this also
                             // refills sysmsgs in store order.
                             contents = initDataXML();
                             Log.i("129-contents.size",contents.size()+"");
                             drawData(contents);

                             Toast.makeText(getApplicationContext(), "订单刷新成功", Toast.LENGTH_SHORT).show();

                             // The reminder is spoken only for today's view and only while the
                             // first order is still pending; that order's Tag goes to the speech
                             // call.
                             if (contents.size() > 0) {
                                String isOK = sysmsgs.get(0).getisOK();
                                if (("0".equals(isOK) || "".equals(isOK))&&schType==0) {
                                   ttsRead("您有未接订单，请及时处理",sysmsgs.get(0).getTag());
                                }
                                // Only the counter for the current period changes; the other two
                                // keep their last text.
                                if(schType==0) {tv_today.setText(contents.size() + "单");}
                                if(schType==1) {tv_month.setText(contents.size() + "单");}
                                if(schType==2) {tv_lastmonth.setText(contents.size() + "单");}
                             }else {
                                if(schType==0) {tv_today.setText("0单");}
                                if(schType==1) {tv_month.setText("0单");}
                                if(schType==2) {tv_lastmonth.setText("0单");}
                             }
                          }
                       } else if (msg.what == 2) {
                          // Code 2 empties the list and sets the current period's counter to zero.
                          contents.clear();
                          drawData(contents);
                          Toast.makeText(getApplicationContext(), "暂时没有订单,请抓紧开始抢单!", Toast.LENGTH_SHORT).show();
                          if(schType==0) {tv_today.setText("0单");}
                          if(schType==1) {tv_month.setText("0单");}
                          if(schType==2) {tv_lastmonth.setText("0单");}
                       } else {
                          // Any other code leaves the list as it was and only shows this dialog.
                          new AlertDialog.Builder(DD_My_Lock.this).setIcon(getResources().getDrawable(R.drawable.login_error_icon)).setTitle("订单获取失败").setMessage("订单未被刷新，可能是网络未连接或者没有新的订单，请稍后再试！").setNeutralButton("确定", new DialogInterface.OnClickListener() {
                             @Override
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
    * Builds a new adapter over items each time and reattaches both listeners. Callers pass
    * contents itself, because the adapter's coloring and the delete action both index the static
    * contents.
    */
   private void drawData(List<Map<String, Object>> items) {
      try {
         adapter = new setColorAdapter(this, items, R.layout.ddlistitem, new String[]{"PIC", "Place", "NeedTime", "GotoPlace", "isOK"},
                 new int[]{R.id.ddlistitem_pic, R.id.ddlistitem_title, R.id.ddlistitem_time, R.id.ddlistitem_from, R.id.ddlistitem_read});
         Log.i("374 contents2.size():", items.size() + " adapter:" + adapter.getCount());
         listView.setAdapter(adapter);

         listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long rowId) {

               // A long press shows the menu from R.array.ddcontent, and the chosen index, 0 to 4,
               // picks the branch below.
               new AlertDialog.Builder(DD_My_Lock.this).setTitle("请选择操作").setItems(R.array.ddcontent, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {

                     getResources().getStringArray(R.array.ddcontent);

                     if (which == 0) {
                        Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
                        Intent intent = new Intent();
                        // ID "0" marks a pushed order, which opens DD_Push; others open DD_Detail.
                        // Both get the raw Prv* fields, with the order ID under both ID and TID
                        // and YuYin under fName.
                        if ("0".equals(item.get("ID").toString())) {
                           intent.setClass(DD_My_Lock.this, DD_Push.class);
                        } else {
                           intent.setClass(DD_My_Lock.this, DD_Detail.class);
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

                     if (which == 1) {
                        Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
                        String Mob = item.get("PrvMob").toString();
                        try {
                           // ACTION_CALL dials at once and needs the call-phone permission; any
                           // failure, including a refused permission, ends in the toast.
                           Intent phoneIntent = new Intent("android.intent.action.CALL",
                              Uri.parse("tel:" + Mob));
                           startActivity(phoneIntent);
                        } catch (Throwable e) {
                           Toast.makeText(DD_My_Lock.this, "请打开手机的电话程序拨打", Toast.LENGTH_SHORT).show();
                           e.printStackTrace();
                        }
                     }

                     if (which == 2) {
                        Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
                        String Mob = item.get("PrvMob").toString();
                        String Place = item.get("PrvPlace").toString();
                        try {
                           // Opens the messaging app addressed to the order's number, with a
                           // prefilled body naming CARURL.TAXI and the raw pickup place.
                           Uri smsToUri = Uri.parse("smsto:" + Mob);
                           Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                           mIntent.putExtra("sms_body", "您好！我是出租车" + CARURL.TAXI + "司机，会准时在" + Place + "接您！");
                           startActivity(mIntent);
                        } catch (Throwable e) {
                           Toast.makeText(DD_My_Lock.this, "请打开短信程序发短信", Toast.LENGTH_SHORT).show();
                           e.printStackTrace();
                        }
                     }

                     if (which == 3) {
                        Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
                        Intent intent = new Intent();
                        // Passes the pickup coordinates, stored as micro-degree integers, with
                        // isGPS false, to the map screen.
                        intent.setClass(DD_My_Lock.this, Plc_Map.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("iLAT", item.get("PrviLAT").toString());
                        bundle.putString("iLNG", item.get("PrviLNG").toString());
                        bundle.putString("Mob", item.get("PrvMob").toString());
                        bundle.putString("Addr", item.get("PrvPlace").toString());
                        bundle.putBoolean("isGPS", false);
                        intent.putExtras(bundle);
                        startActivity(intent);
                     }

                     if (which == 4) {
                        Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
                        // Deletion only touches the local list and store; the confirmation text
                        // says the server keeps its copy.
                        final String id = item.get("ID").toString();
                        String tit = "是否真的删除该条订单(服务器上仍留存信息)?";
                        new AlertDialog.Builder(DD_My_Lock.this).setTitle("删除确认").setMessage(tit).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                              Log.i("559 del msg id:", id + "");
                              // The deleted ID still raises MaxID, so later requests send at least
                              // this ID.
                              if (MaxID < Integer.parseInt(id)) {
                                 MaxID = Integer.parseInt(id);// 取最大ID号
                              }
                              // position indexes contents, which must still be the list on screen.
                              // sysmsgs is matched at that position and ID, and WriteXml then
                              // persists the shortened sysmsgs.
                              contents.remove(position);
                              for (int i = 0; i < sysmsgs.size(); i++) {
                                 // sysmsgs is only shortened when its entry at the same position
                                 // has the same ID; otherwise it stays whole and WriteXml saves it
                                 // unchanged.
                                 if (i == position && sysmsgs.get(i).getID().equals(id)) {
                                    Log.i("575 FIND id:", id + " Tag:" + sysmsgs.get(i).getTag());
                                    sysmsgs.remove(i);
                                    break;
                                 }
                              }
                              Log.i("578 sysmsgs.remove(i):", "size:" + sysmsgs.size());
                              WriteXml();
                              ListCount--;
                              drawData(contents);//下一订单排上来
                           }
                        }).setNegativeButton("取消", null).show();
                     }
                  }
               }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {

                  }
               }).show();
               return true;
            }
         });

         // A short tap opens the same screen with the same bundle as menu item 0.
         listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
               Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(pos);
               Intent intent = new Intent();
               if ("0".equals(item.get("ID").toString())) {
                  intent.setClass(DD_My_Lock.this, DD_Push.class);
               } else {
                  intent.setClass(DD_My_Lock.this, DD_Detail.class);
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
    * Returns today's date as yyyyMMdd, padding month and day to two digits, so month 3 and day 7
    * give "0307" after the year. Calendar months start at 0, hence the +1.
    */
   private String GetDate() {
      Calendar calendar = Calendar.getInstance();
      int mYear = calendar.get(Calendar.YEAR);
      int mMonth = calendar.get(Calendar.MONTH) + 1;// 获取当前月份
      String monthStr = "" + mMonth;
      int mDay = calendar.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
      String dayStr = "" + mDay;
      if (mMonth < 10) {
         monthStr = "0" + monthStr;
      }
      if (mDay < 10) {
         dayStr = "0" + dayStr;
      }
      String date = "" + mYear + monthStr + dayStr;
      return date;
   }

   @Override
   protected void onPause() {
      super.onPause();
   }

   public void locate_back(View v) {
      this.finish();

   }

   /**
    * After confirmation, wipes the whole store and reloads from it, so the list empties and GetXml
    * resets MaxID to 0; nothing is sent to the server.
    */
   public void btn_clear(View v) {
      new AlertDialog.Builder(DD_My_Lock.this).setTitle("清空确认\n是否清空所有订单?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            SharedPreferences sh = DD_My_Lock.this.getSharedPreferences("awzdd", 0);
            SharedPreferences.Editor e = sh.edit();
            e.clear();
            e.commit();
            if(contents!=null) {
               contents.clear();
            }
            contents = initDataXML();
            drawData(contents);
         }
      }).setNegativeButton("取消", null).show();

   }

   public void refresh(View V){
      refreshNews(schType);
   }

   /**
    * The parameter shadows the static schType. The store is cleared before every request, so the
    * saved list holds only the latest reply; the handler dismisses the dialog when a result code
    * arrives.
    */
   private void refreshNews(int schType) {
      if (!isSearching) {
            SharedPreferences sh = DD_My_Lock.this.getSharedPreferences("awzdd", 0);
            SharedPreferences.Editor e = sh.edit();
            e.clear();
            e.commit();
            myDialog = new CustomProgressDialog(this);
            String des="";
            if(schType==0){des="今日";}
            if(schType==1){des="本月";}
            if(schType==2){des="上月";}
            myDialog.setMessage("刷新"+des+"订单中,请稍侯...不建议锁屏时操作");
            myDialog.show();
            isSearching = true;
            postRequest(schType);
      }

   }

   /**
    * Redraws from the reply already held in sysmsgsNew, without a new request. It returns true
    * even when initData hit an error, because initData catches its own exceptions.
    */
   private boolean GetDataFromNet() {
      try {
         if(contents!=null) {
            contents.clear();
         }
         contents = initData();
         drawData(contents);
         return true;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }

   }

   /**
    * Replaces sysmsgs with every sysmsgsNew entry whose Tag is not "-1", in the same order and as
    * the same objects, then marks LogOK. An empty reply leaves sysmsgs empty.
    */
   private void GetDrvPost() {
      try {
         if (sysmsgs != null && sysmsgs.size() > 0) {
            sysmsgs.clear();
         }
         if (sysmsgsNew != null && sysmsgsNew.size() > 0) {
            Log.e("812-GetDrvPost","sysmsgsNew.size()"+sysmsgsNew.size());
            for (int i = 0; i < sysmsgsNew.size(); i++) {
               if (!"-1".equals(sysmsgsNew.get(i).getTag())) {
                  sysmsgs.add(sysmsgsNew.get(i));
               }
            }
         }
         LogOK = true;
         onlyone = 2;
      } catch (Exception e) {
         LogOK = false;
         e.printStackTrace();
      }
   }

   /**
    * Sends the period and MaxID as form fields, parses the reply on a new thread and reports back
    * only through handler codes.
    */
   private void postRequest(int schType) {
      String url = CARURL.NEWURL + "dingdaninfo_list.php";
      FormBody.Builder params = new FormBody.Builder();
      params.add("mob", CARURL.MOB);
      params.add("uid", CARURL.UID);
      params.add("u", CARURL.UID);
      params.add("id", "" + MaxID);
      params.add("type", "get");
      params.add("fuwu", "272");
      params.add("schType",""+schType);//0-今天，1-本月，2-上月
      // Connect timeout is 10 s and read timeout 15 s; a timeout raises IOException, which posts
      // code 1.
      final OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();
      final Request request = new Request.Builder().url(url).post(params.build()).build();
      new Thread(new Runnable() {
         public void run() {
            // A Looper is prepared here and later quit before loop is called, so loop returns at
            // once and the thread ends.
            Looper.prepare();
            try {
               Response response = okHttpClient.newCall(request).execute();
               // isSearching is already set by refreshNews before the request starts, and the
               // handler resets it. refreshNews skips a new request while it is set.
               isSearching = true;
               if (!response.isSuccessful()) {
                  response.close();
                  throw new IOException("Unexpected code " + response);
               }
               // body().string() reads the whole reply, which must be a JSON array; anything else
               // throws JSONException and posts code 1.
               String retStr = response.body().string();
               JSONArray jsonArray = new JSONArray(retStr);
               int iSize = jsonArray.length();
               // sysmsgsNew is emptied only here, so a failed request leaves the previous reply in
               // it.
               if(sysmsgsNew!=null&&sysmsgsNew.size()>0) {
                  sysmsgsNew.clear();
               }
               for (int i = 0; i < iSize; i++) {
                  DD drvPost = new DD();
                  JSONObject jsonObj = jsonArray.getJSONObject(i);
                  drvPost.setResult("Ok");
                  // Every key must be present in each object. A missing one throws JSONException,
                  // and code 1 is posted before LoginT saves any order from this reply.
                  drvPost.setTag(jsonObj.get("Tag").toString());
                  drvPost.setID(jsonObj.get("ID").toString());
                  drvPost.setMob(jsonObj.get("Mob").toString());
                  drvPost.setPlace(jsonObj.get("Place").toString());
                  drvPost.setGotoPlace(jsonObj.get("GotoPlace").toString());
                  drvPost.setNeedTime(jsonObj.get("NeedTime").toString());
                  drvPost.setFee(jsonObj.get("Fee").toString());
                  // Coordinates become integer micro-degrees through a float. For example, "39.9"
                  // becomes 39900001, because the float nearest 39.9 lies slightly above it.
                  drvPost.setiLAT("" + (int) (Float.parseFloat(jsonObj.get("iLAT").toString()) * 1e6));
                  drvPost.setiLNG("" + (int) (Float.parseFloat(jsonObj.get("iLNG").toString()) * 1e6));
                  drvPost.setiLAT2("" + (int) (Float.parseFloat(jsonObj.get("iLAT2").toString()) * 1e6));
                  drvPost.setiLNG2("" + (int) (Float.parseFloat(jsonObj.get("iLNG2").toString()) * 1e6));
                  drvPost.setPinChe(jsonObj.get("PinChe").toString());
                  drvPost.setYuYin(jsonObj.get("YuYin").toString());
                  drvPost.setisOK(jsonObj.get("isOK").toString());
                  sysmsgsNew.add(drvPost);
               }
               // Saves before signalling, so the store is complete by the time the handler reads
               // it.
               LoginT();
               if (sysmsgsNew != null && sysmsgsNew.size() > 0) {
                  // A reply holding a single "-1"-tagged entry is treated like an empty one and
                  // posts code 2.
                  if(sysmsgsNew.size() == 1 && "-1".equals(sysmsgsNew.get(0).getTag())){
                          handler.sendEmptyMessage(2);
                  }else{
                          handler.sendEmptyMessage(0);
                  }
               } else {
                  handler.sendEmptyMessage(2);
               }

            } catch (final IOException e) {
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
    * SimpleAdapter that binds PIC, Place, NeedTime, GotoPlace and isOK to the row views, then
    * colors the status text: red for pending, orange for complained, blue for accepted.
    */
   private class setColorAdapter extends SimpleAdapter {

      List<? extends Map<String, ?>> mdata;
      public setColorAdapter(Context context, List<? extends Map<String, ?>> data,int resource,String[] from , int[] to) {
         super(context, data, resource, from, to);
         mdata = data;
      }
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         // Inflates the row itself only when no view is being recycled, so the status view can be
         // found and colored; super.getView then binds the data into that same view.
         if (convertView == null) {
            convertView = LinearLayout.inflate(DD_My_Lock.this.getBaseContext(), R.layout.ddlistitem, null);
         }

         TextView textView = (TextView) convertView.findViewById(R.id.ddlistitem_read);
         // Reads the status from the static contents list, not mdata, so contents must be the list
         // this adapter was built with. A recycled view keeps its old color for any status not
         // listed below.
         String status = String.valueOf(contents.get(position).get("isOK"));
         if(status.equals("待接")){
            textView.setTextColor(Color.rgb(255, 0, 0));
         }else if(status.equals("已投诉")){
            textView.setTextColor(Color.rgb(255,165,0));
         }else if(status.equals("已接")){
            textView.setTextColor(Color.rgb(0, 0, 255));
         }

         return super.getView(position, convertView, parent);
      }



   }
}
