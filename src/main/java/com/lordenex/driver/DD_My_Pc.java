/*
 * Shows the driver's list of shared-ride orders. On every resume it clears the "awzpc" preference
 * cache, posts a request to the order-list endpoint on a worker thread, and parses the JSON array
 * into sysmsgsNew. GetDrvPost then moves the entries whose Tag is not "-1" into sysmsgs, and
 * WriteXml stores them in the cache. The main-thread handler reloads the cache through initDataXML
 * and binds the resulting row maps to the ListView through setColorAdapter. All state lives in
 * static fields shared by the UI thread and the worker thread, and the blocks that refill or edit
 * the order lists lock on the class object.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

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
 * Every field is static, so values outlive a single instance and are reset only in onCreate; a
 * recreated screen and the worker thread of an earlier request read and write the same lists.
 */
public class DD_My_Pc extends Activity {
    /**
     * Orders kept for display and persistence. GetDrvPost rebuilds it from the latest response,
     * GetXml rebuilds it from the cache, and the delete action removes from it in place.
     */
    private static List<DD> sysmsgs = null;
    /**
     * Raw entries parsed from the most recent server response, including any placeholder whose Tag
     * is "-1"; each request clears and refills it.
     */
    private static List<DD> sysmsgsNew = null;
    /**
     * Starts at 1, and GetDrvPost sets it to 2 after each run.
     */
    private static int onlyone=1;
    private static Bundle bundle;
    private static ProgressDialog myDialog = null;
    /**
     * Reset to 0 at the start of initData and initDataXML, raised once per built row, and lowered
     * by one on each delete.
     */
    private static int ListCount;//应该显示的总条数
    /**
     * Largest numeric order ID seen so far. GetXml, WriteXml and the delete action only raise it,
     * and postRequest sends it as the "id" form field. It drops to 0 in onCreate, or when GetXml
     * reads a cleared cache.
     */
    private static Integer MaxID;
    /**
     * True once GetDrvPost has finished without an exception; the handler draws the list for
     * message 0 only while it is set.
     */
    private static boolean LogOK=false;
    private static ListView listView;
    /**
     * Row maps the current adapter is bound to. The delete action removes rows from it by
     * position, and setColorAdapter reads status colours from it, so it must stay the same list
     * that was passed to drawData.
     */
    private static List<Map<String, Object>> contents;//所有数据
    private static String ACT;
    private static boolean isFirst=true;
    /**
     * Rebuilt by every drawData call, then set on listView.
     */
    private static setColorAdapter adapter;

