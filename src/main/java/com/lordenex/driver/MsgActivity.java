/*
 * Shows a driver's notification list: messages are fetched from a server as XML, merged by ID into
 * an in-memory list, saved to the "awzmsg" SharedPreferences file and drawn in a ListView through
 * a SimpleAdapter. A refresh shows a spinner and starts a worker thread that calls GetDrvPost and
 * WriteXml, then messages the main-thread handler. The handler then rebuilds rows with initDataXML
 * and draws them, or shows a failure dialog, depending on LogOK. The fields sysmsgs, sysmsgsNew,
 * MaxID and LogOK are written by the worker thread and read on the main thread. Stored entries use
 * "MSGn" for the ID in slot n and "MSG<id>Title", "MSG<id>Read" and similar keys for the fields of
 * that ID. Tapping a row, or a long-press menu choice, opens Sys_Msg with the row's full text;
 * back navigation returns to MainActivity.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MsgActivity extends Activity {
	
	/**
	 * Static, so it is shared by every instance of this screen; refreshNews replaces it, and both
	 * onDestroy and the handler dismiss it.
	 */
	static private ProgressDialog myDialog = null;
	private String ACT;
	
	private Bundle bundle;
	
	/**
	 * Merged list of known messages; GetXml fills it from storage, GetDrvPost merges server
	 * results into it, and WriteXml and get_sys_info read it.
	 */
	private List<SysMsg> sysmsgs = null;
	/**
	 * The latest batch parsed from the server by GetDrvPost; initDataXML builds its rows from this
	 * list rather than from sysmsgs.
	 */
	private List<SysMsg> sysmsgsNew = null;
	
	/**
	 * GetDrvPost sets this true after a request made with a known user and false when the request
	 * throws; it is left unchanged when no user ID is found. The handler picks its success or
	 * failure branch from it.
	 */
	private boolean LogOK=false;
	
	private boolean isFirst=true;
	/**
	 * MsgID comes from the launching intent's "ID" extra and is sent as the ID query parameter;
	 * MsgIDOld is the last ID that triggered a refresh from onNewIntent.
	 */
	private String MsgID,MsgIDOld;
	/**
	 * Highest numeric message ID seen; GetXml seeds it from the stored "MaxID" and raises it from
	 * stored IDs, and WriteXml raises it further and saves it back.
	 */
	private int MaxID;
	
	/**
	 * Row maps for the adapter: the keys bound in drawData, plus "Prv*" keys that keep the
	 * untruncated fields for the detail screen.
	 */
	private List<Map<String, Object>> contents;
	private SimpleAdapter adapter;
	private ListView listView;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Goes back to MainActivity with clear-top and single-top, so an existing MainActivity
		// instance is reused rather than a new one being stacked, then closes this screen. The
		// method returns false for every key, so no key is reported as consumed here.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			Log.i("70", "KEYCODE_BACK");
 			Intent intent=new Intent(MsgActivity.this,MainActivity.class);  
 	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);  
 	        startActivity(intent);  
 	        finish();
		}
		return false;
	}
    @Override
    protected void onDestroy() {
    	// A dialog still showing when its activity's window goes away leaks that window, so it is
    	// dismissed before super.onDestroy.
    	if (myDialog!=null &&myDialog.isShowing()) {
    		myDialog.dismiss();
    	}
        super.onDestroy();
    }
	 
	/**
	 * Click handler with the same navigation as the back key.
	 */
	public void btn_back(View v){//返回按钮						
		Log.i("80", "btn_back");
		Intent intent=new Intent(MsgActivity.this,MainActivity.class);  
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);  
        startActivity(intent);  
        finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	try {    		
	    	// Only sets up the layout and empty lists here; the rows are drawn in onResume, which
	    	// runs after onCreate.
	    	super.onCreate(savedInstanceState);
	    	requestWindowFeature(Window.FEATURE_NO_TITLE);	    	
	    	setContentView(R.layout.msg_active);
	    	// Starts at "0", so the first onNewIntent carrying any other ID triggers a refresh.
	    	MsgIDOld="0";
	    	listView=(ListView)findViewById(R.id.plc_list);
	    	
	//初始化Sysmsgs对象 
			sysmsgs = new ArrayList<SysMsg>();
			sysmsgsNew = new ArrayList<SysMsg>();
			contents = new ArrayList<Map<String, Object>>();
	//判断是否是新通知打开
			Bundle bundle = this.getIntent().getExtras();
			// With no extras, no refresh starts and MsgID stays null; string concatenation in
			// GetDrvPost then sends the text "null" as the ID.
			if(bundle !=null){
		    	boolean isnew = bundle.getBoolean("NEW",false);
		    	MsgID = bundle.getString("ID");
		    	Log.i("149-","Thread_search_car(null) ok");
		    	if(isnew){	
		    		refreshNews();
		    	}
	    	}

    	} catch (Exception e) {
	        e.printStackTrace();
	        Toast.makeText(
                getApplicationContext(),
                "界面异常，请截图反馈", 1).show();	
    	}
    }


	@Override
	protected void onNewIntent(Intent intent) { 
		super.onNewIntent(intent);
		setIntent(intent);	
		Bundle bundle = this.getIntent().getExtras();
		if(bundle !=null){
	    	boolean isnew = bundle.getBoolean("NEW",false);
	    	MsgID = bundle.getString("ID");
	    	Log.i("224-onNewIntent","onNewIntent ok MsgID:"+MsgID);
	    	if(isnew && (MsgID==null || !MsgID.equals(MsgIDOld))){
	    		MsgIDOld = MsgID;
	    		refreshNews();
	    	}
    	} 

	}  
	
    //重新登录
	private void LoginT() {
			// Runs on the ExcuteRunnable thread: the fetch and merge run first, then the merged
			// list is written, so WriteXml sees the new entries.
			GetDrvPost();
			WriteXml();
			Log.i("200-call Resume start", "call Resume start");	
			// This calls the Activity base onResume, not the override below, so no rows are
			// reloaded here; the handler redraws them afterwards.
			super.onResume();		
			Log.i("200-call Resume end", "call Resume end");
	}
	  
    @Override
    public void onResume() {
    	Log.i("216-onResume","onResume");
    	// Rows are rebuilt from storage each time the screen comes to the front, for example after
    	// returning from Sys_Msg.
    	if(contents!=null){contents.clear();}
    	contents = initDataXML();
    	Log.i("232-contents.size",""+contents.size());
		drawData(contents);
		super.onResume();
    }
    
    /**
     * Loads MSGCOUNT slots into sysmsgs, reading the ID from "MSGi" and the fields by that ID;
     * missing fields default to "-1" and Read defaults to "0". Integer.parseInt throws on a
     * non-numeric ID, which stops the load; initDataXML catches it. Example: MSGCOUNT=2,
     * MSG0="17", MSG1="9" and stored MaxID 12 give MaxID 17.
     */
    public void GetXml(){
    	sysmsgs.clear();
    	SharedPreferences sharedata = getSharedPreferences("awzmsg", 0);	
		int iMsg = sharedata.getInt("MSGCOUNT", 0);
		MaxID = sharedata.getInt("MaxID", 0);
    	for(int i=0;i<iMsg;i++){
    		SysMsg his = new SysMsg();
    		String id = sharedata.getString("MSG"+i, "0");  
    		int    iid= Integer.parseInt(id);
    		if(MaxID<iid){MaxID =iid;}
			his.setID(sharedata.getString("MSG"+i, "-1"));	 
			his.setTitle(sharedata.getString("MSG"+id+"Title", "-1"));
			his.setMsgDate(sharedata.getString("MSG"+id+"MsgDate", "-1"));
			his.setFrom(sharedata.getString("MSG"+id+"From", "-1"));
			his.setMsg(sharedata.getString("MSG"+id+"Msg", "-1"));
			his.setRead(sharedata.getString("MSG"+id+"Read", "0"));
			sysmsgs.add(his);	
    	}
    	Log.i("270-CActivity","hiss0.size():" + sysmsgs.size());   
    	Log.i("271-CActivity","MaxID:" + MaxID);
		if(sysmsgs!=null && sysmsgs.size()>0){
			for(int i=0;i<sysmsgs.size();i++){
		   		Log.i("213-CActivity read xml ok","i:"+i+" getID():" + sysmsgs.get(i).getID() + " getTitle()：" + sysmsgs.get(i).getTitle());  				 				
			}	
		}
    }
    
    public void WriteXml(){//写入首选项
    	// clear() removes every key in the file, including MaxID, before the list is rewritten, so
    	// MaxID is put back at the end.
    	SharedPreferences.Editor sharedata = getSharedPreferences("awzmsg", 0).edit();
		sharedata.clear();
		if(sysmsgs!=null && sysmsgs.size()>0){
			int cnt= sysmsgs.size();
			int j;
			for(int i=0;i < sysmsgs.size(); i++){
				j = i;
				// A title of "-1" is the placeholder for a missing field; such entries are not
				// stored, and cnt drops by one for each of them.
				if(!"-1".equals(sysmsgs.get(i).getTitle())){
					//获取新消息的最大ID
					String id = sysmsgs.get(i).getID();  
		    		int    iid= Integer.parseInt(id);
		    		if(MaxID<iid){MaxID =iid;}
					//覆盖已经删除的消息
					if(cnt < sysmsgs.size()){						
						// Compacts the slots: after k skipped entries, entry i goes to slot i-k.
						// Example: titles valid, "-1", valid at i=0,1,2 write slot 0, then skip
						// (cnt=2), then j=2-(3-2)=1, so MSGCOUNT is 2.
						j= i - (sysmsgs.size() - cnt);
						if(j<0){j=0;}					
					}
					sharedata.putString("MSG"+j, sysmsgs.get(i).getID());	 
					sharedata.putString("MSG"+id+"Title", sysmsgs.get(i).getTitle());
					sharedata.putString("MSG"+id+"MsgDate", sysmsgs.get(i).getMsgDate());
					sharedata.putString("MSG"+id+"From", sysmsgs.get(i).getFrom());
					sharedata.putString("MSG"+id+"Msg", sysmsgs.get(i).getMsg());
					sharedata.putString("MSG"+id+"Read", sysmsgs.get(i).getRead());					
				}
				else{
					cnt--;
				}
			}			
			// With an empty list no MSGCOUNT is written, and GetXml then reads its default of 0.
			sharedata.putInt("MSGCOUNT", cnt);
			Log.i("306-WriteXml-CActivity","MaxID:" + MaxID+" MSGCOUNT:"+cnt);
		}
		sharedata.putInt("MaxID", MaxID);
		// commit writes to disk before it returns; in a refresh this runs on the worker thread.
		sharedata.commit();
	
    }
    
    
    /**
     * Same load as GetXml, but it does not parse IDs or track MaxID, so a non-numeric ID does not
     * throw.
     */
    public void GetXmlBK(){
    	sysmsgs.clear();
    	SharedPreferences sharedata = getSharedPreferences("awzmsg", 0);	
		int iMsg = sharedata.getInt("MSGCOUNT", 0);
    	for(int i=0;i<iMsg;i++){
    		SysMsg his = new SysMsg();
    		String id = sharedata.getString("MSG"+i, "0");  
    		
			his.setID(sharedata.getString("MSG"+i, "-1"));	 
			his.setTitle(sharedata.getString("MSG"+id+"Title", "-1"));
			his.setMsgDate(sharedata.getString("MSG"+id+"MsgDate", "-1"));
			his.setFrom(sharedata.getString("MSG"+id+"From", "-1"));
			his.setMsg(sharedata.getString("MSG"+id+"Msg", "-1"));
			his.setRead(sharedata.getString("MSG"+id+"Read", "0"));
			sysmsgs.add(his);
    	}
    	Log.i("210-CActivity","hiss0.size():" + sysmsgs.size());   		
		if(sysmsgs!=null && sysmsgs.size()>0){
			for(int i=0;i<sysmsgs.size();i++){
		   		Log.i("213-CActivity read xml ok","i:"+i+" getID():" + sysmsgs.get(i).getID() + " getTitle()：" + sysmsgs.get(i).getTitle());  				 				
			}	
		}
    }
    
    /**
     * Clears the file and writes every entry, including "-1" titles, into slots 0..n-1; here Read
     * is keyed by slot index, not by ID.
     */
    public void WriteXmlBK(){//写入首选项
    	SharedPreferences.Editor sharedata = getSharedPreferences("awzmsg", 0).edit();
		sharedata.clear();
		if(sysmsgs!=null && sysmsgs.size()>0){
			int i;
			for(i=0;i<sysmsgs.size();i++){
				String id = sysmsgs.get(i).getID();  
				sharedata.putString("MSG"+i, sysmsgs.get(i).getID());	 
				sharedata.putString("MSG"+id+"Title", sysmsgs.get(i).getTitle());
				sharedata.putString("MSG"+id+"MsgDate", sysmsgs.get(i).getMsgDate());
				sharedata.putString("MSG"+id+"From", sysmsgs.get(i).getFrom());
				sharedata.putString("MSG"+id+"Msg", sysmsgs.get(i).getMsg());
				// Key uses the slot index i, unlike the field keys above, which use the ID.
				sharedata.putString("MSG"+i+"Read", sysmsgs.get(i).getRead());
			}
			sharedata.putInt("MSGCOUNT", i);
		}
		sharedata.commit();
	
    }    
    
	/**
	 * Does not clear first, so keys it does not write, such as the "Read" flags and MaxID, keep
	 * their stored values; MSGCOUNT is overwritten with the list size.
	 */
	public void WriteAXml(){//写入首选项
		SharedPreferences.Editor sharedata = getSharedPreferences("awzmsg", 0).edit();
		if(sysmsgs!=null && sysmsgs.size()>0){
			int i;
			for(i=0;i<sysmsgs.size();i++){
				String id = sysmsgs.get(i).getID();  				
				sharedata.putString("MSG"+i, sysmsgs.get(i).getID());	 
				sharedata.putString("MSG"+id+"Title", sysmsgs.get(i).getTitle());
				sharedata.putString("MSG"+id+"MsgDate", sysmsgs.get(i).getMsgDate());
				sharedata.putString("MSG"+id+"From", sysmsgs.get(i).getFrom());
				sharedata.putString("MSG"+id+"Msg", sysmsgs.get(i).getMsg());			      	
			}			
			sharedata.putInt("MSGCOUNT", i);
		}
		sharedata.commit();
	}
	
	
	/**
	 * Fetches over the network, stores the merged list and builds one row map per merged message,
	 * so it must not run on the main thread. Titles longer than 13 characters are cut: a
	 * 20-character title becomes its first 13 characters plus "...". Any failure shows a toast and
	 * returns the rows built so far.
	 */
	public List<Map<String, Object>> initData() {		
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		try {
			
			GetDrvPost();
			int sz = sysmsgs.size();
			if(sysmsgs!=null && sz>0){
				WriteXml();//写入首选项					
				for(int i=0;i<sysmsgs.size();i++){
		    		Log.i("254-CActivity read xml ok","i:"+i+" getID():" + sysmsgs.get(i).getID() + " getTitle()：" + sysmsgs.get(i).getTitle());  

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("PIC", R.drawable.star);//图标
					String StrTitle=sysmsgs.get(i).getTitle();
					if (StrTitle.length()>13){
						map.put("TITLE",StrTitle.substring(0,13)+"...");
					}else{
						map.put("TITLE",StrTitle);
					}
					map.put("ID", sysmsgs.get(i).getID());
					map.put("MsgDate", "时间:"+sysmsgs.get(i).getMsgDate());//日期					
					map.put("From", "来自:"+sysmsgs.get(i).getFrom());
					map.put("Msg", "内容:"+sysmsgs.get(i).getMsg());
					//是否已读
					SharedPreferences sharedata = getSharedPreferences("awzmsg", 0);	
					// The read flag comes from storage by ID: "0" shows 未读 and "1" shows 已读; any
					// other value puts no "Read" key in the map.
					String isRead = sharedata.getString("MSG"+sysmsgs.get(i).getID()+"Read", "0"); 
					if ("0".equals(isRead)){map.put("Read","未读");}
					if ("1".equals(isRead)){map.put("Read","已读");}
					//详细信息
					map.put("PrvTitle",StrTitle);
					map.put("PrvMsgDate",sysmsgs.get(i).getMsgDate());
					map.put("PrvFrom",sysmsgs.get(i).getFrom());
					map.put("PrvMsg",sysmsgs.get(i).getMsg());
					map.put("PrvRead",sysmsgs.get(i).getRead());
					
					result.add(map);
				}
			}
		} 
		catch (Exception e) {
			Log.i("292-exception-onCreate:", "onCreate");
			
			Toast.makeText(
					getApplicationContext(),
					"载入数据出错 :(", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Reloads sysmsgs from storage through GetXml, but builds its rows from sysmsgsNew, the last
	 * batch fetched from the server; before any fetch that list is empty, and the result is empty.
	 * Title truncation and read-flag lookup work as in initData.
	 */
	public List<Map<String, Object>> initDataXML() {		
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		try {
			
			GetXml();
			int sz = sysmsgsNew.size();
			if(sysmsgsNew!=null && sz>0){
				for(int i=0;i<sysmsgsNew.size();i++){
		    		Log.i("341-CActivity read xml ok","i:"+i+" getID():" + sysmsgsNew.get(i).getID() + " getTitle()：" + sysmsgsNew.get(i).getTitle());  

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("PIC", R.drawable.star);//图标
					String StrTitle=sysmsgsNew.get(i).getTitle();
					if (StrTitle.length()>13){
						map.put("TITLE",StrTitle.substring(0,13)+"...");
					}else{
						map.put("TITLE",StrTitle);
					}
					map.put("ID", sysmsgsNew.get(i).getID());
					map.put("MsgDate", "时间:"+sysmsgsNew.get(i).getMsgDate());//日期					
					map.put("From", "来自:"+sysmsgsNew.get(i).getFrom());
					map.put("Msg", "内容:"+sysmsgsNew.get(i).getMsg());
					//是否已读
					SharedPreferences sharedata = getSharedPreferences("awzmsg", 0);	
					String isRead = sharedata.getString("MSG"+sysmsgsNew.get(i).getID()+"Read", "0"); 
					if ("0".equals(isRead)){map.put("Read","未读");}
					if ("1".equals(isRead)){map.put("Read","已读");}
					//详细信息
					map.put("PrvTitle",StrTitle);
					map.put("PrvMsgDate",sysmsgsNew.get(i).getMsgDate());
					map.put("PrvFrom",sysmsgsNew.get(i).getFrom());
					map.put("PrvMsg",sysmsgsNew.get(i).getMsg());
					map.put("PrvRead",sysmsgsNew.get(i).getRead());
					
					result.add(map);
				}
			}
		} 
		catch (Exception e) {
			Log.i("354-exception-onCreate:", "onCreate");
			
			Toast.makeText(
					getApplicationContext(),
					"载入数据出错 :(", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		return result;
	}
	public void drawData(List<Map<String, Object>> data){
		try {
			

			// A new adapter is built for each call; the five keys map in order to the five view
			// IDs of msglistitem.
			adapter=new SimpleAdapter(this, 
					data,
					R.layout.msglistitem,   		//定义每个Item的布局文件
					new String[] { "PIC","TITLE","MsgDate","From","Read" },//这里列表的索引和下面的组件绑定，但是各个Item可以来自不同的字段
					new int[] {R.id.listitem_pic,R.id.listitem_title,R.id.listitem_time,R.id.listitem_from,R.id.listitem_read} );//分别与上面索引的字段绑定
		    
			Log.i("374 contents2.size():", data.size()+" adapter:" + adapter.getCount());
		    listView.setAdapter(adapter);
		    	
		    // Both listeners are set again on each redraw and replace the earlier ones.
		    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(final AdapterView<?> arg0, View arg1,
						final int arg2, long arg3) {

	    			// Menu entries come from R.array.newscontent: choice 0 opens the detail
	    			// screen, 1 starts an SMS draft with the message body, and 2 copies
	    			// "[from]message" to the clipboard.
	    			new AlertDialog.Builder(MsgActivity.this).setTitle("请选择操作")
					.setItems(R.array.newscontent, 
						new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int which) {
	                		getResources().getStringArray(R.array.hiscontent);
	                		//点击详细信息按钮
	                		if(which==0)
	                		{	
	                			// getItemAtPosition returns the row map from the list given to the
	                			// adapter, so the untruncated "Prv*" values are available.
	                			Map<String, Object> item = (Map<String, Object>)arg0.getItemAtPosition(arg2);	
	                			Intent intent = new Intent();
	                			intent.setClass(MsgActivity.this, Sys_Msg.class);
	                			//向下一个Activity传入参数
	                			Bundle bundle = new Bundle();
	                			bundle.putString("ID", item.get("ID").toString());   			
	                			bundle.putString("Title", item.get("PrvTitle").toString());  
	                			bundle.putString("From", item.get("PrvFrom").toString());  
	                			bundle.putString("Msg", item.get("PrvMsg").toString());  
	                			bundle.putString("MsgDate", item.get("PrvMsgDate").toString());  
	                			intent.putExtras(bundle);
	                			startActivity(intent);   
	                			
	                		}
	                		//点击复制短信按钮
	                		if(which==2)
	                		{
	                			Map<String, Object> item = (Map<String, Object>)arg0.getItemAtPosition(arg2);
	                			ClipboardManager clipboard = (ClipboardManager) MsgActivity.this
	                					.getSystemService(MsgActivity.this.CLIPBOARD_SERVICE);
	                			clipboard.setText("["+item.get("PrvFrom").toString()+"]"+item.get("PrvMsg").toString()); 
	                		}
	                		//点击用信息回复按钮
	                		if(which==1)
	                		{
	                			Map<String, Object> item = (Map<String, Object>)arg0.getItemAtPosition(arg2);
	                			try {
									
									// "smsto:" with no number lets the user pick the recipient;
									// the body travels in the "sms_body" extra.
									Uri smsToUri = Uri.parse("smsto:");
									Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO,
											smsToUri);
									String share_msg = item.get("PrvMsg").toString();
									mIntent.putExtra("sms_body", share_msg);
									startActivity(mIntent);
								} catch (Throwable e) {
									e.printStackTrace();
								}
	                		}
	                	}
	            	}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int which) {
	                	}
	            }).show();			
					return true;
				}
		    	});
		    
		    //=================点击动态列表，获取详细数据=============
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
					public void onItemClick(AdapterView<?> parent, View view, int pos,
							long id) {
						// Sends the untruncated fields so Sys_Msg shows the full title rather than
						// the cut list label.
						Map<String, Object> item = (Map<String, Object>)parent.getItemAtPosition(pos);	
						Intent intent = new Intent();
						intent.setClass(MsgActivity.this, Sys_Msg.class);
						//向下一个Activity传入参数
						Bundle bundle = new Bundle();
						bundle.putString("ID", item.get("ID").toString());   			
						bundle.putString("Title", item.get("PrvTitle").toString());  
						bundle.putString("From", item.get("PrvFrom").toString());  
						bundle.putString("Msg", item.get("PrvMsg").toString());  
						bundle.putString("MsgDate", item.get("PrvMsgDate").toString());  
						intent.putExtras(bundle);
						
						startActivity(intent);
					}
		    				    	
		    	});
			} catch (Exception e) {
				Log.i("474-exception-onCreate:", "onCreate展现数据出错 :(");

				Toast.makeText(getApplicationContext(), "展现数据出错 :(", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			}
	}

	/**
	 * Builds a yyyyMMdd string from the local calendar. Calendar.MONTH counts from 0, hence the
	 * +1; month index 2 and day 5 give m="03" and d="05".
	 */
	public String GetDate(){
		Calendar c = Calendar.getInstance();
	    int mYear = c.get(Calendar.YEAR);
	    int mMonth = c.get(Calendar.MONTH)+1;
	    String m=""+mMonth;
	    int mDay = c.get(Calendar.DAY_OF_MONTH);
	    String d=""+mDay;
		if (mMonth<10){m = "0"+m;}
		if (mDay<10){d = "0"+d;}			
		String date=""+mYear+m+d;
		return date;
	}
	
	@Override
	protected void onPause() {
  		super.onPause();

	}
	
	/**
	 * Click handler with the same navigation as btn_back.
	 */
	public void locate_back(View v){//返回按钮	
		Log.i("608", "locate_back");
		Intent intent=new Intent(MsgActivity.this,MainActivity.class);  
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);  
        startActivity(intent);  
        finish();
		
	}	
	
	public void refresh(View v){//refresh
				
		refreshNews();
	}
	
	public void refreshNews(){//refresh
		
		
		// Must be called on the main thread, since it creates and shows a dialog; each call
		// replaces the static myDialog reference.
		myDialog = new ProgressDialog(this);
		myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myDialog.setMessage("刷新通知中,请稍侯...");
		myDialog.show();
		
		// Started from the handler's queue, after onResume has loaded the stored list, so the
		// worker never merges into a list that the screen is clearing and reloading.
		handler.post(new Runnable() {
			public void run() {
				// The network work runs on its own thread, because network calls on the main
				// thread throw.
				ExcuteRunnable run = new ExcuteRunnable("");
				run.start();
			}
		});
		
	}		
	
	/**
	 * Fetches and redraws on the calling thread. initData and drawData catch their own exceptions,
	 * so this returns false only for an error thrown outside them.
	 */
	private boolean GetDataFromNet(){
		try{			
			if(contents!=null){contents.clear();}
	    	contents = initData();
			drawData(contents);
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}

	}
    /**
     * Created while the activity is built on the main thread, so its messages run there. Message 0
     * (done) and 1 (thread error) both take the LogOK branch; what only affects logging.
     */
    private Handler handler = new Handler(){  
        public void handleMessage(Message msg) {  
        	
        	try
        	{
				if(msg.what==0){
					Log.i("97", "Handler_drawData_Start");
				}				
				if(LogOK){
					if(myDialog!=null){myDialog.dismiss();}
					if(contents!=null){contents.clear();}
			    	// The rows come from initDataXML, which reads the sysmsgsNew batch that the
			    	// worker just fetched.
			    	contents = initDataXML();
			    	Log.i("129-contents.size",""+contents.size());
					drawData(contents);
					Toast.makeText(getApplicationContext(), 
					"通知刷新成功", Toast.LENGTH_SHORT).show();
				}else{

					if(myDialog!=null){myDialog.dismiss();}
		        	new AlertDialog.Builder(MsgActivity.this)
 		    		.setIcon(getResources().getDrawable(R.drawable.login_error_icon))
 		    		.setTitle("通知获取失败")
 		    		.setMessage("通知获取失败，"+"\n请稍后再试！")
 		    		.setNeutralButton("确定", new DialogInterface.OnClickListener() {
 		    			public void onClick(DialogInterface dialog, int whichButton) {
 		    				dialog.dismiss();
 		    			}
 		    		}).create().show();
				}
		    	Log.i("133-", "Handler_drawData_End");	  			
				
        	}catch(Exception e)
        	{
        		e.printStackTrace();
        	}
			
           
        }
    };  	
    
    /**
     * Runs LoginT off the main thread and always reports back to the handler: 0 when LoginT
     * returns, 1 when it throws. GetDrvPost catches its own errors, so a throw here comes from
     * WriteXml, for example parseInt on a non-numeric ID.
     */
    private class ExcuteRunnable extends Thread{
		private String dat;
		ExcuteRunnable(String dat){
			this.dat = dat;
		}
		public void run(){
			try {
		    	Log.i("147-","Thread_run");
				LoginT();
		    	Log.i("149-","Thread_search_car(null) ok");
		    	handler.sendEmptyMessage(0);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
			}
		}
	}
	public void sys_info(View v){
		get_sys_info();
	}
	public void get_sys_info(){
		// Shows the first five merged message titles in a pick list. Tapping one opens Sys_Msg
		// with that message's full fields; when sysmsgs is empty, a plain notice is shown instead.
		try {
			
			Thread fetch = new Thread(this::GetDrvPost); // Android refuses network on the UI thread
			fetch.start();
			// join blocks the calling thread until the fetch ends, so sysmsgs holds the merged
			// result before it is read below.
			fetch.join();
			int sz = sysmsgs.size();
			if(sysmsgs!=null && sz>0){				
				//取出所有消息的Title
				final CharSequence[] items={"","","","",""};				
				for(int i=0;i<sysmsgs.size()&&i<5;i++){
					items[i] = sysmsgs.get(i).getTitle();
				}					
			    new AlertDialog.Builder(this)
			    .setTitle("请选择通知")
			    .setItems(items, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int item) {
                		// A blank row is ignored apart from a log line, so sysmsgs.get(item) is
                		// reached only for filled slots.
                		if (items[item].equals("")){
                			Log.i("onClickdialog","item:"+item + " NULL");
                		}else{
    	                	Intent intent = new Intent();
    	                	intent.setClass(MsgActivity.this, Sys_Msg.class);
    	                	//向下一个Activity传入参数
    	                	Bundle bundle = new Bundle();
    	                	bundle.putString("ID", sysmsgs.get(item).getID());   			
    	                	bundle.putString("Title",sysmsgs.get(item).getTitle() );  
    	                	bundle.putString("From", sysmsgs.get(item).getFrom());  
    	                	bundle.putString("Msg",sysmsgs.get(item).getMsg());  
    	                	bundle.putString("MsgDate", sysmsgs.get(item).getMsgDate());  
    	                	intent.putExtras(bundle);
    	                	startActivity(intent);   	                	
                		}
    	            }
    	          }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
    	        	public void onClick(DialogInterface d, int which) {
    	                   d.dismiss();
    	               }
    	          }).show();    										  
			}else{
		        new AlertDialog.Builder(this)
		        .setMessage("我的日照-司机抢单版\n暂时没有通知")
		        .setNeutralButton("确定", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int whichButton) {
		
		    		}
		    	}).show();	
			}
		} catch (Exception e) {
			Log.i("147-exception-sys_info:", "sys_info");
			
			Toast.makeText(
					getApplicationContext(),
					"载入系统通知出错 :(", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	/**
	 * Finds the user ID, requests messages newer than or matching MsgID, and merges them into
	 * sysmsgs by ID. A new entry replaces each stored entry with the same ID in place; otherwise
	 * it is appended. Example: stored IDs [3,5] and fetched [5,8] give [3, new 5, 8]. Entries
	 * whose title is "-1" are skipped.
	 */
	public void GetDrvPost(){
		try {
			boolean isIn = false;
			
			// The user ID is kept in CARURL.TAXI; when it is empty it is read from "awztaxi",
			// trying "mUser" first and then "Taxi".
			if ("".equals(CARURL.TAXI) || CARURL.TAXI==null){
				SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);	
				String mU = sharedata.getString("mUser", null);
				if(mU==null){
					mU = sharedata.getString("Taxi", null);
				}
				if(mU!=null){						
					CARURL.TAXI = mU;					
				}							
			}
			
			if (!"".equals(CARURL.TAXI) && CARURL.TAXI!=null){
			    //Get的方式
				String xmlUrlPath = CARURL.NEWURL+"GetSysMsg.asp?u="+ URLEncoder.encode(CARURL.TAXI)+"&ID="+MsgID;
								
				// sysmsgsNew is replaced only when parsing succeeds; a thrown error leaves the
				// previous batch in place.
				sysmsgsNew =URLReadXmlByPull(xmlUrlPath);
				if(sysmsgsNew !=null && sysmsgsNew.size()>0){
					for(int i=0;i<sysmsgsNew.size();i++){
				 		if(!"-1".equals(sysmsgsNew.get(i).getTitle())){
				 			isIn=false;
					 		for(int j=0;j<sysmsgs.size();j++){
					 			if(sysmsgs.get(j).getID().equals(sysmsgsNew.get(i).getID())){
					 				isIn=true;
					 				sysmsgs.set(j,sysmsgsNew.get(i));
					 			}
					 		}
					 		if(!isIn){
					 			sysmsgs.add(sysmsgsNew.get(i));
					 		}
				 		}
				 	}
				}

				LogOK=true;
			}else{
				Toast.makeText(getApplicationContext(), "无法确认用户信息,无法获取相关通知", Toast.LENGTH_SHORT).show();
			}
			
		} catch (Exception e) {	
        	LogOK=false;
        	e.printStackTrace();
		}
	}
    /**
     * Opens the URL, parses the response as UTF-8, and returns one SysMsg for each closed
     * ResultBack element, in document order. The call blocks on the network. The stream is closed
     * in finally, whether parsing finishes or throws.
     */
    public static List<SysMsg> URLReadXmlByPull(String xmlUrlPath) throws Exception {  
    	List<SysMsg> listDrvPost = new ArrayList<SysMsg>();
    	SysMsg drvPost = null;  
                //创建一个新的URL对象  
                 URL url = new URL(xmlUrlPath);  
                 //返回一个 PullParserFactory 的新实例  
                 XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();  
                 //由 XmlPullParser 工厂创建一个 XML 的新实例
                 XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
                 //获得输入流    
                 InputStream in = url.openConnection().getInputStream();
                 try {
                 xmlPullParser.setInput(in, "UTF-8"); 
                 
                 Log.i("231-RLReadXmlByPull", "PullParseXML..."+"start...." );
                 Log.i("705-URL", xmlUrlPath);
                 //获得事件类型  
                 int eventType = xmlPullParser.getEventType();  
                 //循环解析XML文件  
                 while(eventType != XmlPullParser.END_DOCUMENT){  
                        // getName is null for events that are not tags, and the equals checks
                        // below then simply fail.
                        String nodeName = xmlPullParser.getName();  
                        switch(eventType){  
                               //文档开始事件，可以在这里进行初始化操作  
                               case XmlPullParser.START_DOCUMENT:{  
                                      
                               }  
                               break;  
                               case XmlPullParser.START_TAG:{  
                                      if("ResultBack".equals(nodeName)){  
                                    	  	  // Each ResultBack start begins a new record; child
                                    	  	  // tags before the first one are ignored because
                                    	  	  // drvPost is still null.
                                    	  	  drvPost = new SysMsg(); 	
                                      }  
                                      if("Result".equals(nodeName) && drvPost!=null){  
                                    	  	 // nextText reads the element's text and leaves the
                                    	  	 // parser on its end tag, so the next() call below
                                    	  	 // moves past the element; it throws if the element
                                    	  	 // holds child tags.
                                    	  	 drvPost.setResult(xmlPullParser.nextText()); 
                                      }  
                                      if("Title".equals(nodeName) && drvPost!=null){
                                    	 drvPost.setTitle(xmlPullParser.nextText());                                    	 
                                      }
                                      if("From".equals(nodeName) && drvPost!=null){	
                                    	  drvPost.setFrom(xmlPullParser.nextText()); 	
                                      } 
                                      if("Msg".equals(nodeName) && drvPost!=null){	
                                    	  drvPost.setMsg(xmlPullParser.nextText()); 	
                                      } 
                                      if("MsgDate".equals(nodeName) && drvPost!=null){	
                                    	  drvPost.setMsgDate(xmlPullParser.nextText()); 	
                                      }  
                                      if("Click".equals(nodeName) && drvPost!=null){	
                                    	  drvPost.setClicks(xmlPullParser.nextText()); 	
                                      }
                                      if("ID".equals(nodeName) && drvPost!=null){	
                                    	  drvPost.setID(xmlPullParser.nextText()); 	
                                      }  
                                      if("Read".equals(nodeName) && drvPost!=null){	
                                    	  drvPost.setRead(xmlPullParser.nextText()); 	
                                      }
                               }  
                               break;  
                               case XmlPullParser.END_TAG:{  
                                      //结束标签   
                            	   	  if ("ResultBack".equals(nodeName)) {
                            	   		  // A record is added only when its ResultBack element
                            	   		  // closes, so fields read after that change no stored
                            	   		  // record.
                            	   		  listDrvPost.add(drvPost);
                            	   	  }                            	   	
                                 }  
                               break;  
                        }  
                       eventType = xmlPullParser.next();  
                 }  
                 return listDrvPost;  
                 } finally {
                     in.close();
                 }
          }
}
