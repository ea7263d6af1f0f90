/*
 * Shows the driver's order list, fetched from the server each time the screen resumes and cached
 * in the preferences file awzsd. refreshNews shows a spinner, and postRequest fetches a JSON array
 * on a worker thread. The UI thread then puts the result into sysmsgsNew, GetDrvPost copies the
 * entries whose Tag is not "-1" into sysmsgs, and WriteXml stores them. The handler then gets a
 * status code and, on success, rebuilds the rows from the stored copy with initDataXML and binds
 * them with drawData. All list and status fields are static, so every instance of the screen
 * shares them and they outlive a recreated activity in the same process.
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

public class DD_My_Sd extends Activity {
	private static ListView listView;
	private static setColorAdapter adapter;
	private static Bundle bundle;
	/**
	 * Orders behind the current list. GetDrvPost fills it from the server result and GetXml fills
	 * it from the store, and WriteXml writes it back.
	 */
	private static List<DD_Sd> sysmsgs = null;
	/**
	 * Latest server result as parsed by postRequest, including any entries with Tag "-1" that
	 * GetDrvPost later drops.
	 */
	private static List<DD_Sd> sysmsgsNew = null;
	/**
	 * Row maps bound to listView. setColorAdapter and the delete action index this list by list
	 * position, so it must stay in the same order as the shown rows.
	 */
	private static List<Map<String, Object>> contents;
	private static int onlyone = 1;
	/**
	 * Number of rows built by the last initData or initDataXML call; the delete action lowers it
	 * by one.
	 */
	private static int ListCount = 0;
    /**
     * Spinner shown by refreshNews. The handler dismisses it when any status message arrives, and
     * onDestroy dismisses it if it is still showing.
     */
    private static ProgressDialog myDialog = null;
	private static String ACT;
	/**
	 * Set by GetDrvPost. The handler redraws on code 0 only while this is true.
	 */
	private static boolean LogOK = false;
	/**
	 * Largest order ID seen, sent to the server as the id form field and persisted under MaxID.
	 * Each update keeps the larger of the current value and an order ID; onCreate resets it to 0
	 * and GetXml reloads it from the store.
	 */
	private static Integer MaxID;
	private static boolean isFirst = true;

	/**
	 * The field is initialised while the activity is constructed on the UI thread, so the handler
	 * is bound to that looper and handleMessage may touch views. Codes: 0 means orders were
	 * fetched and stored, 2 means no orders, and any other code (postRequest sends 1) means
	 * failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every status ends the spinner started by refreshNews, whatever the outcome.
			try {
				if (myDialog != null)
					myDialog.dismiss();
				if (msg.what == 0) {
					if (LogOK) {
						if (contents != null)
							contents.clear();
						// The rows are rebuilt from the preference store, not from sysmsgs. This
						// relies on LoginT having run WriteXml just before code 0 was sent.
						contents = initDataXML();
						Log.i("129-contents.size", contents.size() + "");		
						drawData(contents);		
						Toast.makeText(getApplicationContext(),	"订单刷新成功", Toast.LENGTH_SHORT).show();
					}
				} else if (msg.what == 2) {
					Toast.makeText(getApplicationContext(),	"暂时没有订单,请抓紧开始抢单!", Toast.LENGTH_SHORT).show();
				} else {
					// Reached for code 1, which postRequest sends on an HTTP, JSON or processing
					// error.
					new AlertDialog.Builder(DD_My_Sd.this)
							.setIcon(getResources().getDrawable(R.drawable.login_error_icon))
							.setTitle("订单获取失败")
							.setMessage("订单未被刷新，可能是网络未连接或者没有新的订单，请稍后再试！")
							.setNeutralButton("确定", new DialogInterface.OnClickListener() {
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


	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Must come before setContentView, because window features cannot be requested once
			// content has been added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dd_my_sd); // 加载主页面布局		
			listView = (ListView) findViewById(R.id.plc_list);
			sysmsgs = new ArrayList<DD_Sd>();
			sysmsgsNew = new ArrayList<DD_Sd>();
			ListCount = 0;
			// MaxID is reset here and only reloaded from the store by GetXml, which runs after the
			// first fetch. So the request made from the first onResume sends id 0.
			MaxID = 0;
			contents = new ArrayList<Map<String, Object>>();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "界面异常，请截图反馈", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Copies the fresh server orders into sysmsgs and then persists them. WriteXml must follow
	 * GetDrvPost so that the store reflects the new list before the handler rereads it.
	 */
	private void LoginT() {
		GetDrvPost();
		WriteXml();
	}

	@Override
	public void onResume() {
	    // Every return to this screen starts a new fetch and a new spinner.
	    refreshNews();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
	    if(myDialog!=null && myDialog.isShowing()){
	        myDialog.dismiss();
        }
		super.onDestroy();
	}


	/**
	 * Rebuilds sysmsgs from the awzsd store. DDCOUNT gives the slots 0 to DDCOUNT-1, DD<slot>
	 * holds the order ID, and every other field is read under the slot number. Missing fields come
	 * back as "-1", except YuYin and isOK, which default to "0". With DDCOUNT absent, as after
	 * btn_clear, the list ends up empty and MaxID becomes 0.
	 */
	public void GetXml() {
		sysmsgs.clear();
		SharedPreferences sharedata = getSharedPreferences("awzsd", 0);
		int iMsg = sharedata.getInt("DDCOUNT", 0);
		MaxID = sharedata.getInt("MaxID", 0);
		for (int i = 0; i < iMsg; i++) {
			DD_Sd his = new DD_Sd();
			String id = sharedata.getString("DD" + i, "0");
            // An ID that is not a number throws NumberFormatException out of this method. A
            // missing slot parses as 0 here, while setID below receives "-1".
            Integer iid=Integer.parseInt(id);
            if(MaxID<iid)MaxID=iid;
			his.setID(sharedata.getString("DD"+i, "-1"));
			id = "" + i; // fields are kept under the slot: pushed orders all carry ID 0
			his.setTag( sharedata.getString("DD"+id+"Tag", "-1"));
			his.setMob( sharedata.getString("DD"+id+"Mob", "-1"));
			his.setMob2(sharedata.getString("DD"+id+"Mob2", "-1"));
			his.setPlace( sharedata.getString("DD"+id+"Place", "-1"));
			his.setGotoPlace(sharedata.getString("DD"+id+"GotoPlace", "-1"));
			his.setNeedTime( sharedata.getString("DD"+id+"NeedTime", "-1"));
			his.setFee( sharedata.getString("DD"+id+"Fee", "-1"));
			his.setiLAT(sharedata.getString("DD"+id+"iLAT", "-1"));
			his.setiLNG( sharedata.getString("DD"+id+"iLNG", "-1"));
			his.setiLAT2(sharedata.getString("DD"+id+"iLAT2", "-1"));
			his.setiLNG2(sharedata.getString("DD"+id+"iLNG2", "-1"));
			his.setTyp(sharedata.getString("DD"+id+"PinChe", "-1"));
			his.setYuYin(sharedata.getString("DD"+id+"YuYin", "0"));
			his.setisOK(sharedata.getString("DD"+id+"isOK", "0"));
			sysmsgs.add(his);
		}
		Log.i("270-CActivity","DD.size():"+sysmsgs.size());
        Log.i("271-CActivity","MaxID:"+MaxID);
	}

	/**
	 * Replaces the whole awzsd store with sysmsgs. clear() drops every old key first, so slots
	 * left over from a longer list do not survive. Entries with Tag "-1" are skipped, and DDCOUNT
	 * counts only the stored ones. MaxID is written even when sysmsgs is empty, so it survives the
	 * clear while the order slots do not.
	 */
	public void WriteXml() {
		SharedPreferences.Editor sharedata = getSharedPreferences("awzsd", 0).edit();
		sharedata.clear();
		if( sysmsgs!=null && sysmsgs.size()>0) {
            int cnt=sysmsgs.size();
			for (int i = 0; i < sysmsgs.size(); i++) {
                int j=i;
				Log.i("sysmsgs.get("+i+").getTag()",sysmsgs.get(i).getTag());
			    if(!"-1".equals(sysmsgs.get(i).getTag())) {
                    String id=sysmsgs.get(i).getID();
                    // The parse happens before any field of this entry is written. A non-numeric
                    // ID throws out of WriteXml, and the edits, including the clear, are never
                    // committed.
                    int iid = Integer.parseInt(id);
                    if(MaxID<iid)MaxID=iid;
                    // Once an entry has been skipped, cnt is below the list size and later entries
                    // are written one slot lower. Example: tags [A, -1, C] store A in slot 0, skip
                    // the second entry (cnt becomes 2), and store C at i 2 in slot 1, so DDCOUNT 2
                    // covers slots 0 and 1.
                    if(cnt<sysmsgs.size() ) {
                        j=i-1;
                        if(j<0) j=0;
                    }
                    // DD<index> holds the order ID. All other fields are keyed by that index, as in
                    // DD<index>Place.
                    sharedata.putString("DD"+j, sysmsgs.get(i).getID());
                    id = "" + j; // fields are kept under the slot: pushed orders all carry ID 0
                    sharedata.putString("DD"+id+"Tag", sysmsgs.get(i).getTag());
                    sharedata.putString("DD"+id+"Mob", sysmsgs.get(i).getMob());
                    sharedata.putString("DD"+id+"Mob2", sysmsgs.get(i).getMob2());
                    sharedata.putString("DD"+id+"Place", sysmsgs.get(i).getPlace());
                    sharedata.putString("DD"+id+"GotoPlace", sysmsgs.get(i).getGotoPlace());
                    sharedata.putString("DD"+id+"NeedTime", sysmsgs.get(i).getNeedTime());
                    sharedata.putString("DD"+id+"Fee", sysmsgs.get(i).getFee());
                    sharedata.putString("DD"+id+"iLAT", sysmsgs.get(i).getiLAT());
                    sharedata.putString("DD"+id+"iLNG", sysmsgs.get(i).getiLNG());
                    sharedata.putString("DD"+id+"iLAT2", sysmsgs.get(i).getiLAT2());
                    sharedata.putString("DD"+id+"iLNG2", sysmsgs.get(i).getiLNG2());
                    sharedata.putString("DD"+id+"PinChe", sysmsgs.get(i).getTyp());
                    sharedata.putString("DD"+id+"YuYin", sysmsgs.get(i).getYuYin());
                    sharedata.putString("DD"+id+"isOK", sysmsgs.get(i).getisOK());
                }
			    else cnt--;
			}
			// Written only for a non-empty list; otherwise GetXml reads the default 0.
			sharedata.putInt("DDCOUNT", cnt);
			Log.i("306-WriteXml-DD","MaxID:"+MaxID+" DDCOUNT:"+cnt);
		}
        sharedata.putInt("MaxID",MaxID);
        // commit() applies the edits before returning, so a GetXml that runs right after sees the
        // new data.
        sharedata.commit();
	}

	/**
	 * Builds rows straight from the server result: GetDrvPost fills sysmsgs from sysmsgsNew, and
	 * WriteXml stores it before the maps are made. Each map holds display strings for the five
	 * bound columns plus Prv* copies of the raw fields, which the click handlers pass on. Any
	 * exception shows a toast and returns the rows built so far.
	 */
	public List<Map<String, Object>> initData() {
		List<Map<String, Object>> contents = new ArrayList<Map<String, Object>>();
		ListCount = 0;
		try {
            GetDrvPost();
			int sz = 0;
			sz = sysmsgs.size();
			if (sysmsgs != null && sz > 0) {
                WriteXml();
             	for (int i = 0; i <= sysmsgs.size() - 1; i++) {
             		Log.i("254-DD read xml ok","i:"+i+" getID():"+sysmsgs.get(i).getID()+" getTitle()："+sysmsgs.get(i).getPlace());
					ListCount++;
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("PIC", R.drawable.star); // 图像资源的ID
					String StrFee = sysmsgs.get(i).getFee();
					// A fee of "0", "" or "-1" means none and adds no suffix. Any other value
					// becomes a bracketed extra-fee note appended to the pickup text.
					if ("0".equals(StrFee) || "".equals(StrFee) || "-1".equals(StrFee)) {
						StrFee = "";
					} else {
						StrFee = "(可额外加"+StrFee+"元)";
					}
					String StrPlace = sysmsgs.get(i).getPlace();
					if ("-1".equals(StrPlace)  || "0".equals(StrPlace)  || "".equals(StrPlace) ) {
						map.put("Place", "乘车地点:未填-请与乘客再次沟通确认");
					} else if (StrPlace.length() > 13) {
						map.put("Place","乘车地点:" + StrPlace.substring(0, 13) + "..." + StrFee);
					} else
						map.put("Place", "乘车地点:" + StrPlace + StrFee);

					String nedt = "";
					// ID "0" marks a push order. Its NeedTime is shown if it is set, and its Tag
					// is not parsed.
					if ("0".equals(sysmsgs.get(i).getID())) {
						if (!"0".equals(sysmsgs.get(i).getNeedTime()))
							nedt = "(推送订单)预约时间:" + sysmsgs.get(i).getNeedTime();
						else
							nedt = "(推送订单)";
					} else {
						// Tag is read as epoch milliseconds. A non-numeric Tag throws here, and
						// the catch below returns only the rows built before it.
						long time = Long.parseLong(sysmsgs.get(i).getTag());
						Date date = new Date(time);
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String str=format.format(date);
                        // A NeedTime other than "0" replaces the formatted Tag time. Any of the
                        // listed year prefixes is then removed from the shown text.
                        if (!"0".equals(sysmsgs.get(i).getNeedTime()))
                            str=sysmsgs.get(i).getNeedTime();
						if ("0".equals(sysmsgs.get(i).getNeedTime()))
							nedt = "即时-时间:"+str.replace("2018-","").replace("2019-","").replace("2020-","").replace("2021-","");
						else
							nedt = "预约-时间:"+str.replace("2018-","").replace("2019-","").replace("2020-","").replace("2021-","");
					}
					map.put("NeedTime", sysmsgs.get(i).getTyp()+" "+nedt);

					String StrGotoPlace = sysmsgs.get(i).getGotoPlace();
					if ("-1".equals(StrGotoPlace)  || "".equals(StrGotoPlace) || "0".equals(StrGotoPlace) ) {
						StrGotoPlace = "未填写";
						}
					 else if (StrGotoPlace.length() > 13) {
						StrGotoPlace = StrGotoPlace.substring(0, 13) + "...";
					}
					String StrTyp="";
					StrTyp=sysmsgs.get(i).getTyp();
					String StrPCPlace = "目的地:"+StrGotoPlace+","+StrTyp;
					map.put("GotoPlace", StrPCPlace);
					String isOK=sysmsgs.get(i).getisOK();
					// Only "0", "" and "1" produce a status here; any other value leaves the isOK
					// key out of the map.
					if("0".equals(isOK)||"".equals(isOK)) map.put("isOK", "待接");
					if("1".equals(isOK)) map.put("isOK", "已接");


					//追加隐藏字段
					map.put("ID", sysmsgs.get(i).getID());
					map.put("PrvPlace",StrPlace);
					map.put("PrvTag",sysmsgs.get(i).getTag());

					map.put("PrvMob",sysmsgs.get(i).getMob());
					map.put("PrvMob2",sysmsgs.get(i).getMob2());
					map.put("PrvGotoPlace",sysmsgs.get(i).getGotoPlace());
					map.put("PrvNeedTime",sysmsgs.get(i).getNeedTime());
					map.put("PrvFee",sysmsgs.get(i).getFee());
					map.put("PrviLAT",sysmsgs.get(i).getiLAT());
					map.put("PrviLNG",sysmsgs.get(i).getiLNG());
					map.put("PrviLAT2",sysmsgs.get(i).getiLAT2());
					map.put("PrviLNG2",sysmsgs.get(i).getiLNG2());
					map.put("Typ",sysmsgs.get(i).getTyp());
					map.put("PrvYuYin",sysmsgs.get(i).getYuYin());
					map.put("PrvisOK",sysmsgs.get(i).getisOK());
					contents.add(map);
				}

			} else {

				// Shown when the server result held no entries that GetDrvPost kept.
				Toast.makeText(getApplicationContext(), "暂时没有订单,请抓紧开始抢单!", Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			Log.i("292-exception-onCreate:", "onCreate");
			Toast.makeText(getApplicationContext(),"载入数据出错 :(", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		return contents;
	}

	/**
	 * Same row building as initData, except that the orders come from the awzsd store via GetXml
	 * and nothing is fetched or written. It also picks the icon by NeedTime, gives NeedTime "2" a
	 * voice-order label, and maps isOK "2" to the complaint status. An empty store gives an empty
	 * list and no toast.
	 */
	public List<Map<String, Object>> initDataXML() {
		List<Map<String, Object>> contents = new ArrayList<Map<String, Object>>();
		ListCount = 0;
		try {
			GetXml();
			int sz = 0;
			sz = sysmsgs.size();
			if (sysmsgs != null && sz > 0) {
				for (int i = 0; i <= sysmsgs.size() - 1; i++) {
					Log.i("254-CActivity read xml ok","i:"+i+" getID():"+sysmsgs.get(i).getID()+" getTag()："+sysmsgs.get(i).getTag());
					ListCount++;
					Map<String, Object> map = new HashMap<String, Object>();
					// A NeedTime equal to the literal 拼车 selects the pinche icon; any other value
					// gets huoyun.
					if("拼车".equals(sysmsgs.get(i).getNeedTime())) map.put("PIC", R.drawable.pinche); // 图像资源的ID
					else map.put("PIC", R.drawable.huoyun);
					String StrFee = sysmsgs.get(i).getFee();
					if ("0".equals(StrFee) || "".equals(StrFee) || "-1".equals(StrFee)) {
						StrFee = "";
					} else {
						StrFee = "(可额外加"+StrFee+"元)";
					}
					String StrPlace = sysmsgs.get(i).getPlace();
					if ("-1".equals(StrPlace)  || "0".equals(StrPlace) || "".equals(StrPlace) ) {
						map.put("Place", "乘车地点:未填-请与乘客再次沟通确认");
					} else if (StrPlace.length() > 13) {
						map.put("Place","乘车地点:" + StrPlace.substring(0, 13) + "..." + StrFee);
					} else
						map.put("Place", "乘车地点:" + StrPlace + StrFee);

					String nedt = "";
					if ("0".equals(sysmsgs.get(i).getID())) {
						if (!"0".equals(sysmsgs.get(i).getNeedTime()))
							nedt = "(推送订单)预约时间:" + sysmsgs.get(i).getNeedTime();
						else
							nedt = "(推送订单)";
					} else {
						long time = Long.parseLong(sysmsgs.get(i).getTag());
						Date date = new Date(time);
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String str=format.format(date);
						if (!"0".equals(sysmsgs.get(i).getNeedTime()))
							str=sysmsgs.get(i).getNeedTime();
						// NeedTime "0" gives an instant label with the formatted Tag time. "2"
						// gives a voice-order label, and any other value gives a plain time label.
						if ("0".equals(sysmsgs.get(i).getNeedTime()))
							nedt = "即时-时间:"+str.replace("2018-","").replace("2019-","").replace("2020-","").replace("2021-","");
						else if("2".equals(sysmsgs.get(i).getNeedTime()))
							nedt ="语音即时单:"+str.replace("2018-","").replace("2019-","").replace("2020-","").replace("2021-","");
						else
							nedt = "时间:"+str.replace("2018-","").replace("2019-","").replace("2020-","").replace("2021-","");
					}
					map.put("NeedTime", sysmsgs.get(i).getTyp()+" "+nedt);

					String StrGotoPlace = sysmsgs.get(i).getGotoPlace();
					if ("-1".equals(StrGotoPlace)  || "".equals(StrGotoPlace) || "0".equals(StrGotoPlace) ) {
						StrGotoPlace = "未填写";
						}
					else if (StrGotoPlace.length() > 13) {
						StrGotoPlace = StrGotoPlace.substring(0, 13) + "...";
					}
					StrGotoPlace = "目的地:"+StrGotoPlace;
					map.put("GotoPlace", StrGotoPlace);
					String isOK=sysmsgs.get(i).getisOK();
					if("0".equals(isOK)||"".equals(isOK)) map.put("isOK", "待接");
					if("1".equals(isOK)) map.put("isOK", "已接");
					// isOK "2" adds the complaint status, which setColorAdapter colours orange.
					if("2".equals(isOK)) map.put("isOK", "已投诉");


					//追加隐藏字段
					map.put("ID", sysmsgs.get(i).getID());
					map.put("PrvPlace",StrPlace);
					map.put("PrvTag",sysmsgs.get(i).getTag());

					map.put("PrvMob",sysmsgs.get(i).getMob());
					map.put("PrvMob2",sysmsgs.get(i).getMob2());
					map.put("PrvGotoPlace",sysmsgs.get(i).getGotoPlace());
					map.put("PrvNeedTime",sysmsgs.get(i).getNeedTime());
					map.put("PrvFee",sysmsgs.get(i).getFee());
					map.put("PrviLAT",sysmsgs.get(i).getiLAT());
					map.put("PrviLNG",sysmsgs.get(i).getiLNG());
					map.put("PrviLAT2",sysmsgs.get(i).getiLAT2());
					map.put("PrviLNG2",sysmsgs.get(i).getiLNG2());
					map.put("Typ",sysmsgs.get(i).getTyp());
					map.put("PrvYuYin",sysmsgs.get(i).getYuYin());
					map.put("PrvisOK",sysmsgs.get(i).getisOK());
					contents.add(map);
				}

			}

		} catch (Exception e) {
			Log.i("354-exception-onCreate:", "onCreate");
			Toast.makeText(getApplicationContext(),"载入数据出错 :(", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		return contents;
	}

	/**
	 * Binds contents to listView through setColorAdapter, mapping PIC, Place, NeedTime, GotoPlace
	 * and isOK to the five row views. Each call installs fresh click and long-click listeners.
	 * Both listeners read the tapped row's map back from the adapter, so the Prv* keys set by
	 * initData or initDataXML must be present. A missing key makes toString() throw
	 * NullPointerException.
	 */
	public void drawData(final List<Map<String, Object>> contents) {
		try {
			adapter = new setColorAdapter(this, contents,
					R.layout.ddlistitem, // List项的布局文件ID
					new String[] { "PIC", "Place", "NeedTime", "GotoPlace","isOK"}, // 映射中要用到的一些元素,Map键
					// 映射中的元素
					new int[] { R.id.ddlistitem_pic, R.id.ddlistitem_title, R.id.ddlistitem_time, R.id.ddlistitem_from,R.id.ddlistitem_read });
			Log.i("374 contents2.size():",""+contents.size()+" adapter:"+adapter.getCount());
			listView.setAdapter(adapter);

			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(final AdapterView<?> parent,final View view,final int position,final long rowId) {
					// The code handles which values 0 to 4 as details, call, SMS, map and delete,
					// in the order of R.array.ddcontent.
					new AlertDialog.Builder(DD_My_Sd.this)
							.setTitle("请选择操作")
							.setItems(R.array.ddcontent,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
									getResources().getStringArray(R.array.ddcontent);
									if (which == 0) // 查看订单详情
									{
										@SuppressWarnings("unchecked")
										Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);  //转型为Map类型后获取你想要的数据
										Intent intent = new Intent();
										// ID "0" is a push order and opens DD_Push; any other ID
										// opens DD_Sd_Detail with the same extras.
										if ("0".equals(item.get("ID").toString())) //编辑或者实时推送
										{
											intent.setClass(DD_My_Sd.this, DD_Push.class);
										} else {
											intent.setClass(DD_My_Sd.this, DD_Sd_Detail.class);
										}
										Bundle bundle = new Bundle();
										bundle.putString("ID", item.get("ID").toString());
										bundle.putString("TID", item.get("ID").toString());
										bundle.putString("Tag", item.get("PrvTag").toString());
										bundle.putString("Mob", item.get("PrvMob").toString());
										bundle.putString("Mob2", item.get("PrvMob2").toString());
										bundle.putString("Place", item.get("PrvPlace").toString());
										bundle.putString("GotoPlace", item.get("PrvGotoPlace").toString());
										bundle.putString("NeedTime", item.get("PrvNeedTime").toString());
										bundle.putString("Fee", item.get("PrvFee").toString());
										bundle.putString("iLAT", item.get("PrviLAT").toString());
										bundle.putString("iLNG",	item.get("PrviLNG").toString());
										bundle.putString("iLAT2", item.get("PrviLAT2").toString());
										bundle.putString("iLNG2", item.get("PrviLNG2").toString());
										bundle.putString("PinChe", item.get("Typ").toString());
										// YuYin is passed under the extra name fName, and Typ
										// under PinChe.
										bundle.putString("fName", item.get("PrvYuYin").toString());
										bundle.putString("isOK", item.get("PrvisOK").toString());
										bundle.putBoolean("isNew", false);
										intent.putExtras(bundle);
										startActivity(intent);
									}

									if (which == 1) // 呼叫乘客
									{
										@SuppressWarnings("unchecked")
										Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);  //转型为Map类型后获取你想要的数据
										String Mob=item.get("PrvMob").toString();
										// ACTION_CALL dials at once. Throwable is caught, so any
										// failure to start the call, such as a missing call
										// permission, falls back to a toast.
										try {
											//调用系统自带电话功能
											Intent phoneIntent = new Intent(
													"android.intent.action.CALL", Uri.parse("tel:" + Mob));
											startActivity(phoneIntent);
										} catch (Throwable e) {
											Toast.makeText(DD_My_Sd.this,"请打开手机的电话程序拨打",Toast.LENGTH_SHORT).show();
											e.printStackTrace();
										}
									}


									if (which == 2) // 发送短信
									{
										@SuppressWarnings("unchecked")
										Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);  //转型为Map类型后获取你想要的数据
										String Mob=item.get("PrvMob").toString();
										String Place=item.get("PrvPlace").toString();
										try {
											Uri smsToUri = Uri.parse("smsto:"+Mob);
											Intent mIntent = new Intent( android.content.Intent.ACTION_SENDTO, smsToUri);
											// The SMS text uses CARURL.TAXI and the full pickup
											// address, not the shortened display text.
											mIntent.putExtra("sms_body", "您好！我是出租车"+CARURL.TAXI+"司机，会准时在"+Place+"接您！");
											startActivity(mIntent);
										} catch (Throwable e) {
											Toast.makeText(DD_My_Sd.this,"请打开短信程序发短信",Toast.LENGTH_SHORT).show();
											e.printStackTrace();
										}
									}

									if (which == 3) // 调用地图
									{
										@SuppressWarnings("unchecked")
										Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);  //转型为Map类型后获取你想要的数据
										Intent intent = new Intent();
										// The map screen gets only the pickup point, as the scaled
										// integer strings made by postRequest, with isGPS false.
										intent.setClass(DD_My_Sd.this,Plc_Map.class);
										Bundle bundle = new Bundle();
										bundle.putString("iLAT", item.get("PrviLAT").toString());
										bundle.putString("iLNG", item.get("PrviLNG").toString());
										bundle.putString("Mob",item.get("PrvMob").toString());
										bundle.putString("Addr", item.get("PrvPlace").toString());
										bundle.putBoolean("isGPS", false);
										intent.putExtras(bundle);
										startActivity(intent);
									}
									if (which == 4) // 删除
									{
										@SuppressWarnings("unchecked")
										Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);  //转型为Map类型后获取你想要的数据
										final String id = item.get("ID").toString();
										String tit = "";
										tit = "是否真的删除该条订单(服务器上仍留存信息)?";
										new AlertDialog.Builder(DD_My_Sd.this)
												.setTitle("删除确认") // 设置对话框标题
												.setMessage(tit) // 设置显示的内容
												.setPositiveButton("确定", new DialogInterface.OnClickListener() {
															@Override
															public void onClick(final DialogInterface dialog,final int which) { // 确定按钮的响应事件
																Log.i("559 del msg id:",id+"");
                                                                // The deleted ID still counts toward MaxID, so later
                                                                // requests send an id at least this large.
                                                                if(MaxID<Integer.parseInt(id))
                                                                    MaxID=Integer.parseInt(id);
																// The row leaves contents by list position, while
																// sysmsgs loses every order with this ID. Push
																// orders all share ID 0, so deleting one removes all
																// of them from sysmsgs and the store, while only the
																// pressed row leaves the list.
																DD_My_Sd.contents.remove(position);
																for (int i = 0; i < sysmsgs.size(); i++) {
																	if(sysmsgs.get(i).getID().equals(id)) {
                                                                        Log.i("575 FIND id:", id+" Tag:"+ sysmsgs.get(i).getTag());
																		sysmsgs.remove(i);
																		// Step back after a removal so that the element
																		// which slid into index i is checked too.
																		i--;
																	}
																}
                                                                Log.i("578 sysmsgs.remove(i):", "size:"+ sysmsgs.size());
                                                                // Persisting before the redraw keeps the store in
                                                                // step with sysmsgs, so the next initDataXML does
                                                                // not bring the order back.
                                                                DD_My_Sd.this.WriteXml();
																ListCount--;
																// Redraws from the same static list, so the
																// positions setColorAdapter reads still match.
																drawData(DD_My_Sd.contents);
															}
														}).setNegativeButton("取消", null).show();
									}
							}
						}).setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
										} }).show();
								return true;
				}
			});
    /*单击显示订单详情设置*/
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					@SuppressWarnings("unchecked")
					Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(pos);  //转型为Map类型后获取你想要的数据
					Intent intent = new Intent();
					// Same routing and extras as the long-press details action.
					if ("0".equals(item.get("ID").toString())) {
						intent.setClass(DD_My_Sd.this, DD_Push.class);
					}
					else{
						intent.setClass(DD_My_Sd.this, DD_Sd_Detail.class);
					}
					Bundle bundle = new Bundle();
					bundle.putString("ID", item.get("ID").toString());
					bundle.putString("TID", item.get("ID").toString());
					bundle.putString("Tag", item.get("PrvTag").toString());
					bundle.putString("Mob", item.get("PrvMob").toString());
					bundle.putString("Mob2", item.get("PrvMob2").toString());
					bundle.putString("Place", item.get("PrvPlace").toString());
					bundle.putString("GotoPlace", item.get("PrvGotoPlace").toString());
					bundle.putString("NeedTime", item.get("PrvNeedTime").toString());
					bundle.putString("Fee", item.get("PrvFee").toString());
					bundle.putString("iLAT", item.get("PrviLAT").toString());
					bundle.putString("iLNG", item.get("PrviLNG").toString());
					bundle.putString("iLAT2", item.get("PrviLAT2").toString());
					bundle.putString("iLNG2", item.get("PrviLNG2").toString());
					bundle.putString("PinChe", item.get("Typ").toString());
					bundle.putString("fName",item.get("PrvYuYin").toString());
					bundle.putString("isOK", item.get("PrvisOK").toString());
					bundle.putBoolean("isNew", false);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			

		} catch (Exception e) {
			Log.i("592-exception-onCreate:", "onCreate展现数据出错 :(");
			Toast.makeText(getApplicationContext(),"展现数据出错 :(", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

    //得到当前日期
	public String GetDate() {
		// Returns yyyyMMdd with a two-digit month and day. Calendar months start at 0, hence the
		// +1: month index 2 becomes 3, padded to 03, and day 7 becomes 07.
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR); // 获取当前年份
		int mMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份
		String m = mMonth + "";
		int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		String d = mDay + "";
		if (mMonth < 10)
			m = "0" + m;
		if (mDay < 10)
			d = "0" + d;
		String date = mYear + m + d;
		return date;
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

    // 返回
	public void locate_back(View v) {
		finish();
	}

    // 清空按钮
	public void btn_clear(View v) {
		new AlertDialog.Builder(this)
			.setTitle("清空确认\n是否清空所有订单?") // 设置对话框标题
			.setPositiveButton("确定",new DialogInterface.OnClickListener() {
  		  				  public void onClick(DialogInterface dialog,int which) {
  		  					// Clears every key in awzsd, including DDCOUNT and MaxID, then redraws
  		  					// from the now empty store. GetXml therefore resets MaxID to 0, and
  		  					// the next request sends id 0.
  		  					SharedPreferences.Editor editor =getSharedPreferences("awzsd", 0).edit();
  		  					editor.clear();
  		  					editor.commit();
  		  					if (contents != null)
								contents.clear();
							contents = initDataXML();
							drawData(contents);
  				          }
  			   }).setNegativeButton("取消",null).show();
	}

	public void refresh(View v) {
        refreshNews();
	}

	/**
	 * Clears the separate awzdd preference file, not the awzsd order store, then shows a spinner
	 * and starts the fetch. postRequest returns at once, and the spinner stays up until the
	 * handler gets a status.
	 */
	public void refreshNews() {
        SharedPreferences.Editor editor = getSharedPreferences("awzdd", 0).edit();
        editor.clear();
        editor.commit();
        // A new dialog replaces the static reference each time; the handler dismisses whichever
        // dialog was created last.
        myDialog = new ProgressDialog(this);
        myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
        myDialog.setMessage("刷新订单中,请稍侯...");
        myDialog.show();
		postRequest();
    }

	/**
	 * 载入并展示订单数据
	 *
	 * @return true - 成功; false - 出现异常
	 */
	private boolean GetDataFromNet(){
		// Runs initData and then drawData on the caller's thread. That must be the UI thread,
		// because both touch views and show toasts.
		try {
			if (contents != null)
				contents.clear();
			contents = initData();
			drawData(contents);
			return true;
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Rebuilds sysmsgs from sysmsgsNew, keeping the entries whose Tag is not "-1". The same
	 * objects are added, not copies. An empty sysmsgsNew leaves sysmsgs empty, so the WriteXml
	 * that follows in LoginT wipes the stored orders. LogOK becomes true on completion and false
	 * if anything throws.
	 */
	public void GetDrvPost() {
		try {
			if( sysmsgs!=null && sysmsgs.size()>0){
				sysmsgs.clear();
			}
			if( sysmsgsNew!=null && sysmsgsNew.size()>0){
                Log.e("812-GetDrvPost-sysmsgsNew.size()", sysmsgsNew.size()+"");
				for(int i=0;i<sysmsgsNew.size();i++){
					if(!"-1".equals(sysmsgsNew.get(i).getTag())) {
						sysmsgs.add(sysmsgsNew.get(i));

						Log.e("834-sysmsgsNew.get("+i+").getTag()", sysmsgsNew.get(i).getTag());
					}
				}
				for(int j=0;j<sysmsgs.size();j++){
					Log.i("836-sysmsgs.get("+j+").getTag()", sysmsgs.get(j).getTag());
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
	 * Posts the driver's identifiers and MaxID to dingdan_sd_list.php under CARURL.NEWURL. Network
	 * access and parsing run on a new thread, while the shared lists are touched only inside
	 * handler.post, which runs on the UI thread. The outcome reaches the handler as a status
	 * message: 0 or 2 from the posted block, 1 from any failure.
	 */
	private void postRequest() {
		String url =CARURL.NEWURL+ "dingdan_sd_list.php";
		FormBody.Builder params = new FormBody.Builder();
		params.add("mob", CARURL.MOB);
		params.add("uid", CARURL.UID);
		params.add("u", CARURL.UID);
        params.add("id", MaxID+"");
		params.add("type", "get");
		params.add("fuwu", "266");
		// A new client is built per request, with a 10-second connect timeout and a 20-second read
		// timeout. A timeout raises IOException and ends in code 1.
		final OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(20, TimeUnit.SECONDS).build();
		final Request request = new Request.Builder().url(url).post(params.build()).build();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					Response response = okHttpClient.newCall(request).execute();
					// Non-2xx replies are closed and turned into an IOException, so they take the
					// same code 1 path as network errors.
					if (!response.isSuccessful()) {
						response.close();
						throw new IOException("Unexpected code " + response);						
					}
					String retStr = response.body().string();
					Log.i("OkHttp", "retStr:" + retStr);
					// The body must be a JSON array of order objects; anything else throws
					// JSONException.
					JSONArray jsonArray = new JSONArray(retStr);
					int iSize = jsonArray.length();
					// The orders are parsed into a local list. sysmsgsNew is cleared only right
					// before it is refilled on the UI thread, so GetDrvPost always copies the
					// latest server result.
					final List<DD_Sd> parsed = new ArrayList<DD_Sd>();
					for (int i = 0; i < iSize; i++) {
						DD_Sd DrvPost = new DD_Sd();
						// Every key read below must exist, because JSONObject.get throws on a
						// missing key. That discards the whole reply, since nothing reaches
						// sysmsgsNew until the loop ends.
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						DrvPost.setResult("Ok");
						DrvPost.setTag(jsonObj.get("Tag").toString());
						DrvPost.setID(jsonObj.get("ID").toString());
						DrvPost.setMob(jsonObj.get("Mob").toString());
						DrvPost.setMob2(jsonObj.get("Mob2").toString());
						DrvPost.setPlace(jsonObj.get("Place").toString());
						DrvPost.setGotoPlace(jsonObj.get("GotoPlace").toString());
						DrvPost.setNeedTime(jsonObj.get("NeedTime").toString());
						DrvPost.setFee(jsonObj.get("Fee").toString());
						// Coordinates become degrees times 10^6, truncated to an int string:
						// "121.5" becomes "121500000". Parsing through float keeps about seven
						// significant digits, so the lowest digits may differ from the text.
						DrvPost.setiLAT(""+(int)(Float.parseFloat(jsonObj.get("iLAT").toString())*1E06));
						DrvPost.setiLNG(""+(int)(Float.parseFloat(jsonObj.get("iLNG").toString())*1E06));
						DrvPost.setiLAT2(""+(int)(Float.parseFloat(jsonObj.get("iLAT2").toString())*1E06));
						DrvPost.setiLNG2(""+(int)(Float.parseFloat(jsonObj.get("iLNG2").toString())*1E06));
						DrvPost.setTyp(jsonObj.get("typ").toString());
						DrvPost.setYuYin(jsonObj.get("YuYin").toString());
						DrvPost.setisOK(jsonObj.get("isOK").toString());
						parsed.add(DrvPost);
                        Log.e(DrvPost.getPlace()+" YuYin:"+DrvPost.getYuYin(), DrvPost.getiLAT());
					}
					// Runs on the UI thread, so sysmsgsNew, sysmsgs and the store change on the
					// same thread that draws them.
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								if(sysmsgsNew!=null && sysmsgsNew.size()>0) sysmsgsNew.clear();
								sysmsgsNew.addAll(parsed);
								LoginT();
								// A reply holding a single entry with Tag "-1" counts as no
								// orders, the same as an empty array.
								if (sysmsgsNew == null || sysmsgsNew.size() <= 0) {
									handler.sendEmptyMessage(2);
								}else if(sysmsgsNew.size() == 1 && "-1".equals(sysmsgsNew.get(0).getTag())) {
									handler.sendEmptyMessage(2);
								}else
									handler.sendEmptyMessage(0); //构造message对象告诉主线程可以请求数据了
							} catch (Exception e) {
								handler.sendEmptyMessage(1);
								e.printStackTrace();
							}
						}
					});
				} catch (IOException e) {
					handler.sendEmptyMessage(1);
					e.printStackTrace();
				} catch (JSONException e) {
					handler.sendEmptyMessage(1);
					e.printStackTrace();
				}catch (Exception e) {
					handler.sendEmptyMessage(1);
					e.printStackTrace();
				}
				// Quitting before loop() makes loop() return at once, so the thread ends after
				// this one request.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
    /**
     * SimpleAdapter that also colours the status text: red for 待接, orange for 已投诉 and blue for 已接.
     * Any other value leaves the colour unchanged.
     */
    public class setColorAdapter extends SimpleAdapter{
	        List<? extends Map<String, ?>> mdata;
			public   setColorAdapter(Context cx, List<? extends Map<String, ?>> data, int resource,  
		    String[] from, int[] to) {
		    super(cx, data, resource, from, to);
		    mdata = data;
			}
			@Override  
		    public View getView(int position, View convertView, ViewGroup parent) {
		        // Inflating here when convertView is null lets the colour be set on the same view
		        // that super.getView then binds, since SimpleAdapter reuses a non-null
		        // convertView.
		        if(convertView == null)
		        convertView=LinearLayout.inflate(DD_My_Sd.this.getBaseContext(), R.layout.ddlistitem, null);
		        TextView textView = (TextView) convertView.findViewById(R.id.ddlistitem_read);
		        // Reads the row from the static contents, not from mdata. This relies on drawData
		        // having been given that same list, as every call in this class does.
		        String ss = String.valueOf(((Map)contents.get(position)).get("isOK"));
		        if (ss.equals("待接")) {
		            textView.setTextColor(Color.rgb(255, 0, 0));
		        }else if(ss.equals("已投诉")){
					textView.setTextColor(Color.rgb(255, 165, 0));
				}else if(ss.equals("已接")){
					textView.setTextColor(Color.rgb(0, 0, 255));
				}
		        return super.getView(position, convertView, parent);  
		    }  
	   }    
}
