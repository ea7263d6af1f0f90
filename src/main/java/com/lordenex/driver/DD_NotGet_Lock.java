/*
 * Shows a driver's list of open ride orders over the lock screen; the orders are fetched from a
 * server, cached in the "awzddn" preferences and drawn into a ListView. On resume or refresh,
 * postRequest posts the driver's identity and the highest known order ID on a worker thread. It
 * parses the JSON array into DD objects and hands them to the main thread, where GetDrvPost copies
 * them into sysmsgs and WriteXml stores them. The handler then rebuilds the rows from storage with
 * initDataXML and binds them in drawData, whose menus open details, call, text, map or delete an
 * order. All state lives in static fields shared by every instance, and contents must stay the
 * adapter's list, index-aligned with sysmsgs.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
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

import java.io.IOException;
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

public class DD_NotGet_Lock extends Activity {

	private static MediaPlayer mediaPlayer = new MediaPlayer();
	private static String ACT;
	/**
	 * Set true by GetDrvPost once it has rebuilt sysmsgs, and false if that throws; the handler
	 * only redraws the list for message 0 while this is true.
	 */
	private static boolean LogOK = false;
	/**
	 * Row maps handed to the adapter; setColorAdapter.getView and the delete action index into it
	 * by list position, so it must be the very list the adapter shows.
	 */
	private static List<Map<String, Object>> contents;
	private static ListView listView;
	/**
	 * Working list of orders: filled from server data by GetDrvPost or from preferences by GetXml,
	 * and written back by WriteXml.
	 */
	private static List<DD> sysmsgs = null;
	/**
	 * Orders parsed from the latest server reply, replaced on the main thread just before LoginT
	 * runs.
	 */
	private static List<DD> sysmsgsNew = null;
	private static SimpleAdapter adapter;
	/**
	 * Count of rows built by the last initData or initDataXML call; the delete action decrements
	 * it.
	 */
	private static int ListCount;
	private static boolean isFirst=true;
	private static boolean isVoicePlaying=false;
	/**
	 * Highest order ID seen in storage, in written orders or in deletions; persisted under "MaxID"
	 * and sent as the "id" form field of each request.
	 */
	private static Integer MaxID;
	public static DD_NotGet_Lock instance = null;
	private static Bundle bundle;
	private static int onlyone=1;//只做一次，不能重复提交，解决两次重复提交BUG
	/**
	 * Progress spinner shown by refreshNews; the handler dismisses it on every reply, and
	 * onDestroy dismisses it if it is still showing.
	 */
	private static ProgressDialog myDialog = null;
	private static AudioManager audioMgr = null; // Audio管理器
	private static List<Dds> DdsList = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// requestWindowFeature has to come before setContentView, which is why the title bar
			// is removed first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window win = getWindow();
			// These flags keep the screen on, wake it, show the activity above the lock screen and
			// dismiss a non-secure keyguard, so the order list can come up while the phone is
			// locked.
			win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON	| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED	| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
			int ori = mConfiguration.orientation; //获取屏幕方向
			// In landscape the status bar is hidden as well.
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} 
			setContentView(R.layout.dd_notget);			
			listView = (ListView)findViewById(R.id.plc_list);			
			// The static lists and counters are reset on each creation, so the first request after
			// onCreate, made from onResume, sends id 0 because GetXml has not yet reloaded MaxID.
			sysmsgs = new ArrayList<DD>();
			sysmsgsNew = new ArrayList<DD>();
			ListCount=0;
			MaxID=0;	
			contents=new ArrayList<Map<String, Object>>();	  
		}catch (Exception e) {
			e.printStackTrace();
			// The literal duration 1 is Toast.LENGTH_LONG.
			Toast.makeText(getApplicationContext(),"界面异常，请截图反馈", 1).show();
		}
	}	
	/**
	 * Asks before dialling. Cancelling closes the whole activity, not just the dialog. Confirming
	 * starts a direct CALL intent, which needs the call permission; any failure, including a
	 * SecurityException, is caught and the driver is told to dial by hand.
	 */
	private void clickCall(final String Mob,final String tid){
		new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage("确认接单并拨打乘客电话?确定后该订单将记录为您的已接订单。")
		.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				finish();
			}
		})
		.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface arg0, int arg1) {
				try{
					Intent phoneIntent = new  Intent("android.intent.action.CALL",Uri.parse("tel:"+Mob));  
					startActivity(phoneIntent);	
				}catch(Throwable e){
					Toast.makeText(DD_NotGet_Lock.this, "请打开手机的电话程序拨打", Toast.LENGTH_SHORT).show();
				 	e.printStackTrace();
				}	                  
			}
		})
		.show();			
    }
	/**
	 * Runs on the main thread after a reply is parsed; GetDrvPost must run first so that sysmsgs
	 * holds the new orders before WriteXml replaces the stored copy with them.
	 */
	private void LoginT(){		
		GetDrvPost();	
		WriteXml();		 		
	} 	
    @Override
	public void onResume(){
		// refreshNews runs on every resume, so returning from the detail, call or map screens
		// triggers a new server fetch.
		refreshNews();
		super.onResume(); 		
	}	
    @Override
	protected void onDestroy(){
    	// Dismissing here keeps a spinner that is still open at teardown from outliving the
    	// activity window.
    	if (myDialog!=null&&myDialog.isShowing()){
    		myDialog.dismiss();
    	}
		super.onDestroy();
	}
    /**
     * Layout of "awzddn": DDCOUNT is the number of slots, "DD"+i holds an order ID for i from 0 to
     * DDCOUNT-1, and each field is keyed "DD"+i+name. For example, slot 2 stores its fee under
     * "DD2Fee".
     */
    private void GetXml(){
    	// sysmsgs is rebuilt wholly from storage, so any in-memory orders that were never written
    	// are dropped.
    	sysmsgs.clear();
		SharedPreferences sharedata = getSharedPreferences("awzddn",Context.MODE_PRIVATE);
		// With no stored data, DDCOUNT defaults to 0, giving an empty list and MaxID 0.
		int iMsg=sharedata.getInt("DDCOUNT", 0);  
		MaxID=sharedata.getInt("MaxID", 0);  
		for (int i=0;i<iMsg;i++){
			DD his=new DD();
			String id=sharedata.getString("DD"+i,"0");
			// A non-numeric stored ID makes parseInt throw; the caller, initDataXML, catches it
			// and shows its error toast.
			Integer iid=Integer.parseInt(id); 
			// MaxID ends as the larger of the stored "MaxID" and every slot's ID; for example, a
			// stored 40 with slot IDs 0, 52 and 17 gives 52.
			if (MaxID<iid){
				MaxID=iid;
			}
			his.setID(sharedata.getString("DD"+i,"-1")); 
			id = "" + i; // fields are kept under the slot: pushed orders all carry ID 0
			// Missing fields read as "-1", except YuYin and isOK, which default to "0", so the
			// display code treats them as empty, no voice and pending.
			his.setTag(sharedata.getString("DD"+id+"Tag","-1")); 			
			his.setMob(sharedata.getString("DD"+id+"Mob","-1"));
			his.setPlace(sharedata.getString("DD"+id+"Place","-1")); 			
        	his.setGotoPlace(sharedata.getString("DD"+id+"GotoPlace","-1"));
			his.setNeedTime(sharedata.getString("DD"+id+"NeedTime","-1"));
			his.setFee(sharedata.getString("DD"+id+"Fee","-1"));	
			his.setiLAT(sharedata.getString("DD"+id+"iLAT","-1"));
			his.setiLNG(sharedata.getString("DD"+id+"iLNG","-1"));
			his.setiLAT2(sharedata.getString("DD"+id+"iLAT2","-1"));
			his.setiLNG2(sharedata.getString("DD"+id+"iLNG2","-1"));
			his.setPinChe(sharedata.getString("DD"+id+"PinChe","-1")); 	
			his.setYuYin(sharedata.getString("DD"+id+"YuYin","0")); 
			his.setisOK(sharedata.getString("DD"+id+"isOK","0")); 
			sysmsgs.add(his);
		}		
		Log.i("270-CActivity", "DD.size():" + sysmsgs.size());
		Log.i("271-CActivity", "MaxID:"+MaxID); 
    }
    private void WriteXml(){
    	SharedPreferences.Editor sharedata = getSharedPreferences("awzddn",Context.MODE_PRIVATE).edit();
    	// The whole file is cleared first, so slots left over from a longer earlier list cannot
    	// survive.
    	sharedata.clear();
   
    	// For an empty or null list only MaxID is written and DDCOUNT is absent, which GetXml
    	// reads as 0.
    	if (sysmsgs!=null && sysmsgs.size()>0){
    		int cnt=sysmsgs.size();
	   		for(int i=0;i<sysmsgs.size();i++){  
	   			int j=i;
	   			// Entries tagged "-1" are not stored, and each one lowers the count written as
	   			// DDCOUNT.
	   			if ("-1".equals(sysmsgs.get(i).getTag())){
	   				cnt--;
	   				continue;
	   			}
	   			String id=sysmsgs.get(i).getID();
	   			// IDs must be numeric; parseInt throws otherwise, and then nothing from this call
	   			// is committed.
	   			int iid=Integer.parseInt(id);
	   			if (MaxID<iid){
	   				MaxID=iid;
				}
	   			// After a skip, later entries move down one slot. Example: three entries with the
	   			// middle one tagged "-1": i=0 goes to slot 0, i=1 is skipped (cnt 2), i=2 goes to
	   			// slot 1, and DDCOUNT is 2.
	   			if (cnt<sysmsgs.size()){
	   				j--;
	   				if (j<0){
	   					j=0;
	   				}
	   			}
		   			
		   		sharedata.putString("DD"+j,sysmsgs.get(i).getID());   
		   		id = "" + j; // fields are kept under the slot: pushed orders all carry ID 0
		   		sharedata.putString("DD"+id+"Tag",sysmsgs.get(i).getTag()); 	
	            sharedata.putString("DD"+id+"Mob",sysmsgs.get(i).getMob());
	            sharedata.putString("DD"+id+"Place",sysmsgs.get(i).getPlace());
	            sharedata.putString("DD"+id+"GotoPlace",sysmsgs.get(i).getGotoPlace());
	            sharedata.putString("DD"+id+"NeedTime",sysmsgs.get(i).getNeedTime());
	            sharedata.putString("DD"+id+"Fee",sysmsgs.get(i).getFee());	               
	            sharedata.putString("DD"+id+"iLAT",sysmsgs.get(i).getiLAT());
	            sharedata.putString("DD"+id+"iLNG",sysmsgs.get(i).getiLNG());
	            sharedata.putString("DD"+id+"iLAT2",sysmsgs.get(i).getiLAT2());
	            sharedata.putString("DD"+id+"iLNG2",sysmsgs.get(i).getiLNG2());
	            sharedata.putString("DD"+id+"PinChe",sysmsgs.get(i).getPinChe());
	            sharedata.putString("DD"+id+"YuYin",sysmsgs.get(i).getYuYin());
	            sharedata.putString("DD"+id+"isOK",sysmsgs.get(i).getisOK());	
	   		}	   		    			
    		sharedata.putInt("DDCOUNT",cnt);
			
			Log.i("306-WriteXml-DD", "MaxID:" + MaxID
					+ " DDCOUNT:" + cnt);
    	}    	  
    	sharedata.putInt("MaxID",MaxID);
    	// commit writes synchronously, so a GetXml call right afterwards reads the new values.
    	sharedata.commit();	
    }
    /**
     * Builds rows from the server data already in sysmsgsNew rather than from storage. GetDrvPost
     * refreshes sysmsgs and WriteXml persists it; each order then becomes a map with a star icon,
     * pickup text, time text, status and the raw Prv* fields. Any exception ends the loop, shows a
     * toast and returns the rows made so far.
     */
    private List<Map<String, Object>> initData(){ 	
    	List<Map<String, Object>> newContents = new ArrayList<Map<String, Object>>();	
    	ListCount=0;
    	try{
    	    	
    		GetDrvPost(); 
    		int sz = sysmsgs.size();    			 
    		if (sysmsgs != null && sz>0){ 
    			WriteXml();   
    			for (int i=0;i<=sysmsgs.size()-1;i++){
                	ListCount++;                	
                	Map<String, Object> map = new HashMap<String, Object>();  
                	map.put("PIC",R.drawable.star);	                	
                	
                	String StrFee = sysmsgs.get(i).getFee();
                	// Fee values "0", "" and "-1" add nothing; any other fee appends an
                	// extra-amount note, so "5" appends "(可额外加5元)".
                	if ("0".equals(StrFee) || "".equals(StrFee) || "-1".equals(StrFee)){
                		StrFee="";
            		}else{
            			StrFee = "(可额外加"+ StrFee + "元)";
            		}
                	String StrPlace = sysmsgs.get(i).getPlace();
                	if ("-1".equals(StrPlace) || "0".equals(StrPlace) || "".equals(StrPlace) ){
            			map.put("Place","乘车地点:未填-请与乘客再次沟通确认");	 
            		}else{
            			// Places longer than 13 characters are cut to their first 13 plus "..."
            			// before the fee note, so a 20-character place shows only 13 of them.
            			if (StrPlace.length()>13){
            				map.put("Place","乘车地点:"+StrPlace.substring(0,13)+"..."+ StrFee);                			
            			}else{
            				map.put("Place","乘车地点:"+StrPlace+ StrFee);
            			}                			
            		}                		    		                	
                	
                	String nedt="";                	
                	
                	// ID "0" marks a pushed order, which has no send time in Tag, so only the
                	// booking time, if any, is shown.
                	if ("0".equals(sysmsgs.get(i).getID())){//推送单
                		if (!"0".equals(sysmsgs.get(i).getNeedTime())){	                			
                			nedt = "(推送订单)预约时间:"+sysmsgs.get(i).getNeedTime();		                			
                		}else{
                			nedt ="(推送订单)";	
                		}                		
                	}else{//乘客发来	                			
                		// Other orders carry the send time in Tag as epoch milliseconds; a
                		// non-numeric Tag throws here and ends the list early.
                		long time=Long.parseLong(sysmsgs.get(i).getTag());
                		
                		Date date=new Date(time);   
                		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
                		String str = format.format(date);
                		
                		// A booked time replaces the send time; the listed year-and-dash prefixes
                		// are then removed, so for those years only the month, day and time show.
                		if (!"0".equals(sysmsgs.get(i).getNeedTime())){//设置预约时间
                			str=sysmsgs.get(i).getNeedTime();
                		}
                		
                		if ("0".equals(sysmsgs.get(i).getNeedTime())){
                				nedt = "时间:"+str.replace("2023-", "").replace("2022-", "").replace("2020-", "").replace("2021-", "");
                		}else{                			
            		        nedt = "预约-时间:"+str.replace("2023-", "").replace("2022-", "").replace("2020-", "").replace("2021-", "");                 			           			
                		}	
                	}                   

	                map.put("NeedTime", nedt);
						             	                
	                // Only "0", "" and "1" give a status label here; any other value leaves isOK
	                // out of the map.
	                String isOK=sysmsgs.get(i).getisOK();
	        		if ("0".equals(isOK) || "".equals(isOK)){
	        			map.put("isOK", "待接");	
	        		}
	        		if ("1".equals(isOK)){
	        			map.put("isOK", "已接");
	        		}	
	        					        		
	                // The Prv* entries keep the raw stored values rather than the shortened
	                // display strings, so the click handlers can pass them on unchanged.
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
					        		
		            newContents.add(map);
                }  
    		}else{  
    			// Duration 0 is Toast.LENGTH_SHORT.
    			Toast.makeText(getApplicationContext(),"暂时没有订单,请抓紧开始抢单!", 0).show();
    		}
    	}catch(Exception e){  
        		Log.i("292-exception-onCreate:", "onCreate"); 
				Toast.makeText(getApplicationContext(), "载入数据出错 :(", Toast.LENGTH_SHORT).show();
         		e.printStackTrace();
		 }	      	 
    	return newContents;
    }    
    
    /**
     * Builds the rows shown after a refresh or a clear from storage via GetXml, which also reloads
     * MaxID. Unlike initData, it picks an icon by order type, adds a destination line and knows
     * the complaint status "2". An exception ends the loop early with a toast, and the rows
     * already built are returned.
     */
    public List<Map<String, Object>> initDataXML(){ 
    	List<Map<String, Object>> newContents = new ArrayList<Map<String, Object>>();	
    	ListCount=0;
    	try{					
			GetXml();
			int sz = sysmsgs.size();    			 
			if (sysmsgs != null && sz>0){    		  				
				for (int i=0;i<=sysmsgs.size()-1;i++){
					Log.i("read xml ok", "i:" + i + " getID():"
							+ sysmsgs.get(i).getID() + " getTag()："
							+ sysmsgs.get(i).getTag());
					ListCount++;
					Map<String, Object> map = new HashMap<String, Object>();
					// NeedTime "0" gets the immediate icon and anything else the booked icon; a
					// YuYin other than "0" then overrides either one with the voice icon.
					if ("0".equals(sysmsgs.get(i).getNeedTime())){						
						map.put("PIC",R.drawable.dd_jishi);
					}else{
						map.put("PIC",R.drawable.dd_yue);
					}
					if (!"0".equals(sysmsgs.get(i).getYuYin())){	                			
		                map.put("PIC",R.drawable.dd_yuyin);	
		            }
					
					String StrFee = sysmsgs.get(i).getFee();
	                	if ("0".equals(StrFee) || "".equals(StrFee) || "-1".equals(StrFee)){
	                		StrFee="";
	            		}else{
	            			StrFee = "(可额外加"+ StrFee + "元)";
	            		}               	
	                	String StrPlace = sysmsgs.get(i).getPlace();
	                	if ("-1".equals(StrPlace) || "0".equals(StrPlace) || "".equals(StrPlace) ){
	            			map.put("Place","乘车地点:未填-请与乘客再次沟通确认");	 
	            		}else{
	            			if (StrPlace.length()>13){
	            				map.put("Place","乘车地点:"+StrPlace.substring(0,13)+"..."+ StrFee);                			
	            			}else{
	            				map.put("Place","乘车地点:"+StrPlace+ StrFee);
	            			}                			
	            		}  

		                String nedt="";                	
                	
		                if ("0".equals(sysmsgs.get(i).getID())){//推送单
		                	if (!"0".equals(sysmsgs.get(i).getNeedTime())){	                			
		                		nedt = "(推送订单)预约时间:"+sysmsgs.get(i).getNeedTime();		                			
		                	}else{
		                		nedt ="(推送订单)";	
		                	}                		
		                }else{//乘客发来	                			
		                	long time=Long.parseLong(sysmsgs.get(i).getTag());
		                		
		                	Date date=new Date(time);   
		                	java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		                	String str = format.format(date);
		                		
		                	if (!"0".equals(sysmsgs.get(i).getNeedTime())){//设置预约时间
		                		str=sysmsgs.get(i).getNeedTime();
		                	}
		                		
		                	// NeedTime "0" is labelled immediate and "2" a voice immediate order;
		                	// in the "2" case str holds the NeedTime itself, since only "0" keeps
		                	// the formatted send time.
		                	if ("0".equals(sysmsgs.get(i).getNeedTime())){
		                		nedt = "即时-时间:"+str.replace("2023-", "").replace("2022-", "").replace("2020-", "").replace("2021-", "");
		                	}else if ("2".equals(sysmsgs.get(i).getNeedTime())){
		                		nedt = "语音即时单:"+str.replace("2023-", "").replace("2022-", "").replace("2020-", "").replace("2021-", "");
		                	}else{                			
		                		nedt = "时间:"+str.replace("2023-", "").replace("2022-", "").replace("2020-", "").replace("2021-", "");                 			           			
		                	}	
		                }                   

		                map.put("NeedTime", nedt);
	                
		                String StrGotoPlace = sysmsgs.get(i).getGotoPlace();	                	
	                	// A destination of "-1", "" or "0" shows as not filled in; one longer than
	                	// 13 characters is cut like the pickup place.
	                	if ("-1".equals(StrGotoPlace) || "".equals(StrGotoPlace) || "0".equals(StrGotoPlace) ){
	                		StrGotoPlace = "未填写";	                			
	            		}else{
	            			if (StrGotoPlace.length()>13){
	            				StrGotoPlace = StrGotoPlace.substring(0,13)+"...";
	            			}
	            		}
	                	String StrPinChe = sysmsgs.get(i).getPinChe();
	                	// PinChe "0", "-1" or "" means no sharing; any other value is shown as a
	                	// seat count, so "2" gives "可拼车(2人)".
	                	if ("0".equals(StrPinChe) || "-1".equals(StrPinChe) || "".equals(StrPinChe)){
	                		StrPinChe="不拼车";
	            		}else{
	            			StrPinChe = "可拼车("+StrPinChe+"人)";
	            		}
	                	StrGotoPlace = "目的地:"+StrGotoPlace+","+StrPinChe;
						             	                
		                map.put("GotoPlace", StrGotoPlace);
		                
		                // isOK "0" or "" is pending, "1" taken and "2" complained about; these
		                // three labels are the strings setColorAdapter colours.
		                String isOK=sysmsgs.get(i).getisOK();		                    
		                if ("0".equals(isOK) || "".equals(isOK)){			                	
		                	map.put("isOK", "待接");	
		                }
		                if ("1".equals(isOK)){			                	
		                	map.put("isOK", "已接");
		                }
		                if ("2".equals(isOK)){			                	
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
						        		
			            newContents.add(map);
	                }  
	    		}   
    	}catch(Exception e){   		
    		Log.i("354-exception-onCreate:","onCreate");    		
			Toast.makeText(getApplicationContext(), "载入数据出错 :(", Toast.LENGTH_SHORT).show();    	
         	e.printStackTrace();
    	}    	
    	return newContents;
    } 
    /**
     * Binds newContents to a new setColorAdapter, mapping the keys PIC, Place, NeedTime, GotoPlace
     * and isOK to the row views in that order, and reattaches both click listeners. Callers pass
     * contents, which setColorAdapter also reads directly.
     */
    private void drawData(List<Map<String, Object>> newContents){	  
         try{
    	 adapter = new setColorAdapter(this, newContents,R.layout.ddlistitem, 
        		 new String[]{"PIC", "Place","NeedTime","GotoPlace","isOK"}, 
         		 new int[]{R.id.ddlistitem_pic, R.id.ddlistitem_title, R.id.ddlistitem_time,R.id.ddlistitem_from,R.id.ddlistitem_read});    	 
         Log.i("374 contents2.size():", newContents.size() + " adapter:" + (adapter.getCount()));	 
         
         listView.setAdapter(adapter);
                  
         //长按内容：0 详情 1 拨打乘客电话 2 发送短信给乘客 3 查看乘客位置 4删除
         listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
         	// A long press opens the ddcontent menu; the chosen index selects one of the actions
         	// below, and an index outside 0 to 4 does nothing.
         	public boolean onItemLongClick(AdapterView<?> adapterView, View v, final int position,	long id) {
         		String tit = "请选择操作";
         		final AdapterView<?> parent=adapterView;
         		new AlertDialog.Builder(DD_NotGet_Lock.this).setTitle(tit)
         			 .setItems(R.array.ddcontent, new DialogInterface.OnClickListener(){										                      
        				@Override
						public void onClick(DialogInterface arg0, int which) {
        					String[] menuList = getResources().getStringArray(R.array.ddcontent);  
							if (which == 0 ){
							//执行第一个Item 详情
								Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position); 
				                Intent intent = new Intent();              
				                // Pushed orders (ID "0") open DD_Push and all others open
				                // DD_Detail; both get the raw Prv* values and isNew false.
				                if ("0".equals((item.get("ID").toString()))){
				                	intent.setClass(DD_NotGet_Lock.this, DD_Push.class);
				                }else{
				                	intent.setClass(DD_NotGet_Lock.this, DD_Detail.class); 
				                }                
				                Bundle bundle = new Bundle();  
				                bundle.putString("ID", item.get("ID").toString());//订单编号
				                bundle.putString("TID", item.get("ID").toString());
				                bundle.putString("Tag", item.get("PrvTag").toString());//据此来推断乘客发来的时间
				                bundle.putString("Mob", item.get("PrvMob").toString());
				                bundle.putString("Place", item.get("PrvPlace").toString());//上车点
				                bundle.putString("GotoPlace", item.get("PrvGotoPlace").toString());
				                bundle.putString("NeedTime", item.get("PrvNeedTime").toString());//预约单-某个指定时间,即时单"0"
				                bundle.putString("Fee", item.get("PrvFee").toString());//小费
				                //上下车点经纬度
				                bundle.putString("iLAT", item.get("PrviLAT").toString());
				                bundle.putString("iLNG", item.get("PrviLNG").toString());
				                bundle.putString("iLAT2", item.get("PrviLAT2").toString());
				                bundle.putString("iLNG2", item.get("PrviLNG2").toString());   
				                //可拼车信息
				                bundle.putString("PinChe", item.get("PrvPinChe").toString());
				                //语音文件名
				                bundle.putString("fName", item.get("PrvYuYin").toString());
				                bundle.putString("isOK", item.get("PrvisOK").toString());
				                bundle.putBoolean("isNew", false);//不是新订单
				                
				                intent.putExtras(bundle); 	                      
				                startActivity(intent);
							}							
							
							if (which == 1 ){	//执行第二个Item 用系统电话拨打给乘客								
								Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position); 
								String Mob = item.get("PrvMob").toString(); 
								String tid=item.get("ID").toString();
								// Orders without a phone number or ID, stored as "-1", are ignored
								// without showing any dialog.
								if (Mob.equals("-1") || tid.equals("-1")){
									return;
								}
		                      	clickCall(Mob,tid);					                        
							}
		                      
	                        if (which == 2 ){ //执行第三个Item 短信发送系统发送器发送给乘客								
								Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position); 
								String Mob = item.get("PrvMob").toString();
								String Place = item.get("PrvPlace").toString();
		                      	try{
		                      		// Opens the messaging app with a prefilled text naming
		                      		// CARURL.TAXI and the raw pickup place; a failure to start it
		                      		// is caught and shown as a toast.
		                      		Uri smsToUri = Uri.parse("smsto:"+Mob); 
		                      		Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri );                          
		                      		mIntent.putExtra("sms_body", "您好！我是出租车"+CARURL.TAXI+"司机，会准时在"+Place+"接您！");  
		                      		startActivity( mIntent );	
		                      	}catch(Throwable e){
		    					 	Toast.makeText(DD_NotGet_Lock.this, "请打开短信程序发短信", Toast.LENGTH_SHORT).show();
		    					 	e.printStackTrace();
		    					}	                        
	    					} 
	                      
	                        if (which == 3 ){
								//执行第四个Item 查看位置
							    Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
						        // Opens Plc_Map at the pickup coordinates, which postRequest
						        // stored as whole millionths of a degree.
						        Intent intent = new Intent();   
						        intent.setClass(DD_NotGet_Lock.this, Plc_Map.class);
						        Bundle bundle = new Bundle();
						        bundle.putString("iLAT", item.get("PrviLAT").toString());
						        bundle.putString("iLNG", item.get("PrviLNG").toString());
						        bundle.putString("Mob", item.get("PrvMob").toString());
						        bundle.putString("Addr", item.get("PrvPlace").toString());
						        bundle.putBoolean("isGPS",false);//不是GPS定位单  
						        intent.putExtras(bundle);
						        startActivity(intent);                              
					        }
	                      
	                        if (which == 4 ){
								//执行第五个Item 删除
							    Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
							    final String id=item.get("ID").toString(); 
							    String tit="是否真的删除该条订单(服务器上仍留存信息)?";	
								new AlertDialog.Builder(DD_NotGet_Lock.this)
								.setTitle("删除确认") 
								.setMessage(tit) 
								.setPositiveButton("确定", new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface arg0, int arg1) {
										Log.i("559 del msg id:" , ""+id);
										// The deleted ID is folded into MaxID, so it still counts
										// toward the "id" that postRequest sends even though the
										// order is gone from storage.
										if (MaxID<Integer.parseInt(id)){
											MaxID = Integer.parseInt(id);
										}
										// The row and the stored order are both removed at the
										// same list position. WriteXml then makes the removal
										// permanent.
										contents.remove(position);//List<HashMap<String,Object>>中删除 
										// The stored entry is removed only when the entry at that
										// same position carries the same ID.
										for(int i=0;i<sysmsgs.size();i++){
											if (i==position && sysmsgs.get(i).getID().equals(id)){
												Log.i("575 FIND id:" , ""+id + " Tag:"+ sysmsgs.get(i).getTag());
												sysmsgs.remove(i);//删除xml对应的记录												
											}
										}
										Log.i("578 sysmsgs.remove(i):" , "size:"+sysmsgs.size());
										WriteXml();
										// contents has already lost the row, so redrawing it gives
										// a new adapter that is one row shorter.
										ListCount--;		        		
						        		drawData(contents); 
									} 
								})
								.setNegativeButton("取消", null) 
								.show(); 
					        }
        				}		        			   
        			})	        		
        			.setNegativeButton("取消",new DialogInterface.OnClickListener(){//取消
        								        				
        				@Override
        				public void onClick(DialogInterface dialog, int which) {}
					})
	        		.show();
	        	return true;		
         	}
         });  
         
         // A short tap opens the same detail screen as menu item 0, with the same bundle.
         listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
             public void onItemClick(AdapterView<?> adapterView, View v, int pos,
             		long id) {
             	
                 Map<String, Object> item = (Map<String, Object>) adapterView.getItemAtPosition(pos); 
                 Intent intent = new Intent();              
                 if ("0".equals((item.get("ID").toString()))){
                 	intent.setClass(DD_NotGet_Lock.this, DD_Push.class);
                 }else{
                 	intent.setClass(DD_NotGet_Lock.this, DD_Detail.class); 
                 }
                
                 Bundle bundle = new Bundle();               
                 bundle.putString("ID", item.get("ID").toString());//订单编号 
                 bundle.putString("TID", item.get("ID").toString());//订单编号 
                 bundle.putString("Tag", item.get("PrvTag").toString());//据此来推断乘客发来的时间
                 bundle.putString("Mob", item.get("PrvMob").toString());
                 bundle.putString("Place", item.get("PrvPlace").toString());//上车点
                 bundle.putString("GotoPlace", item.get("PrvGotoPlace").toString());
                 bundle.putString("NeedTime", item.get("PrvNeedTime").toString());//预约单-某个指定时间,即时单"0"
                 bundle.putString("Fee", item.get("PrvFee").toString());//小费
                 //上下车点经纬度
                 bundle.putString("iLAT", item.get("PrviLAT").toString());
                 bundle.putString("iLNG", item.get("PrviLNG").toString());
                 bundle.putString("iLAT2", item.get("PrviLAT2").toString());
                 bundle.putString("iLNG2", item.get("PrviLNG2").toString());
                 //可拼车信息
                 bundle.putString("PinChe", item.get("PrvPinChe").toString());
                 //语音文件名
                 bundle.putString("fName", item.get("PrvYuYin").toString());
                 bundle.putString("isOK", item.get("PrvisOK").toString());
                 bundle.putBoolean("isNew", false);//不是新订单
                 
                 intent.putExtras(bundle);                                          
                 startActivity(intent);
             }
         });         
         }catch(Exception e){   		
     		Log.i("592-exception-onCreate:","onCreate展现数据出错 :(");    		
 			Toast.makeText(getApplicationContext(), "展现数据出错 :(", Toast.LENGTH_SHORT).show();    	
          	e.printStackTrace();
         }  
     }
   /**
    * Builds a yyyyMMdd string from the device clock; Calendar months start at 0, hence the +1, and
    * month and day are zero-padded, so month 9 and day 7 become "09" and "07".
    */
   private String GetDate(){
 		Calendar c = Calendar.getInstance();    		
 		int mYear = c.get(Calendar.YEAR);
 		int mMonth = c.get(Calendar.MONTH)+1;
 		String m=""+mMonth;
 		int mDay = c.get(Calendar.DAY_OF_MONTH);
 		String d=""+mDay;			
 		if (mMonth<10){
 			m="0"+m;
 		}
 		if (mDay<10){
 			d="0"+d;
 		}
 		String date= mYear+m+d;    		
 		return date;
 	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	public void locate_back(View v) {
		this.finish();
	}
	public void btn_clear(View v) {
		new AlertDialog.Builder(DD_NotGet_Lock.this).setTitle("清空确认\n是否清空所有订单?")//提示框标题 
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {// 提示框的两个按钮 
			public void onClick(DialogInterface dialog, int which) {
				//清空数据
				SharedPreferences.Editor editor = getSharedPreferences("awzddn",Context.MODE_PRIVATE).edit();
				// Wiping "awzddn" also drops the stored MaxID, so the reload through initDataXML
				// resets MaxID to 0 and shows an empty list.
				editor.clear();
				editor.commit();				
				if (contents != null) {
					contents.clear();
				}				
				contents = initDataXML();
         		drawData(contents);
			}
		}).setNegativeButton("取消", null).show();// 创建提示框 
	}
	public void refresh(View v) {	
		// Takes the same refresh path as onResume.
		refreshNews();
	}
	private void refreshNews(){
		// This clears a preference file named "awzdd", which is separate from the "awzddn" order
		// store; the stored orders are kept.
		SharedPreferences.Editor editor = getSharedPreferences("awzdd",Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
		// A new dialog replaces myDialog on every call; postRequest returns at once, and the
		// spinner stays up until the handler receives a reply message.
		myDialog= new ProgressDialog(this);
		/* 设置任务条风格为圆圈风格 */
		myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		/* 设置任务条的提示语 */
		myDialog.setMessage("刷新订单中,请稍侯...");
		/* 显示任务条 */
		myDialog.show();	
		postRequest();		
	}	
	/**
	 * Makes no request: it rebuilds the rows with initData from the server data already held in
	 * sysmsgsNew, then redraws them.
	 */
	private boolean GetDataFromNet() {
		try {		
			if (contents != null) {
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
	 * Empties sysmsgs, then copies into it every order from sysmsgsNew except those tagged "-1";
	 * both lists then share the same DD objects. Success sets LogOK and moves onlyone to 2.
	 */
	private void GetDrvPost(){
   		try{   	   			
   			if (sysmsgs != null && sysmsgs.size()>0){
   				sysmsgs.clear();
   			}   		   			
   			if (sysmsgsNew != null && sysmsgsNew.size()>0){
   				Log.e("812-GetDrvPost", "sysmsgsNew.size()" + sysmsgsNew.size());
   				for (int i=0;i<sysmsgsNew.size();i++){
   					if ("-1".equals(sysmsgsNew.get(i).getTag())){
   						continue;
   					}		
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
	//获取订单列表
	private void postRequest() {
		
		String url = CARURL.NEWURL + "dingdaninfo_list.php";
		FormBody.Builder params = new FormBody.Builder();		
		// The form carries the driver's phone number and user ID from CARURL, the user ID twice
		// under "uid" and "u", and MaxID as "id".
		params.add("mob",CARURL.MOB);		
		params.add("uid", CARURL.UID);				
		params.add("u", CARURL.UID);		
		params.add("id", ""+MaxID);
		params.add("type", "get");	
		params.add("fuwu", "272");		
		 
		// A new client is built per refresh, with a 10-second connect timeout and a 20-second read
		// timeout; a timeout surfaces as an IOException and becomes message 1.
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(20, TimeUnit.SECONDS)
				.build();
		Request request = new Request.Builder()
				.url(url)
				.post(params.build())
				.build();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The worker thread gets its own Looper, which is quit before loop() at the end,
				// so loop() returns at once and the thread ends.
				Looper.prepare();
				try {
					Response response = okHttpClient.newCall(request).execute();
					
					// Any non-2xx status is turned into an IOException so that it takes the same
					// failure path.
					if (!response.isSuccessful()) {
						response.close();
						throw new IOException("Unexpected code " + response);
					}else{
						String retStr = response.body().string(); 
						// The body must be a JSON array; a JSON object or plain text throws
						// JSONException, which is reported as message 1.
						JSONArray jsonArray = new JSONArray(retStr);
						int iSize = jsonArray.length();
						final List<DD> parsed = new ArrayList<DD>();
						// Every listed key must exist in each element; get throws JSONException on
						// a missing key, and the whole reply is then dropped.
						for (int i=0;i<iSize;i++){
							DD drvPost=new DD();		           
							JSONObject jsonObj = jsonArray.getJSONObject(i);				 
				 		 
							drvPost.setResult("Ok");
							drvPost.setTag(jsonObj.get("Tag").toString());
							drvPost.setID(jsonObj.get("ID").toString());
							drvPost.setMob(jsonObj.get("Mob").toString());
							drvPost.setPlace(jsonObj.get("Place").toString());
							drvPost.setGotoPlace(jsonObj.get("GotoPlace").toString());
							drvPost.setNeedTime(jsonObj.get("NeedTime").toString());
							drvPost.setFee(jsonObj.get("Fee").toString());	
							//经纬度转为整型，单位：1E-6度
							drvPost.setiLAT(""+(int)(Float.parseFloat(jsonObj.get("iLAT").toString()) * 1E6));
							drvPost.setiLNG(""+(int)(Float.parseFloat(jsonObj.get("iLNG").toString()) * 1E6));
							drvPost.setiLAT2(""+(int)(Float.parseFloat(jsonObj.get("iLAT2").toString()) * 1E6));
							drvPost.setiLNG2(""+(int)(Float.parseFloat(jsonObj.get("iLNG2").toString()) * 1E6));
							drvPost.setPinChe(jsonObj.get("PinChe").toString());				 
							drvPost.setYuYin(jsonObj.get("YuYin").toString());
							drvPost.setisOK(jsonObj.get("isOK").toString());
							
							parsed.add(drvPost);
						}
						// The handler is bound to the main looper because the field is created
						// with the activity, so LoginT and the list updates run on the UI thread
						// while parsing stays on the worker.
						handler.post(new Runnable() {
							@Override
							public void run() {
								try {
									// sysmsgsNew is replaced wholesale, so orders missing from
									// this reply are dropped.
									if (sysmsgsNew != null && sysmsgsNew.size()>0){
										sysmsgsNew.clear();
									}
									sysmsgsNew.addAll(parsed);
									LoginT();
									if (sysmsgsNew.size()>0){
										// A reply holding a single "-1"-tagged entry, or an empty
										// array, counts as no orders (message 2), and anything
										// else redraws (message 0). These messages queue behind
										// this runnable, so WriteXml has committed before the
										// handler reads storage.
										if (sysmsgsNew.size()==1 && "-1".equals(sysmsgsNew.get(0).getTag())){
											handler.sendEmptyMessage(2);
										}else{
											handler.sendEmptyMessage(0);
										}
									}else{
										handler.sendEmptyMessage(2);
									}
								} catch (Exception e) {
									handler.sendEmptyMessage(1);
									e.printStackTrace();
								}
							}
						});
					}					
					
				} catch (IOException e) {
					// Any failure before the post reports message 1, which the handler shows as an
					// error dialog.
					handler.sendEmptyMessage(1);
					e.printStackTrace();
				}catch (JSONException e) {
					handler.sendEmptyMessage(1);
                    e.printStackTrace();
				}catch (Exception e) {
					handler.sendEmptyMessage(1);
                    e.printStackTrace();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
        }).start();
    }	
	
	 /**
	  * Runs on the main thread and dismisses the spinner first. Message 0 reloads the rows from
	  * storage and redraws them only while LogOK is set; 2 shows a no-orders toast; any other
	  * value shows the failure dialog.
	  */
	 private Handler handler = new Handler(){
	  @Override
	  public void handleMessage(Message msg) {
	    try{
	    	if (myDialog!=null){
	    		myDialog.dismiss();
	    	}
	    	if (msg.what == 0){    		
		    	if (LogOK){	    	
		    		if (contents != null) {
						contents.clear();
					}
					contents = initDataXML();
		    		Log.i("129-contents.size", ""+ contents.size() + "");
		    		drawData(contents);	
					Toast.makeText(getApplicationContext(),"空闲订单刷新成功", Toast.LENGTH_SHORT).show();	               
		    	}		    	
    		}else if(msg.what == 2){
				Toast.makeText(getApplicationContext(),"暂时没有空闲订单,请抓紧开始抢单!", Toast.LENGTH_SHORT).show();
			}else{
				new AlertDialog.Builder(DD_NotGet_Lock.this)
				.setIcon(getResources().getDrawable(R.drawable.login_error_icon))
				.setTitle("空闲订单获取失败")
				.setMessage("空闲订单未被刷新，可能是网络未连接或者没有空闲订单，请稍后再试！")
				.setNeutralButton("确定",new DialogInterface.OnClickListener() {	
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) {
	    				dialog.dismiss();				
	    			}
	    		})
				.create().show();
			}
    		Log.i("133-", "Handler_drawData_End");
	    }catch(Exception e){
	       e.printStackTrace();
	    }           
	  }
	 };
	 /**
	  * SimpleAdapter that tints each row's status text by its isOK label; mdata keeps the list
	  * passed in, while getView reads the static contents.
	  */
	 private class setColorAdapter extends SimpleAdapter{
 		List<? extends Map<String, ?>> mdata;
 	    public setColorAdapter(Context context,
 	    		List<? extends Map<String, ?>> data, int resource, String[] from,
 	    		int[] to) {
 	    	super(context, data, resource, from, to);
 	    	mdata=data;
 	    }	

 	    @Override
 	    public View getView(int position, View convertView, ViewGroup parent) {
 	    	// A recycled row view is reused and a new one is inflated only when none is given;
 	    	// super.getView then binds the text and the icon into it.
 	    	if (convertView == null) {
 	    		convertView = LinearLayout.inflate(getBaseContext(), R.layout.ddlistitem, null);
 	    	}	
 	    	TextView textView = (TextView)convertView.findViewById(R.id.ddlistitem_read);  
 	   
 			// The status is read from the static contents rather than mdata, so contents must be
 			// the same list given to this adapter. A row with no "isOK" value reads as "null" and
 			// keeps the default colour.
 			String ss=String.valueOf(contents.get(position).get("isOK"));											
 			// Pending orders are shown in red, complained-about orders in orange and taken ones in
 			// blue.
 			if (ss.equals("待接")){			
 				textView.setTextColor(Color.rgb(255, 0, 0));			
 			}else if (ss.equals("已投诉")){			
				textView.setTextColor(Color.rgb(255, 165, 0));	
 			}else if (ss.equals("已接")){			
				textView.setTextColor(Color.rgb(0, 0, 255));	
 			}

 	        return super.getView(position, convertView, parent);
 	    }		 	   
 	}
	 
  }