    /**
     * Hides the btn_today, btn_month and btn_lastmonth views of the dd_active layout and resets
     * the static lists and counters, because static values from an earlier instance would
     * otherwise carry over. No loading happens here; onResume, which runs after onCreate, starts
     * the first refresh. A failure shows a toast with duration 1, which is Toast.LENGTH_LONG.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dd_active);
            findViewById(R.id.btn_today).setVisibility(View.GONE);
            findViewById(R.id.btn_month).setVisibility(View.GONE);
            findViewById(R.id.btn_lastmonth).setVisibility(View.GONE);
            listView =  findViewById(R.id.plc_list);

            sysmsgs = new ArrayList<>();
            sysmsgsNew = new ArrayList<>();
            ListCount = 0;
            MaxID=0;
            contents=new ArrayList<Map<String, Object>>();
        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "界面异常，请截图反馈", 1).show();
        }
    }

    /**
     * Dismisses the refresh spinner if it is still up, because a dialog left showing when its
     * activity is destroyed leaks its window.
     */
    @Override
    protected void onDestroy() {
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread inside the class lock. The order matters: GetDrvPost must fill
     * sysmsgs first, since WriteXml persists whatever sysmsgs holds at that moment.
     */
    private void LoginT() {
        GetDrvPost();
        WriteXml();

    }

    /**
     * Starts a network refresh on every resume, so coming back from a detail, map or dialer screen
     * reloads the list from the server.
     */
    @Override
    public void onResume() {
        refreshNews();

        super.onResume();
    }

    // 从xml中读取订单内容
    private void GetXml() {
        // Cache layout: DDCOUNT is the entry count, DD<i> holds the ID at index i, and
        // DD<i><Field> holds each field keyed by index, not by ID. Every stored ID must parse as
        // an int, or the load ends with NumberFormatException.
        sysmsgs.clear();
        // Same "awzpc" store, opened in private mode 0, that WriteXml, refreshNews and btn_clear
        // write to.
        SharedPreferences sharedata = getSharedPreferences("awzpc", 0);
        int iMsg;
        // When DDCOUNT is absent, as it is right after a clear, the loop does not run and sysmsgs
        // stays empty.
        iMsg = sharedata.getInt("DDCOUNT", 0);
        // The stored MaxID is the starting value, and each cached ID below can only raise it.
        MaxID = sharedata.getInt("MaxID", 0);// 设置最大的信息ID
        for (int i = 0; i < iMsg; i++) {

            DD his = new DD();
            // A missing slot reads as "0", which parses and leaves MaxID unchanged. A non-numeric
            // ID throws here, before the entry is added, and ends the whole load.
            String id = sharedata.getString("DD" + i, "0");
            Integer iid = Integer.parseInt(id);
            if (MaxID < iid)
                MaxID = iid;
            // Here a missing ID reads as "-1", not the "0" used for the parse above.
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
            // YuYin and isOK default to "0" and the other fields to "-1". An isOK of "0" later
            // shows the pending label.
            his.setYuYin(sharedata.getString("DD" + id + "YuYin", "0"));
            his.setisOK(sharedata.getString("DD" + id + "isOK","0"));

            sysmsgs.add(his);

        }
        Log.i("270-CActivity", "DD.size():" + sysmsgs.size());
        Log.i("271-CActivity", "MaxID:" + MaxID);
    }

    // 保存所有读取到的信息
    private void WriteXml() {
        // Clears the whole store first, so each call replaces the cache with the current sysmsgs
        // and drops anything stored earlier, including entries from other screens using this name.
        SharedPreferences.Editor sharedata = getSharedPreferences("awzpc", 0).edit();
        sharedata.clear();

        // With an empty list only MaxID is written. DDCOUNT stays absent, and GetXml reads that as
        // zero.
        if (null != sysmsgs && sysmsgs.size() > 0) {
            int cnt=sysmsgs.size();
            for (int i = 0; i < sysmsgs.size(); i++) {
                Log.i("sysmsgs.get("+i+").getTag()",sysmsgs.get(i).getTag());
                // Entries whose Tag is "-1" are not stored, and each one lowers the count written
                // to DDCOUNT.
                if("-1".equals(sysmsgs.get(i).getTag()) ) cnt--;
                else {
                    String id = sysmsgs.get(i).getID();
                    // IDs must parse as int. A NumberFormatException leaves this method before
                    // commit, so none of this call's edits reach storage, not even the clear.
                    int iid = Integer.parseInt(id);
                    if (MaxID < iid)
                        MaxID = iid;
                    int j=i;
                    // Once an entry has been skipped, cnt is below the list size and later entries
                    // go one slot lower, clamped at 0. Example: three entries with the middle one
                    // tagged "-1" put entry 0 in slot 0, skip entry 1, put entry 2 in slot 1, and
                    // write DDCOUNT 2, which GetXml reads back as slots 0 and 1.
                    if(cnt<sysmsgs.size()) {
                        j=i-1;
                        if(j<0) j=0;
                    }
                    sharedata.putString("DD" + j, sysmsgs.get(i).getID());
                    id = "" + j; // fields are kept under the slot: pushed orders all carry ID 0
                    sharedata.putString("DD" + id + "Tag", sysmsgs.get(i).getTag());
                    sharedata.putString("DD" + id + "Mob", sysmsgs.get(i).getMob());
                    sharedata.putString("DD" + id + "Place", sysmsgs.get(i).getPlace());
                    sharedata.putString("DD" + id + "GotoPlace", sysmsgs.get(i).getGotoPlace());
                    sharedata.putString("DD" + id + "NeedTime", sysmsgs.get(i).getNeedTime());
                    sharedata.putString("DD" + id + "Fee", sysmsgs.get(i).getFee());
                    sharedata.putString("DD" + id + "iLAT", sysmsgs.get(i).getiLAT());
                    sharedata.putString("DD" + id + "iLNG", sysmsgs.get(i).getiLNG());
                    sharedata.putString("DD" + id + "iLAT2", sysmsgs.get(i).getiLAT2());
                    sharedata.putString("DD" + id + "iLNG2", sysmsgs.get(i).getiLNG2());
                    sharedata.putString("DD" + id + "PinChe", sysmsgs.get(i).getPinChe());
                    sharedata.putString("DD" + id + "YuYin", sysmsgs.get(i).getYuYin());
                    sharedata.putString("DD" + id + "isOK",sysmsgs.get(i).getisOK());
                }
            }
            sharedata.putInt("DDCOUNT", cnt);
            Log.i("306-WriteXml-DD", "MaxID:" + MaxID+" DDCOUNT:"+cnt);

        }
        // MaxID is written even for an empty list, so the next request still sends the highest ID
        // seen.
        sharedata.putInt("MaxID", MaxID);

        // commit writes synchronously, so the caller waits until the store is saved; on the
        // refresh path that is the worker thread.
        sharedata.commit();
    }


    /**
     * Builds row maps from the latest network response instead of the cache. GetDrvPost refills
     * sysmsgs from sysmsgsNew, WriteXml stores it, and each order becomes display strings plus raw
     * Prv* copies used when a row is opened. Unlike initDataXML it uses the star icon and has no
     * labels for NeedTime "2" or isOK "2". An exception part way through is caught, and the rows
     * built before it are still returned.
     */
    private List<Map<String, Object>> initData() {
        List<Map<String, Object>> contents = new ArrayList<Map<String, Object>>();
        ListCount = 0;
        try {
            GetDrvPost();
            int sz = sysmsgs.size();
            if (null != sysmsgs && sz > 0) {
                WriteXml();
                for (int i = 0; i <= sysmsgs.size() - 1; i++) {
                    Log.i("254-DD read xml ok", "i:" + i + " getID():" + sysmsgs.get(i).getID()+" getTitle()："+sysmsgs.get(i).getPlace());
                    ListCount++;
                    Map<String, Object> map = new HashMap<String, Object>();

                    map.put("PIC", R.drawable.star); // 填充拼车图标
                    String StrPlace = "";
                    String StrFee = sysmsgs.get(i).getFee();
                    // A fee of "0", "" or "-1" adds nothing. Any other value is appended in
                    // parentheses, so a fee of "5" appends "(可额外加5元)".
                    if ("0".equals(StrFee) || "".equals(StrFee)
                            || "-1".equals(StrFee)) {
                        StrFee = "";
                    } else if (!"0".equals(StrFee) && !"".equals(StrFee)) {
                        StrFee = "(可额外加" + StrFee + "元)";
                    }
                    StrPlace = sysmsgs.get(i).getPlace();
                    // A missing place shows a fixed prompt with no fee text. A place over 13
                    // characters keeps the first 13 plus "...", so a 20-character place shows 13
                    // characters, then "...", then the fee text.
                    if ("-1".equals(StrPlace) || "0".equals(StrPlace)
                            || "".equals(StrPlace)) {
                        map.put("Place", "拼车地点:未填-请与乘客再次沟通确认");
                    }
                    else if (StrPlace.length()>13) {
                        map.put("Place", "拼车地点:" + StrPlace.substring(0, 13) + "..." + StrFee); // 填充拼车地点
                    }
                    else {
                        map.put("Place", "拼车地点:" + StrPlace + StrFee); // 填充拼车地点
                    }
                    String NeedTime = "";
                    // ID "0" marks a pushed order: its NeedTime is shown as it is, and a NeedTime
                    // of "0" leaves the time text empty.
                    if("0".equals(sysmsgs.get(i).getID())) {
                        if (!"0".equals(sysmsgs.get(i).getNeedTime()))
                            NeedTime = "时间:" + sysmsgs.get(i).getNeedTime();
                    }
                    else {
                        // For other orders, Tag is read as epoch milliseconds and formatted. This
                        // parse runs whatever NeedTime holds, so a non-numeric Tag throws here and
                        // ends the loop through the outer catch.
                        long time = Long.parseLong(sysmsgs.get(i).getTag());
                        Date date = new Date(time);
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String d = format.format(date);
                        // A NeedTime other than "0" replaces the formatted Tag time. The replace
                        // calls below remove the four listed year prefixes wherever they appear,
                        // so text from any other year keeps its full date.
                        if (!"0".equals(sysmsgs.get(i).getNeedTime())) {
                            d = sysmsgs.get(i).getNeedTime();
                        }
                        if("0".equals(sysmsgs.get(i).getNeedTime())) {
                            NeedTime = "时间:" + d.replace("2018-","").replace("2019-","")
                                    .replace("2020-","").replace("2021-","");
                        }
                        else
                            NeedTime = "时间:" + d.replace("2018-","").replace("2019-","")
                                    .replace("2020-","").replace("2021-","");
                    }
                    map.put("NeedTime", NeedTime);
                    // The destination gets the same 13-character cut as the place, and a missing
                    // value shows the not-filled label.
                    String StrGotoPlace = sysmsgs.get(i).getGotoPlace();
                    if ("-1".equals(StrGotoPlace) || "".equals(StrGotoPlace)
                            || "0".equals(StrGotoPlace)) {
                        StrGotoPlace = "未填写";
                    } else if (StrGotoPlace.length() > 13) {
                        StrGotoPlace = StrGotoPlace.substring(0, 13) + "...";
                    }
                    String StrPCPlace;
                    // A PinChe other than "0", "-1" or "" is taken as a seat count, so "2" becomes
                    // "可拼车(2人)".
                    String StrPinChe = sysmsgs.get(i).getPinChe();
                    if ("0".equals(StrPinChe) || "-1".equals(StrPinChe)
                            || "".equals(StrPinChe)) {
                        StrPCPlace = "不拼车";
                    } else {
                        StrPCPlace = "可拼车(" + StrPinChe + "人)";
                    }
                    StrPCPlace = "目的地:" + StrGotoPlace + "," + StrPCPlace;
                    map.put("GotoPlace", StrPCPlace); // 填充拼车目的地
                    String isOK = sysmsgs.get(i).getisOK();// 是否已接
                    // An isOK of "0" or "" gives the pending label, and "1" gives the accepted
                    // one. Any other value leaves the key out, and SimpleAdapter then binds empty
                    // text for it.
                    if ("0".equals(isOK) || "".equals(isOK)) {
                        map.put("isOK", "待接");

                    }
                    if ("1".equals(isOK))
                        map.put("isOK", "已接");
                    // The Prv* keys keep the unformatted fields so the click handlers can pass the
                    // original values on; PrvPlace holds the full place without the fee text.
                    map.put("ID", sysmsgs.get(i).getID());
                    map.put("PrvPlace", StrPlace); // 填充拼车地点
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
            Toast.makeText(getApplicationContext(), "载入数据出错 :(", Toast.LENGTH_SHORT)
                    .show();
            e.printStackTrace();
        }

        // Returns a new list, and callers assign it to the static contents so the adapter and the
        // delete action share it.
        return contents;

    }


    /**
     * Builds rows like initData but reads them from the cache through GetXml, which also resets
     * MaxID from storage. The handler and btn_clear call it inside the class lock. On top of
     * initData it uses the pinche icon, adds an instant prefix when NeedTime is "0" and a
     * voice-order prefix when it is "2", and labels isOK "2" as complained.
     */
    public List<Map<String, Object>> initDataXML() {
        List<Map<String, Object>> contents = new ArrayList<Map<String, Object>>();
        ListCount = 0;

        try {
            GetXml();
            int sz = sysmsgs.size();
            if (null != sysmsgs && sz >0) {
                for (int i = 0; i <= sysmsgs.size() - 1; i++) {
                    Log.i("254-CActivity read xml ok", "i:" + i + " getID():" + sysmsgs.get(i).getID()+" getTag()："+sysmsgs.get(i).getTag());
                    ListCount++;
                    Map<String, Object> map = new HashMap<String, Object>();

                    map.put("PIC", R.drawable.pinche); // 填充拼车图标
                    String StrPlace = "";
                    String StrFee = sysmsgs.get(i).getFee();
                    if ("0".equals(StrFee) || "".equals(StrFee)
                            || "-1".equals(StrFee)) {
                        StrFee = "";
                    } else if (!"0".equals(StrFee) && !"".equals(StrFee)) {
                        StrFee = "(可额外加" + StrFee + "元)";
                    }
                    StrPlace = sysmsgs.get(i).getPlace();
                    if ("-1".equals(StrPlace) || "0".equals(StrPlace)
                            || "".equals(StrPlace)) {
                        map.put("Place", "拼车地点:未填-请与乘客再次沟通确认");
                    }
                    else if (StrPlace.length()>13) {
                        map.put("Place", "拼车地点:" + StrPlace.substring(0, 13) + "..." + StrFee); // 填充拼车地点
                    }
                    else {
                        map.put("Place", "拼车地点:" + StrPlace + StrFee); // 填充拼车地点
                    }
                    String NeedTime = "";
                    if("0".equals(sysmsgs.get(i).getID())) {
                        if (!"0".equals(sysmsgs.get(i).getNeedTime()))
                            NeedTime = "时间:" + sysmsgs.get(i).getNeedTime();
                    }
                    else {
                        long time = Long.parseLong(sysmsgs.get(i).getTag());
                        Date date = new Date(time);
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String d = format.format(date);
                        if (!"0".equals(sysmsgs.get(i).getNeedTime())) {
                            d = sysmsgs.get(i).getNeedTime();
                        }
                        // A NeedTime of "0" keeps the Tag time, so an instant order shows when it
                        // was created. For "2", d already holds the literal "2", so the voice
                        // label is followed by that value.
                        if("0".equals(sysmsgs.get(i).getNeedTime())) {
                            NeedTime = "即时-时间:" + d.replace("2018-","").replace("2019-","")
                                    .replace("2020-","").replace("2021-","");
                        }
                        else if("2".equals(sysmsgs.get(i).getNeedTime())) {
                            NeedTime = "语音即时单:" + d.replace("2018-","").replace("2019-","")
                                    .replace("2020-","").replace("2021-","");
                        }
                        else
                            NeedTime = "时间:" + d.replace("2018-","").replace("2019-","")
                                    .replace("2020-","").replace("2021-","");
                    }
                    map.put("NeedTime", NeedTime);
                    String StrGotoPlace = sysmsgs.get(i).getGotoPlace();
                    if ("-1".equals(StrGotoPlace) || "".equals(StrGotoPlace)
                            || "0".equals(StrGotoPlace)) {
                        StrGotoPlace = "未填写";
                    } else if (StrGotoPlace.length() > 13) {
                        StrGotoPlace = StrGotoPlace.substring(0, 13) + "...";
                    }
                    String StrPCPlace;
                    String StrPinChe = sysmsgs.get(i).getPinChe();
                    if ("0".equals(StrPinChe) || "-1".equals(StrPinChe)
                            || "".equals(StrPinChe)) {
                        StrPCPlace = "不拼车";
                    } else {
                        StrPCPlace = "拼车(" + StrPinChe + "人)";
                    }
                    StrPCPlace = "目的地:" + StrGotoPlace + "," + StrPCPlace;
                    map.put("GotoPlace", StrPCPlace); // 填充拼车目的地
                    String isOK = sysmsgs.get(i).getisOK();// 是否已接
                    if ("0".equals(isOK) || "".equals(isOK)) {
                        map.put("isOK", "待接");

                    }
                    // "1" sets the accepted label and "2" the complained one. A pending label set
                    // above for "0" or "" is kept, because neither test matches those values.
                    if ("1".equals(isOK))
                        map.put("isOK", "已接");
                    else 	if ("2".equals(isOK))
                        map.put("isOK", "已投诉");
                    map.put("ID", sysmsgs.get(i).getID());
                    map.put("PrvPlace", StrPlace); // 填充拼车地点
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
            Toast.makeText(getApplicationContext(), "载入数据出错 :(", Toast.LENGTH_SHORT)
                    .show();
            e.printStackTrace();
        }

        return contents;

    }


    /**
     * Creates a fresh setColorAdapter over the given list and rebinds both click listeners on
     * every call, which is also how the screen redraws after a delete or clear. The five keys bind
     * in order to the five row views. The listeners read rows back through getItemAtPosition,
     * which returns the same map objects.
     */
    private void drawData(List<Map<String, Object>> contents){
        try {

            adapter = new setColorAdapter(this, contents, R.layout.ddlistitem,
                    new String[]{"PIC", "Place", "NeedTime", "GotoPlace","isOK"},
                    new int[]{R.id.ddlistitem_pic, R.id.ddlistitem_title,
                            R.id.ddlistitem_time, R.id.ddlistitem_from,R.id.ddlistitem_read});

            Log.i("374 contents2.size():" , contents.size() +" adapter:"+adapter.getCount());
            listView.setAdapter(adapter);
            listView.setOnItemLongClickListener(
                    new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> arg0,
                                                       View arg1, final int arg2, long arg3) {

                            // Copied to a final local so the nested dialog listener can still
                            // reach the list after this callback returns.
                            final AdapterView<?> arg0f=arg0;
                            new AlertDialog.Builder(DD_My_Pc.this)
                                    .setTitle("请选择操作")
                                    .setItems(R.array.ddcontent,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    String[] names = getResources()
                                                            .getStringArray(R.array.ddcontent);
                                                    if (which == 0) {

                                                        Map<String, Object> item = (Map<String, Object>) arg0f
                                                                .getItemAtPosition(arg2);
                                                        Intent intent = new Intent();
                                                        // Rows with ID "0" open DD_Push and all others open
                                                        // DD_Pc_Detail; both receive the same extras.
                                                        if("0".equals(item.get("ID").toString())) {
                                                            intent.setClass(DD_My_Pc.this, DD_Push.class);
                                                        }
                                                        else {
                                                            intent.setClass(DD_My_Pc.this, DD_Pc_Detail.class);
                                                        }
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("ID", item.get("ID")
                                                                .toString());
                                                        // TID carries the same value as ID.
                                                        bundle.putString("TID", item.get("ID")
                                                                .toString());
                                                        bundle.putString("Tag", item.get("PrvTag")
                                                                .toString());
                                                        bundle.putString("Mob", item.get("PrvMob")
                                                                .toString());
                                                        bundle.putString("Place", item.get("PrvPlace")
                                                                .toString());
                                                        bundle.putString("GotoPlace",
                                                                item.get("PrvGotoPlace")
                                                                        .toString());
                                                        bundle.putString("NeedTime",
                                                                item.get("PrvNeedTime")
                                                                        .toString());
                                                        bundle.putString("Fee", item.get("PrvFee")
                                                                .toString());
                                                        bundle.putString("iLAT", item.get("PrviLAT")
                                                                .toString());
                                                        bundle.putString("iLNG", item.get("PrviLNG")
                                                                .toString());
                                                        bundle.putString("iLAT2", item.get("PrviLAT2")
                                                                .toString());
                                                        bundle.putString("iLNG2", item.get("PrviLNG2")
                                                                .toString());
                                                        bundle.putString("PinChe", item.get("PrvPinChe")
                                                                .toString());
                                                        // The YuYin value travels under the key fName.
                                                        bundle.putString("fName", item.get("PrvYuYin")
                                                                .toString());
                                                        bundle.putString("isOK", item.get("PrvisOK")
                                                                .toString());
                                                        // isNew is false for every screen opened from this
                                                        // list.
                                                        bundle.putBoolean("isNew", false);
                                                        intent.putExtras(bundle);
                                                        startActivity(intent);
                                                    }
                                                    if (which == 1) {

                                                        Map<String, Object> item = (Map<String, Object>) arg0f
                                                                .getItemAtPosition(arg2);
                                                        String Mob = item.get("PrvMob")
                                                                .toString();
                                                        try {
                                                            // ACTION_CALL dials at once. If starting it throws,
                                                            // for example without the call permission, a short
                                                            // toast asks the driver to use the phone app.
                                                            Intent phoneIntent = new Intent(
                                                                    "android.intent.action.CALL",
                                                                    Uri.parse("tel:" + Mob));
                                                            startActivity(phoneIntent);
                                                        } catch (Throwable t) {
                                                            Toast.makeText(
                                                                    DD_My_Pc.this,
                                                                    "请打开手机的电话程序拨打", 0)
                                                                    .show();
                                                            t.printStackTrace();
                                                        }

                                                    }
                                                    if (which == 2) {

                                                        Map<String, Object> item = (Map<String, Object>) arg0f
                                                                .getItemAtPosition(arg2);
                                                        String Mob = item.get("PrvMob")
                                                                .toString();
                                                        String Place = item.get("PrvPlace")
                                                                .toString();
                                                        try {
                                                            Uri smsToUri = Uri.parse("smsto:"
                                                                    + Mob);
                                                            Intent mIntent = new Intent(
                                                                    Intent.ACTION_SENDTO,
                                                                    smsToUri);
                                                            // The sms_body text names the driver through
                                                            // CARURL.TAXI and repeats the full pickup place from
                                                            // PrvPlace, not the truncated display text.
                                                            mIntent.putExtra(
                                                                    "sms_body",
                                                                    "您好！我是出租车"
                                                                            + CARURL.TAXI
                                                                            + "司机，会准时在"
                                                                            + Place
                                                                            + "接您！"
                                                            );
                                                            startActivity(mIntent);
                                                        } catch (Throwable t) {
                                                            Toast.makeText(
                                                                    DD_My_Pc.this,
                                                                    "请打开短信程序发短信", 0).show();
                                                            t.printStackTrace();
                                                        }

                                                    }
                                                    if (which == 3) {

                                                        Map<String, Object> item = (Map<String, Object>) arg0f
                                                                .getItemAtPosition(arg2);
                                                        Intent intent = new Intent();
                                                        intent.setClass(DD_My_Pc.this,
                                                                Plc_Map.class);
                                                        Bundle bundle = new Bundle();
                                                        // These coordinates are the micro-degree integer
                                                        // strings produced in postRequest; only the pickup
                                                        // pair is passed, with isGPS false.
                                                        bundle.putString("iLAT",
                                                                item.get("PrviLAT").toString()); // 填充iLAT
                                                        bundle.putString("iLNG",
                                                                item.get("PrviLNG").toString()); // 填充iLNG
                                                        bundle.putString("Mob",
                                                                item.get("PrvMob").toString()); // 填充电话号码
                                                        bundle.putString("Addr", item.get("PrvPlace")
                                                                .toString()); // 填充地址
                                                        bundle.putBoolean("isGPS", false);
                                                        intent.putExtras(bundle);
                                                        startActivity(intent);
                                                    }
                                                    if (which == 4) {

                                                        Map<String, Object> item = (Map<String, Object>) arg0f
                                                                .getItemAtPosition(arg2);
                                                        final String id = item.get("ID")
                                                                .toString();

                                                        // The confirmation text says the server keeps its
                                                        // copy; only this list and the local cache change.
                                                        String tit = "是否真的删除该条订单(服务器上仍留存信息)?";
                                                        new AlertDialog.Builder(DD_My_Pc.this)
                                                                .setTitle("删除确认")
                                                                .setMessage(tit)
                                                                .setPositiveButton(
                                                                        "确定",
                                                                        new DialogInterface.OnClickListener() {
                                                                            public void onClick(
                                                                                    DialogInterface dialog,
                                                                                    int whichButton) {
                                                                                Log.i("559 del msg id:",""+id);
                                                                                // A delete still raises MaxID to the deleted ID, so
                                                                                // later requests send at least that value.
                                                                                if (MaxID < Integer.parseInt(id))
                                                                                    MaxID = Integer.parseInt(id);
                                                                                // Removes the row by its tapped position from the
                                                                                // static list the adapter was built on. The sysmsgs
                                                                                // entry at that position is removed, and the server copy
                                                                                // remains.
                                                                                DD_My_Pc.contents.remove(arg2);
                                                                                // Locked so a running refresh cannot refill sysmsgs
                                                                                // while it is edited and rewritten. The loop removes
                                                                                // only index arg2 and only when its ID matches, so
                                                                                // if the rows and sysmsgs have drifted apart,
                                                                                // sysmsgs is left as it was.
                                                                                synchronized (DD_My_Pc.class) {
                                                                                for (int i = 0; i < sysmsgs.size(); i++) {
                                                                                    if (i == arg2 && sysmsgs.get(i).getID().equals(id)){
                                                                                        Log.i("575 FIND id:",id+" Tag:"+sysmsgs.get(i).getTag());
                                                                                        sysmsgs.remove(i);
                                                                                    }
                                                                                }
                                                                                //删除文件里对应信息
                                                                                Log.i("578 sysmsgs.remove(i):","size:"+sysmsgs.size());
                                                                                // WriteXml then replaces the whole cache with the
                                                                                // entries that are left.
                                                                                WriteXml();
                                                                                }

                                                                                //删除界面对应信息
                                                                                ListCount--;
                                                                                // Redraws from the same static contents list that
                                                                                // lost the row above.
                                                                                drawData(DD_My_Pc.contents);

                                                                            }

                                                                        })
                                                                .setNegativeButton("取消", null).show();

                                                    }

                                                }
                                            }).setNegativeButton("取消", new
                                    DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();
                            // Returning true consumes the long press, so the plain item click does
                            // not fire as well.
                            return true;
                        }

                    });

            // A plain tap skips the menu and opens the same screen with the same extras as menu
            // entry 0.
            listView.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {

                            Map<String, Object> item = (Map<String, Object>) parent
                                    .getItemAtPosition(position);
                            Intent intent = new Intent();
                            if("0".equals(item.get("ID").toString())) {
                                intent.setClass(DD_My_Pc.this, DD_Push.class);
                            }
                            else {
                                intent.setClass(DD_My_Pc.this, DD_Pc_Detail.class);
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("ID", item.get("ID").toString());
                            bundle.putString("Tag", item.get("PrvTag").toString());
                            bundle.putString("TID", item.get("ID").toString());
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
            Toast.makeText(getApplicationContext(), "展现数据出错 :(", Toast.LENGTH_SHORT)
                    .show();
            e.printStackTrace();
        }
    }

    /**
     * Returns today's date as the year followed by a two-digit month and day. Calendar months
     * count from 0, hence the +1, and the padding turns month 3 into "03".
     */
    private String GetDate() {
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // 获取当前年份
        int mMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份
        String m = "" + mMonth;// 月
        int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
        String d = "" + mDay;// 日
        if (mMonth < 10) {
            m = "0" + m;
        }
        if (mDay < 10) {
            d = "0" + d;
        }
        String date = mYear + m + d;
        return date;
    }
    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Finishes the activity; the View parameter matches the signature Android needs for a click
     * handler named in layout XML.
     */
    public void locate_back(View v) {

        finish();

    }

    /**
     * After confirmation, wipes the whole "awzpc" store and reloads through initDataXML. That
     * reload finds no entries, empties sysmsgs and reads MaxID back as 0, so the next request
     * sends id 0.
     */
    public void btn_clear(View v) {
        new AlertDialog.Builder(this)
                .setTitle("清空确认\n是否清空所有订单?")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                SharedPreferences sharedata = getSharedPreferences("awzpc", 0);
                                SharedPreferences.Editor editor = sharedata.edit(); // 获取编辑器
                                editor.clear();

                                editor.commit();

                                // Clearing in place also empties the list the current adapter is
                                // showing, before the new list replaces it.
                                if(null != contents) {
                                    contents.clear();
                                }

                                synchronized (DD_My_Pc.class) { contents=initDataXML(); }

                                drawData(contents);
                            }
                        }).setNegativeButton("取消", null).show();

    }

    public void refresh(View v) {
        refreshNews();
    }

    /**
     * Wipes the cache before asking the server, so after a successful reply the list holds only
     * what this response returned. On a failure the handler does not redraw, and the rows already
     * on screen stay. The spinner stays up until the handler dismisses it, whatever the result.
     */
    private void refreshNews() {

        SharedPreferences sharedata = getSharedPreferences("awzpc", 0);
        SharedPreferences.Editor editor = sharedata.edit(); // 获取编辑器
        editor.clear();

        editor.commit();


        // Each refresh creates a new dialog and replaces the static reference, and onDestroy and
        // the handler dismiss only the latest one.
        myDialog = new ProgressDialog(this);
        myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        myDialog.setMessage("刷新订单中,请稍侯...");
        myDialog.show();

        postRequest();
    }
    /**
     * Rebuilds rows directly from the response through initData and draws them. It returns true
     * unless an exception escapes those two calls.
     */
    private boolean GetDataFromNet() {
        boolean flag=false;
        try {
            if(null != contents) {
                contents.clear();
            }
            contents=initData();
            drawData(contents);
            flag=true;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return flag;
    }
    /**
     * Copies every entry of sysmsgsNew whose Tag is not "-1" into the cleared sysmsgs, keeping the
     * response order; both lists then hold the same entry objects. LogOK becomes true even when
     * the response had no usable orders.
     */
    private void GetDrvPost() {
        try {

            if (null != sysmsgs && sysmsgs.size() > 0) {
                sysmsgs.clear();
            }
            if (null != sysmsgsNew && sysmsgsNew.size() > 0) {
                Log.e("812-GetDrvPost-sysmsgsNew.size()", "" + sysmsgsNew.size());
                for(int i=0;i<sysmsgsNew.size();i++) {
                    if(!"-1".equals(sysmsgsNew.get(i).getTag())) {
                        sysmsgs.add(sysmsgsNew.get(i));
                        Log.e("834-sysmsgsNew.get("+i+").getTag()",sysmsgsNew.get(i).getTag());
                    }
                }
                for(int j=0;j<sysmsgs.size();j++)
                    Log.i("836-sysmsgs.get("+j+").getTag()",sysmsgs.get(j).getTag());
            }

            LogOK = true;
            onlyone=2;

        } catch (Exception e) {

            LogOK = false;
            e.printStackTrace();

        }
    }

    /**
     * Posts the form to CARURL.NEWURL plus the list script on a new thread, because Android
     * rejects network calls on the main thread. Results come back through handler: 0 for orders, 2
     * for none and 1 for any failure. The id field carries MaxID, and fuwu is sent as the fixed
     * value given.
     */
    private void postRequest() {
        String url=CARURL.NEWURL+"dingdan_pc_list.php";
        FormBody.Builder params = new FormBody.Builder();
        params.add("mob", CARURL.MOB);
        params.add("uid", CARURL.UID);
        params.add("u", CARURL.UID);
        params.add("id",""+MaxID );
        params.add("type",  "get");
        params.add("fuwu",  "272");

        // A new client is built for each request, with a 10-second connect timeout and a 20-second
        // read timeout. A timeout surfaces as IOException and becomes message 1.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        final Request request = new Request.Builder().url(url).post(params.build()).build();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // prepare gives this thread a Looper so code running here can create a Handler or
                // Toast. Calling quit before loop below makes loop return at once instead of
                // blocking the thread.
                Looper.prepare();
                try {
                    Response response = okHttpClient.newCall(request).execute();
                    // Any non-2xx status closes the response and ends as message 1.
                    if (!response.isSuccessful()){
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
                    String retStr = response.body().string();//拿到服务器返回的消息,存到相应类里面
                    Log.i("OkHttp","retStr:"+retStr);
                    // Parsing, the move into sysmsgs and the cache write all run under the class
                    // lock that the UI-thread code also takes.
                    synchronized (DD_My_Pc.class) {
                    JSONArray jsonArray = new JSONArray(retStr);
                    int iSize = jsonArray.length();
                    if (null != sysmsgsNew && sysmsgsNew.size() > 0)
                        sysmsgsNew.clear();

                    for (int i = 0; i < iSize; i++) {
                        DD drvPost = new DD();
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        drvPost.setResult("Ok");
                        // Every key must be present, because get throws JSONException for a
                        // missing one; toString turns numbers and JSON null into text.
                        drvPost.setTag(jsonObj.get("Tag").toString());
                        drvPost.setID(jsonObj.get("ID").toString());
                        drvPost.setMob(jsonObj.get("Mob").toString());
                        drvPost.setPlace(jsonObj.get("Place").toString());
                        drvPost.setGotoPlace(jsonObj.get("GotoPlace").toString());
                        drvPost.setNeedTime(jsonObj.get("NeedTime").toString());
                        drvPost.setFee(jsonObj.get("Fee").toString());
                        // Coordinates are stored as integer micro-degrees, so a value such as 31.5
                        // becomes 31500000. Parsing as float first keeps only about seven
                        // significant digits, and a non-numeric value ends the request as message
                        // 1.
                        drvPost.setiLAT("" + (int) (Float.parseFloat(jsonObj.get("iLAT").toString()) * 1E6));
                        drvPost.setiLNG("" + (int) (Float.parseFloat(jsonObj.get("iLNG").toString()) * 1E6));
                        drvPost.setiLAT2("" + (int) (Float.parseFloat(jsonObj.get("iLAT2").toString()) * 1E6));
                        drvPost.setiLNG2("" + (int) (Float.parseFloat(jsonObj.get("iLNG2").toString()) * 1E6));
                        drvPost.setPinChe(jsonObj.get("PinChe").toString());
                        drvPost.setYuYin(jsonObj.get("YuYin").toString());
                        drvPost.setisOK(jsonObj.get("isOK").toString());

                        sysmsgsNew.add(drvPost);
                        Log.e(drvPost.getPlace()+" YuYin:"+drvPost.getYuYin(), drvPost.getiLAT());
                    }
                    // LoginT runs even for an empty or placeholder-only response, so the cache is
                    // rewritten to hold no orders.
                    LoginT();
                    if (null != sysmsgsNew && sysmsgsNew.size() > 0) {
                        // A lone entry tagged "-1" is handled like an empty array and sends
                        // message 2; any other non-empty response sends message 0.
                        if(sysmsgsNew.size()==1 && "-1".equals(sysmsgsNew.get(0).getTag()) ) {
                            handler.sendEmptyMessage(2);
                        }
                        else {
                            handler.sendEmptyMessage(0);
                        }
                    }
                    else {
                        handler.sendEmptyMessage(2);
                    }
                    }

                } catch (IOException e) {
                    handler.sendEmptyMessage(1);
                    e.printStackTrace();
                } catch (JSONException e) {
                    handler.sendEmptyMessage(1);
                    e.printStackTrace();
                }
                catch (Exception e) {
                    handler.sendEmptyMessage(1);
                    e.printStackTrace();
                }
                // The thread ends after this, whichever message was sent.
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    /**
     * Created on the thread that constructs the activity, the main thread, so handleMessage can
     * touch views. Every message first dismisses the spinner.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                if(null != myDialog) myDialog.dismiss();
                if(msg.what==0){
                    if (LogOK) {
                        if (null != contents) {
                            contents.clear();
                        }
                        // Reloads from the cache, not from sysmsgs, so the screen shows exactly
                        // what WriteXml stored. The lock keeps a later worker out while GetXml
                        // refills sysmsgs.
                        synchronized (DD_My_Pc.class) { contents = initDataXML(); }
                        Log.i("129-contents.size", "" + contents.size());
                        drawData(contents);
                        Toast.makeText(getApplicationContext(), "订单刷新成功", Toast.LENGTH_SHORT)
                                .show();
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "暂时没有订单,请抓紧开始抢单!", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                else if(msg.what==2){
                    // Message 2 only shows a toast and leaves the current rows on screen.
                    Toast.makeText(getApplicationContext(), "暂时没有订单,请抓紧开始抢单!", Toast.LENGTH_SHORT)
                            .show();
                }
                else {
                    // Message 1, and any other value, shows an error dialog and leaves the list as
                    // it was.
                    new AlertDialog.Builder(DD_My_Pc.this)
                            .setIcon(getResources().getDrawable(R.drawable.login_error_icon))
                            .setTitle("订单获取失败")
                            .setMessage("订单未被刷新，可能是网络未连接或者没有新的订单，请稍后再试！")
                            .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                }
                Log.i("133-", "Handler_drawData_End");
            }

            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * SimpleAdapter that also colours each row's status view: red for pending, orange for
     * complained and blue for accepted.
     */
    private class setColorAdapter extends SimpleAdapter {
        List<? extends Map<String, ?>> mdata;

        public setColorAdapter(Context context,
                               List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {

            super(context, data, resource, from, to);  // 将参数列表（data）赋值给基类对象
            mdata = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view is inflated only when none is recycled. SimpleAdapter.getView then reuses
            // this view and binds the five keys to it.
            if (convertView == null) {
                convertView = LinearLayout.inflate(getBaseContext(), R.layout.ddlistitem, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.ddlistitem_read);
            // Reads from the static contents, not mdata; the two are the same list as long as
            // drawData was given contents. A missing isOK becomes "null" here, matches no branch,
            // and the recycled view keeps its earlier colour.
            String ss = String.valueOf(contents.get(position).get("isOK"));
            if (ss.equals("待接")) {
                textView.setTextColor(Color.rgb(255, 0, 0));
            }
            else if (ss.equals("已投诉")) {
                textView.setTextColor(Color.rgb(255, 165, 0));
            }
            else if (ss.equals("已接")) {
                textView.setTextColor(Color.rgb(0, 0, 255));
            }
            // The colour is set before binding, and binding only sets the text, so the colour is
            // kept.
            View v = super.getView(position, convertView, parent);
            return v;
        }
    }
}
