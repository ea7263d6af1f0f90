/*
 * Lists ride orders kept on the phone and refreshes them from the server. Orders live in the
 * SharedPreferences file "awzsysdd" under numbered slots. GetXml loads them into the static
 * sysmsgs list, initDataXML turns each one into a row map, and drawData binds those rows to the
 * ListView with tap and long-press actions. A refresh shows a spinner and starts a worker thread.
 * That thread runs GetDrvPost to merge server orders into sysmsgs and WriteXml to save them, then
 * signals the handler, which reloads from preferences on the UI thread and redraws. sysmsgs,
 * MaxID, contents and LogOK are static fields shared by the worker thread, the handler and the
 * dialogs.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

/**
 * Each onCreate resets the static lists and counters, so a new instance starts from what is in
 * preferences, not from what a previous instance held in memory.
 */
public class DD_My_Push extends Activity { 
    
    private ListView listView;
    private SimpleAdapter adapter;
    /**
     * Number of rows built by the last initData or initDataXML call; a confirmed delete lowers it
     * by one.
     */
    private static int ListCount;

    /**
     * Orders held in memory in slot order (slot 0 first). GetXml rebuilds it, GetDrvPost merges
     * into it on the worker thread, and the delete dialog removes from it.
     */
    private static List<DD> sysmsgs = null;
    /**
     * Orders parsed from the most recent server reply, before they are merged into sysmsgs.
     */
    private static List<DD> sysmsgsNew = null;
    /**
     * Largest numeric order ID seen in preferences, in saved orders or in deleted orders. It is
     * saved under "MaxID" and sent to the server as the MaxTag query value.
     */
    private static Integer MaxID;

    /**
     * Row maps currently bound to the adapter. A list position is used directly as an index into
     * this list when a row is deleted.
     */
    private static List<Map<String, Object>> contents; 
    /**
     * Written by GetDrvPost on the worker thread (true after any reply parses) and read by the
     * handler to choose between redrawing and showing the failure dialog.
     */
    private static boolean LogOK=false;


    private static Bundle bundle;
    private static int onlyone=1;
    private static boolean isFirst = true;
    private static String ACT;

    private ProgressDialog myDialog=null;
    /**
     * Set in onCreate when the launching intent asks for fresh data, and consumed once by
     * onResume.
     */
    private boolean refreshOnResume=false;
    public void onCreate(Bundle savedInstanceState) {

    	try{
	        super.onCreate(savedInstanceState);
	        // requestWindowFeature only takes effect before setContentView, so the no-title
	        // request must come first.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);

	        Window win = getWindow();
	        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
	        int ori = mConfiguration.orientation; //获取屏幕方向
		    // Only a landscape start gets the fullscreen flag; the orientation is checked once, at
		    // creation.
		    if (ori == Configuration.ORIENTATION_LANDSCAPE) {
					win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		    }
	        
	        setContentView(R.layout.dd_my_active);
	        
	        listView = (ListView)findViewById(R.id.plc_list);
	        
	        // The lists are created here rather than where they are declared, so every later
	        // method can assume they are non-null after onCreate.
	        sysmsgs = new ArrayList<DD>();
	        sysmsgsNew = new ArrayList<DD>();
	        
	        ListCount = 0;
	        MaxID = 0;
	        contents = new ArrayList<Map<String, Object>>();
	        // This local bundle hides the static field of the same name; only the launching
	        // intent's extras are read here.
	        Bundle bundle = this.getIntent().getExtras();
	    	if (bundle != null) {
	    		boolean isnew=false;
	    		// A launch with NEW=true starts a network refresh once the first onResume has
	    		// drawn the stored list.
	    		isnew = bundle.getBoolean("NEW", false);
	            if (isnew){
					refreshOnResume=true;
	            }
	        }
	        PubUtils.addActivity(this);
    	}catch(Exception e){e.printStackTrace();
    	// Any failure while building the screen is caught here and reported with a toast, so the
    	// activity stays open with whatever was set up.
    	Toast.makeText(getApplicationContext(), "界面异常，请截图反馈", Toast.LENGTH_LONG).show();}

        

    }

	/**
	 * Runs on the worker thread. WriteXml must follow the merge so that preferences hold the
	 * merged list and the raised MaxID before the handler reloads from them. GetDrvPost catches
	 * its own errors, so WriteXml still runs and rewrites the unchanged list when the fetch fails.
	 */
	private void LoginT(){
		GetDrvPost();    
		WriteXml();
	}  

    /**
     * The list is rebuilt from preferences every time the screen comes to the front, so it
     * reflects whatever is currently saved. The optional network refresh starts only after the
     * stored rows are drawn, so they stay visible under the spinner.
     */
    public void onResume() {

        if(contents!=null)contents.clear();
        contents = initDataXML();
        Log.i("212-contents.size",""+contents.size());
        drawData(contents);
        getUserInfo();
        if(refreshOnResume){
            refreshOnResume=false;
            refreshNews();
        }
        super.onResume();
    }
	// 用户信息为空时从本地配置读取
	private void getUserInfo(){
		// The whole block runs if any of the four values is empty or null, but each assignment
		// below replaces a value only when it is the empty string. A null value is left as it is.
		if("".equals(CARURL.TAXI)||CARURL.TAXI==null||
				"".equals(CARURL.MOB)||CARURL.MOB==null||
				"".equals(CARURL.ALIAS)||CARURL.ALIAS==null||
				"".equals(CARURL.COM)||CARURL.COM==null){
			// Values from the "awztaxi" preferences are trimmed and upper-cased. For example, "
			// abc1 " becomes "ABC1".
			SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
			String mUser = sharedata.getString("Taxi","");
			String mCOM = sharedata.getString("mCOM","");
			String mALIAS = sharedata.getString("mALIAS", "");
			String mMob = sharedata.getString("mob", "");
			if("".equals(CARURL.TAXI))CARURL.TAXI=mUser.trim().toUpperCase();
		    if("".equals(CARURL.ALIAS))CARURL.ALIAS=mALIAS.trim().toUpperCase();
		    if("".equals(CARURL.COM))CARURL.COM=mCOM.trim().toUpperCase();
		    if("".equals(CARURL.MOB))CARURL.MOB=mMob.trim().toUpperCase();
		}
	}
	/**
	 * Reloads sysmsgs from preferences. Slot keys "DD0".."DD(n-1)" hold order IDs, and every field
	 * key is built from the slot, not the ID (e.g. slot 2 gives "DD2Place"). A missing field reads
	 * as "-1", which the list shows as not filled in. A non-numeric stored ID throws here, and
	 * initDataXML catches it.
	 */
	private void GetXml(){
		sysmsgs.clear();
		SharedPreferences sharedata = getSharedPreferences("awzsysdd", 0);

		int i;
		// With no DDCOUNT key, for example after btn_clear, the loop never runs and sysmsgs stays
		// empty.
		int iMsg = sharedata.getInt("DDCOUNT", 0);
		// MaxID starts from the saved value and can only be raised by the stored IDs. For example,
		// a saved 40 with stored IDs 0, 12 and 57 ends at 57.
		MaxID = sharedata.getInt("MaxID", 0);
		for(i=0;i< iMsg;i++){
			DD his = new DD();
			String id=sharedata.getString("DD"+i, "0");
			Integer iid=Integer.parseInt(id);
		    if (MaxID< iid)MaxID = iid;
		    // The slot is known to exist because i is below DDCOUNT, so the "-1" default only
		    // applies to a damaged file.
		    his.setID(sharedata.getString("DD"+i, "-1"));
		    id = "" + i; // fields are kept under the slot: pushed orders all carry ID 0
		    his.setTag(sharedata.getString("DD"+id+"Tag", "-1"));
		    his.setMob(sharedata.getString("DD"+id+"Mob", "-1"));
		    his.setPlace(sharedata.getString("DD"+id+"Place", "-1"));
		    his.setGotoPlace(sharedata.getString("DD"+id+"GotoPlace", "-1"));
		    his.setNeedTime(sharedata.getString("DD"+id+"NeedTime", "-1"));
		    his.setFee(sharedata.getString("DD"+id+"Fee", "-1"));
		    his.setiLAT(sharedata.getString("DD"+id+"iLAT", "-1"));
		    his.setiLNG(sharedata.getString("DD"+id+"iLNG", "-1"));
		    his.setiLAT2(sharedata.getString("DD"+id+"iLAT2", "-1"));
		    his.setiLNG2(sharedata.getString("DD"+id+"iLNG2", "-1"));
		    his.setPinChe(sharedata.getString("DD"+id+"PinChe", "-1"));
		    // A missing acceptance state reads as "0", which the row shows as waiting to be picked
		    // up.
		    his.setisOK(sharedata.getString("DD"+id+"isOK", "0"));			
		    his.setYuYin(sharedata.getString("DD"+id+"YuYin", "0"));

		    sysmsgs.add(his);

		}
		Log.i("270-CActivity","DD.size():"+sysmsgs.size());
		Log.i("271-CActivity","MaxID:"+MaxID);
	}	
	// 将订单列表写入本地配置，同时更新MaxID
	private void WriteXml(){
		SharedPreferences sharedata = getSharedPreferences("awzsysdd", 0); 
		SharedPreferences.Editor sharedata_write = sharedata.edit();
		// Clearing first removes slots left over from a longer previous list. Without it, old
		// "DDn..." keys above the new DDCOUNT would stay in the file.
		sharedata_write.clear();//先要删除以前所有记录
		
		// When the list is empty, DDCOUNT is not written. After the clear above it then reads back
		// as 0.
		if(sysmsgs!=null && sysmsgs.size()>0){
			int i;
			int cnt=sysmsgs.size();
			for(i=0;i<sysmsgs.size();i++){
				int j=i;
                Log.i("sysmsgs.get("+i+").getTag()",sysmsgs.get(i).getTag());
				// A "-1" tag marks an order that is not stored. cnt shrinks so that DDCOUNT counts
				// only the written slots.
				if("-1".equals(sysmsgs.get(i).getTag())) { cnt--;continue;}
		    	String id=sysmsgs.get(i).getID();
		    	// A non-numeric ID throws here, before commit. Because the editor is never
		    	// committed, the earlier clear and puts are all discarded and the saved file stays
		    	// as it was.
		    	int iid=Integer.parseInt(id);
			    if (MaxID< iid)MaxID = iid;
			    // After skips, the slot index moves down by the number skipped so far. For example,
			    // with three orders where the second is tagged "-1", the first goes to DD0, the
			    // second is skipped, the third goes to DD1, and DDCOUNT is 2.
			    j=i-(sysmsgs.size()-cnt);
				sharedata_write.putString("DD"+j, sysmsgs.get(i).getID());
				id = "" + j; // fields are kept under the slot: pushed orders all carry ID 0
				sharedata_write.putString("DD"+id+"Tag", sysmsgs.get(i).getTag());
				sharedata_write.putString("DD"+id+"Mob", sysmsgs.get(i).getMob());
				sharedata_write.putString("DD"+id+"Place", sysmsgs.get(i).getPlace());
				sharedata_write.putString("DD"+id+"GotoPlace", sysmsgs.get(i).getGotoPlace());
				sharedata_write.putString("DD"+id+"NeedTime", sysmsgs.get(i).getNeedTime());
				sharedata_write.putString("DD"+id+"Fee", sysmsgs.get(i).getFee());
			    sharedata_write.putString("DD"+id+"iLAT", sysmsgs.get(i).getiLAT());
			    sharedata_write.putString("DD"+id+"iLNG", sysmsgs.get(i).getiLNG());
			    sharedata_write.putString("DD"+id+"iLAT2", sysmsgs.get(i).getiLAT2());
			    sharedata_write.putString("DD"+id+"iLNG2", sysmsgs.get(i).getiLNG2());
			    sharedata_write.putString("DD"+id+"PinChe", sysmsgs.get(i).getPinChe());
			    sharedata_write.putString("DD"+id+"isOK", sysmsgs.get(i).getisOK());
			    sharedata_write.putString("DD"+id+"YuYin", sysmsgs.get(i).getYuYin());

			}
			sharedata_write.putInt("DDCOUNT", cnt);
		    Log.i("306-WriteXml-DD","MaxID:"+MaxID+" DDCOUNT:"+cnt);
		}
		// MaxID is written even when no orders remain, so the next fetch still sends the highest
		// ID seen.
		sharedata_write.putInt("MaxID", MaxID);
        // commit writes synchronously. This matters because the handler reads the file right after
        // the worker thread finishes.
        sharedata_write.commit();
	}
    /**
     * Network version of initDataXML. It fetches and merges, saves, then builds rows from the
     * merged sysmsgs instead of reading preferences back. The row-building code matches
     * initDataXML and should be kept the same in both.
     */
    private List<Map<String, Object>> initData() {    
        List<Map<String, Object>> contents2 = new ArrayList<Map<String, Object>>();
        ListCount=0;
        
        try{
            GetDrvPost();    
            int sz=sysmsgs.size();
            if(sysmsgs!=null && sz>0){

            	WriteXml();

                // Rows are built from the last slot to the first, so the most recently added order
                // appears at the top of the list.
                for(int i=sysmsgs.size()-1;i>=0;i--){            
                Log.i("254-DD read xml ok","i:"+i+" getID():"+sysmsgs.get(i).getID()+" getTitle()："+sysmsgs.get(i).getPlace());									
                ListCount++;
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("PIC", R.drawable.star);

                String StrFee = sysmsgs.get(i).getFee();
                // For example, a fee of "5" becomes the suffix "(可额外加5元)". "0", "" or "-1" give no
                // suffix.
                if("0".equals(StrFee)||"".equals(StrFee)||"-1".equals(StrFee))StrFee = "";
				else StrFee="(可额外加"+StrFee+"元)";
                
                String StrPlace = sysmsgs.get(i).getPlace();
                // A place longer than 13 characters is cut to its first 13 characters plus "...".
                // The fee suffix is added after the place in both branches.
                if("-1".equals(StrPlace)||"0".equals(StrPlace)||"".equals(StrPlace))
                	map.put("Place", "乘车地点:未填-请与乘客再次沟通确认");
                else{if(StrPlace.length()>13)map.put("Place", "乘车地点:"+StrPlace.substring(0, 13)+"..."+StrFee);
                	else map.put("Place", "乘车地点:"+StrPlace+StrFee);
                }
                
                String nedt="";              
                
                // An ID of "0" marks a pushed order. Its time is shown only when it is not "0".
                // Other orders always show the stored time, even if that time is "-1".
                if("0".equals(sysmsgs.get(i).getID())){
                    if(!"0".equals(sysmsgs.get(i).getNeedTime()))nedt="(推送订单)预约时间:"+sysmsgs.get(i).getNeedTime();
                	else nedt="(推送订单)";
                }else nedt="预约时间:"+sysmsgs.get(i).getNeedTime();
                map.put("NeedTime", nedt);
                
                String StrGotoPlace = sysmsgs.get(i).getGotoPlace();
                if("-1".equals(StrGotoPlace)||"".equals(StrGotoPlace)||"0".equals(StrGotoPlace))
                	StrGotoPlace = "未填写";
                else{if(StrGotoPlace.length()>13)StrGotoPlace=StrGotoPlace.substring(0, 13)+"...";
                }
                
				String StrPinChe = sysmsgs.get(i).getPinChe();
				String StrPCPlace="";
				// For example, a PinChe value of "2" gives "可拼车(2人)". "0", "-1" or "" give "不拼车".
				if("0".equals(StrPinChe)||"-1".equals(StrPinChe)||"".equals(StrPinChe))StrPCPlace = "不拼车";
				else StrPCPlace ="可拼车("+StrPinChe+"人)";
				StrPCPlace = "目的地:"+StrGotoPlace+","+StrPCPlace;
                map.put("GotoPlace", StrPCPlace);

                String isOK = sysmsgs.get(i).getisOK();
                
                // Only "0" or "" and "1" are mapped. Any other value puts no isOK entry in the
                // map, and SimpleAdapter then shows empty text.
                if("0".equals(isOK)||"".equals(isOK))map.put("isOK", "待接");
                if("1".equals(isOK))map.put("isOK", "已接");
                
                // The Prv keys keep the raw stored values, including the untruncated place, for
                // the click handlers in drawData to pass on to other screens.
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
                map.put("PrvisOK", sysmsgs.get(i).getisOK());
                map.put("PrvYuYin", sysmsgs.get(i).getYuYin());

                contents2.add(map);
                }
            }else{
                Toast.makeText(getApplicationContext(), "暂时没有订单", Toast.LENGTH_SHORT).show();
            }
        }catch(Exception e){Log.i("292-exception-onCreate:","onCreate");Toast.makeText(getApplicationContext(), "载入数据出错 :(", Toast.LENGTH_SHORT).show();
	    e.printStackTrace();
        }
        return contents2;
    }

	/**
	 * Builds display rows from preferences only, with no network access. It is used by onResume,
	 * by the handler after a refresh and by btn_clear.
	 */
	public List<Map<String, Object>> initDataXML() {
        List<Map<String, Object>> contents2 = new ArrayList<Map<String, Object>>();
        ListCount=0;
        
        try{
            // If GetXml throws, for example on a non-numeric stored ID, the catch below shows an
            // error toast and returns whatever rows were built, which is none.
            GetXml();    
            int sz=sysmsgs.size();
            if(sysmsgs!=null && sz>0){

                for(int i=sysmsgs.size()-1;i>=0;i--){    
                	Log.i("254-CActivity read xml ok","i:"+i+" getID():"+sysmsgs.get(i).getID()+" getTag()："+sysmsgs.get(i).getTag());
                ListCount++;
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("PIC", R.drawable.star);

                String StrFee = sysmsgs.get(i).getFee();
                if("0".equals(StrFee)||"".equals(StrFee)||"-1".equals(StrFee))StrFee = "";
				else StrFee="(可额外加"+StrFee+"元)";
                
                String StrPlace = sysmsgs.get(i).getPlace();
                if("-1".equals(StrPlace)||"0".equals(StrPlace)||"".equals(StrPlace))
                	map.put("Place", "乘车地点:未填-请与乘客再次沟通确认");
                else{if(StrPlace.length()>13)map.put("Place", "乘车地点:"+StrPlace.substring(0, 13)+"..."+StrFee);
                	else map.put("Place", "乘车地点:"+StrPlace+StrFee);
                }
                
                String nedt="";              
                
                if("0".equals(sysmsgs.get(i).getID())){
                    if(!"0".equals(sysmsgs.get(i).getNeedTime()))nedt="(推送订单)预约时间:"+sysmsgs.get(i).getNeedTime();
                	else nedt="(推送订单)";
                }else nedt="预约时间:"+sysmsgs.get(i).getNeedTime();
                map.put("NeedTime", nedt);
                
                String StrGotoPlace = sysmsgs.get(i).getGotoPlace();
                if("-1".equals(StrGotoPlace)||"".equals(StrGotoPlace)||"0".equals(StrGotoPlace))
                	StrGotoPlace = "未填写";
                else{if(StrGotoPlace.length()>13)StrGotoPlace=StrGotoPlace.substring(0, 13)+"...";
                }
                
                String StrPinChe = sysmsgs.get(i).getPinChe();
                String StrPCPlace="";
                if("0".equals(StrPinChe)||"-1".equals(StrPinChe)||"".equals(StrPinChe))StrPCPlace = "不拼车";
                else StrPCPlace ="可拼车("+StrPinChe+"人)";
                StrPCPlace = "目的地:"+StrGotoPlace+","+StrPCPlace;
                map.put("GotoPlace", StrPCPlace);

                String isOK = sysmsgs.get(i).getisOK();
                
                if("0".equals(isOK)||"".equals(isOK))map.put("isOK", "待接");
                if("1".equals(isOK))map.put("isOK", "已接");
                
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
                map.put("PrvisOK", sysmsgs.get(i).getisOK());
                map.put("PrvYuYin", sysmsgs.get(i).getYuYin());

                contents2.add(map);
                }
            }else{
                Toast.makeText(getApplicationContext(), "暂时没有订单", Toast.LENGTH_SHORT).show();
                
            }
        }catch(Exception e){Log.i("354-exception-onCreate:","onCreate");Toast.makeText(getApplicationContext(), "载入数据出错 :(", Toast.LENGTH_SHORT).show();
	    e.printStackTrace();
        }
        return contents2;
    }
    /**
     * A new adapter is created on every call and both listeners are set again. The five keys in
     * the from array map in order to the five views of R.layout.ddlistitem.
     */
    private void drawData(List<Map<String, Object>> list) {
    
        try{
        adapter = new SimpleAdapter(this, list, R.layout.ddlistitem, 
                new String[] {"PIC", "Place", "NeedTime","GotoPlace","isOK"}, 
                new int[] { R.id.ddlistitem_pic, R.id.ddlistitem_title, R.id.ddlistitem_time,R.id.ddlistitem_from,R.id.ddlistitem_read});
            Log.i("374 contents2.size():",list.size()+" adapter:"+adapter.getCount());
            listView.setAdapter(adapter);
            
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(final AdapterView<?> parent, View view, 
                        final int position, long rowId) {
        
                    // Menu items from R.array.ddcontent are handled by index: 0 opens the order in
                    // DD_Push, 1 calls the passenger, 2 writes a text message, 3 shows the pickup
                    // point on Plc_Map, and 4 deletes the order.
                    new AlertDialog.Builder(DD_My_Push.this)
                          .setTitle("请选择操作")
                          .setItems(R.array.ddcontent, new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int which) {  
                                  String[] titles = getResources().getStringArray(R.array.ddcontent);
                                  String StrPID = "";
                                  String StrMob = "";
                                   String StrPlace = "";
                                    String StriLAT = "";
                                    String StriLNG = "";
                                  if(which==0){
									// getItemAtPosition returns the row map that initDataXML or
									// initData built, so every Prv key read below is present.
									Map<String,Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
								  	Intent intent = new Intent();
					  				intent.setClass(DD_My_Push.this, DD_Push.class);
					  				Bundle bundle = new Bundle();
									StrPID = item.get("ID").toString();
			                        bundle.putString("ID", StrPID);
			                        // The same ID is sent under both ID and TID, and the voice
			                        // value is sent under the key fName.
			                        bundle.putString("TID", StrPID);
			                        bundle.putString("Tag", item.get("PrvTag").toString());
			                        bundle.putString("Mob", item.get("PrvMob").toString());//主叫
			                        bundle.putString("Place", item.get("PrvPlace").toString());
			                        bundle.putString("GotoPlace", item.get("PrvGotoPlace").toString());//目的地
			                        bundle.putString("NeedTime", item.get("PrvNeedTime").toString());//约车时间
			                        bundle.putString("Fee", item.get("PrvFee").toString());//加价
			                        bundle.putString("iLAT", item.get("PrviLAT").toString());
			                        bundle.putString("iLNG", item.get("PrviLNG").toString());
			                        bundle.putString("iLAT2", item.get("PrviLAT2").toString());
			                        bundle.putString("iLNG2", item.get("PrviLNG2").toString());
			                        bundle.putString("PinChe", item.get("PrvPinChe").toString());//拼车人数
			                        bundle.putString("isOK", item.get("PrvisOK").toString());//可接单否
			                        bundle.putString("fName", item.get("PrvYuYin").toString());
					                bundle.putBoolean("isNew",false);
					                intent.putExtras(bundle);
					                startActivity(intent);  
                                }

                                  if(which==1){
                                      Map<String,Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
                                      StrMob = item.get("PrvMob").toString();
                                      try{
	                                      // ACTION_CALL dials straight away. If the dial is
	                                      // refused, for example without the call permission, the
	                                      // Throwable catch shows a toast instead of crashing.
	                                      Intent phoneIntent = new  Intent("android.intent.action.CALL",  
	                                              Uri.parse("tel:" + StrMob));  
	                                      startActivity(phoneIntent);  
                                      }catch (Throwable e) {
						                	Toast.makeText(DD_My_Push.this, "请打开手机的电话程序拨打", Toast.LENGTH_SHORT).show();
						    	            e.printStackTrace();
                                      }
                                  }
                                  if(which==2){
                                      Map<String,Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
                                      StrMob = item.get("PrvMob").toString();
                                      StrPlace = item.get("PrvPlace").toString();
                                    try{
                                        Uri smsToUri = Uri.parse("smsto:"+StrMob);  
                                        Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);  
                                        // The message text is prefilled with the taxi number from
                                        // CARURL.TAXI and the raw pickup place.
                                        mIntent.putExtra("sms_body", "您好！我是出租车"+CARURL.TAXI+"司机，会准时在"+StrPlace+"接您！");  
                                        startActivity(mIntent);
                                    }catch (Throwable e) {
						            	Toast.makeText(DD_My_Push.this, "请打开短信程序发短信", Toast.LENGTH_SHORT).show();
						    	            e.printStackTrace();
                                      }
                                  }
                                  
                                  if(which==3){
                                      Map<String,Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
                                      StriLAT = item.get("PrviLAT").toString();
                                      StriLNG = item.get("PrviLNG").toString();
                                      StrMob = item.get("PrvMob").toString();
                                      StrPlace = item.get("PrvPlace").toString();
	                                  Intent intent = new Intent();
						  			  intent.setClass(DD_My_Push.this, Plc_Map.class);

									  Bundle bundle = new Bundle();
					                  bundle.putString("iLAT", StriLAT);
					                  bundle.putString("iLNG", StriLNG);
					                  bundle.putString("Mob", StrMob);
					                  bundle.putString("Addr", StrPlace);
					                  // isGPS=false is passed to the map screen together with the
					                  // stored pickup coordinates, phone number and address.
					                  bundle.putBoolean("isGPS",false);
					                  intent.putExtras(bundle);
					                
						              startActivity(intent); 
                                	  }
                                 if(which==4){ 
                                     final Map<String,Object> m = (Map<String, Object>) parent.getItemAtPosition(position);
                                     final String delID = m.get("ID").toString();
                                     String tit="是否真的删除该条订单(服务器上仍留存信息)?";
 
                                     new AlertDialog.Builder(DD_My_Push.this)
                                           .setTitle("删除确认")
                                           .setMessage(tit)
                                           .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                               public void onClick(DialogInterface dialog, int which) {
                                                  //删除记录
                                                   Log.i("559 del msg id:",""+delID);
                                    			    // MaxID is raised to the deleted ID so the saved
                                    			    // value stays at least that high after the row is
                                    			    // gone. A non-numeric ID throws here.
                                    			    if (MaxID< Integer.parseInt(delID))MaxID = Integer.parseInt(delID);
 
                                                   // position works as an index into contents only
                                                   // because the adapter was built on the contents list
                                                   // itself.
                                                   contents.remove(position);
                                                   // Every in-memory order with this ID is removed, and
                                                   // i-- keeps the loop from skipping the element that
                                                   // moves into the freed index. Because pushed orders
                                                   // share ID "0", deleting one of them removes all of
                                                   // them from sysmsgs and from the saved file.
                                                   for(int i=0;i<sysmsgs.size();i++){ 
													if(sysmsgs.get(i).getID().equals(delID)){
													Log.i("575 FIND id:",""+delID+" Tag:"+sysmsgs.get(i).getTag());
													sysmsgs.remove(i);i--;
													}
												  }
												  Log.i("578 sysmsgs.remove(i):","size:"+sysmsgs.size());
                                                  // Saving right away means the next GetXml, for
                                                  // example in onResume, no longer sees the deleted
                                                  // order.
                                                  WriteXml();

                                                   ListCount--;
                                                   drawData(contents);  
                                               } 
                                           })
                                           .setNegativeButton("取消", null)
                                           .show();


                                 }
                                 
                              }
                          }).setNegativeButton("取消", new  
                                  DialogInterface.OnClickListener() {  
                        public void onClick(DialogInterface dialog, int which) {  
                        }   
                          }).show();
                    // Returning true consumes the long press, so the tap listener below does not
                    // also open the order.
                    return true;
                }
            });
            
            // A plain tap opens DD_Push with the same extras as menu item 0.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
                @Override
                public void onItemClick(AdapterView<?> parent, View view, 
                        int pos, long id) {  
					Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(pos);
					Intent intent = new Intent();
					intent.setClass(DD_My_Push.this, DD_Push.class);
					Bundle bundle = new Bundle();
	                bundle.putString("ID", item.get("ID").toString());
	                bundle.putString("TID", item.get("ID").toString());
	                bundle.putString("Tag", item.get("PrvTag").toString());
	                bundle.putString("Mob", item.get("PrvMob").toString());//主叫
	                bundle.putString("Place", item.get("PrvPlace").toString());
	                bundle.putString("GotoPlace", item.get("PrvGotoPlace").toString());//目的地
	                bundle.putString("NeedTime", item.get("PrvNeedTime").toString());//约车时间
	                bundle.putString("Fee", item.get("PrvFee").toString());//加价
	                bundle.putString("iLAT", item.get("PrviLAT").toString());
	                bundle.putString("iLNG", item.get("PrviLNG").toString());
	                bundle.putString("iLAT2", item.get("PrviLAT2").toString());
	                bundle.putString("iLNG2", item.get("PrviLNG2").toString());
	                bundle.putString("PinChe", item.get("PrvPinChe").toString());//拼车人数
	                bundle.putString("isOK", item.get("PrvisOK").toString());//可接单否
			        bundle.putString("fName", item.get("PrvYuYin").toString());
	                bundle.putBoolean("isNew",false);
	                intent.putExtras(bundle);
	                startActivity(intent);  
                }  
            });
        }catch(Exception e){Log.i("592-exception-onCreate:","onCreate展现数据出错 :(");Toast.makeText(getApplicationContext(), "展现数据出错 :(", Toast.LENGTH_SHORT).show();
	    e.printStackTrace();
        }
        // This check runs even if binding failed above, so an empty list always gets the first-use
        // hint.
        if(list.size()==0){
            Toast.makeText(getApplicationContext(), "第一次使用订单功能请点击刷新按钮下载", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy(){
    	// Dismissing a still-visible progress dialog before the activity is destroyed prevents a
    	// leaked window error.
    	if(myDialog!=null && myDialog.isShowing())myDialog.dismiss();
    	super.onDestroy();
    }

    /**
     * Builds the current date as year, two-digit month and two-digit day. Calendar.MONTH starts at
     * 0, hence the +1, and padding turns month 3 day 5 into "0305".
     */
    private String GetDate(){
		final Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR); // 获取当前年份
		int mMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份
		String m;
		m=""+mMonth;
		int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当日期
		String d;
		d=""+mDay;
		if(mMonth<10)m="0"+m;
		if(mDay<10)d="0"+d;
		String date = mYear+m+d;
		
		return date;
    }

    @Override
   protected void onPause() {
                        
		super.onPause();
   }
    
    public void locate_back(View v){
        finish();
    }
    /**
     * After confirmation, every saved order key is cleared but MaxID is written back. The later
     * fetches then still send the highest ID seen, while the reload shows an empty list.
     */
    public void btn_clear(View v){
	    new AlertDialog.Builder(DD_My_Push.this)
                .setTitle("清空确认\n是否清空所有订单?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
 					SharedPreferences sharedata = getSharedPreferences("awzsysdd", 0);
			        SharedPreferences.Editor sharedata_write=sharedata.edit();
				    sharedata_write.clear();
					sharedata_write.putInt("MaxID", MaxID);
			        sharedata_write.commit();
					if(contents!=null)contents.clear();
        			// GetXml now finds no DDCOUNT, so sysmsgs is emptied and drawData shows the
        			// empty-list hint.
        			contents = initDataXML();
    		 		drawData(contents);
				  } 
               })
               .setNegativeButton("取消", null)
               .show();
    }
    public void refresh(View v){
		refreshNews();
    }

	private void refreshNews() {
		// myDialog is dismissed by the handler or by onDestroy, so each refresh replaces the
		// previous reference.
		myDialog = new ProgressDialog(this);
		myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myDialog.setMessage("刷新订单中,请稍侯...");
		myDialog.show();

		// The order list is fetched on a separate thread so network work stays off the UI thread.
		// The thread reports back only through the handler.
		new ExcuteRunnable("").start();
	}

	/**
	 * Worker thread for one refresh. It runs LoginT and then sends message 0, or message 1 if
	 * anything thrown escapes LoginT, such as a number error in WriteXml.
	 */
	private class ExcuteRunnable extends Thread{
		 private String dat;
		 ExcuteRunnable(String dat){
			 this.dat = dat;
		 }
        @Override
        public void run(){
             try
             {
            	 Log.i("147-","Thread_run");
                 LoginT();
                 Log.i("149-","Thread_DD(null) ok");
                 // Message 0 is sent even when GetDrvPost failed internally, because that method
                 // catches its own errors and only clears LogOK.
                 handler.sendEmptyMessage(0);  
             }catch (Exception e){
                 LogOK=false;
                 handler.sendEmptyMessage(1);  
            }
        }
    }
	 
    /**
     * The handler is created while the activity is being constructed on the main thread, so
     * handleMessage runs on the UI thread, where it is allowed to touch the list and dialogs.
     */
    private Handler handler=new Handler(){
    @Override
    public void handleMessage(android.os.Message msg) {
    	try{
            if(msg.what==0){Log.i("97","Handler_drawData_Start");
            }
                // The outcome depends on LogOK, not on msg.what. A message 1 clears LogOK before
                // it is sent, so it counts as failure.
                if(LogOK){
	            		if(myDialog!=null)myDialog.dismiss();
                        if(contents!=null)contents.clear();
                        // Rows are rebuilt from the preferences that WriteXml has just committed,
                        // not from sysmsgs directly.
                        contents = initDataXML();
					    	Log.i("129-contents.size",""+contents.size());
						    drawData(contents);
	            		Toast.makeText(getApplicationContext(), "订单刷新成功", Toast.LENGTH_SHORT).show();
            	}else{
            		if(myDialog!=null)myDialog.dismiss();
            		
            		new AlertDialog.Builder(DD_My_Push.this)  
            		.setIcon(getResources().getDrawable(R.drawable.login_error_icon))  
            		.setTitle("订单获取失败")  
            		.setMessage("订单未被刷新，可能是网络未连接或者没有新的订单，请稍后再试！")  
            		.setNeutralButton("确定",new DialogInterface.OnClickListener(){ 
            		    public void onClick(DialogInterface di,int i){ 
            		    	di.dismiss(); 
            		    } 
            		}).create().show();  

            	}
            Log.i("133-","Handler_drawData_End");

	   }catch(Exception ex){
					
			ex.printStackTrace();
			}
          }
     
     };
        
        /**
         * Fetches, saves and redraws on the calling thread through initData. It returns false only
         * if an exception gets out of initData or drawData, which both catch their own errors.
         */
        private boolean GetDataFromNet(){
            boolean bool = false;
            try {
            	if(contents!=null)contents.clear();
            	contents = initData();
                
                drawData(contents);
        
                bool = true;
                
                return bool;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bool;
        }    
	public DD_My_Push() {
		super();
	}
    
    // 根据XML更新
    private void GetDrvPost()
    {boolean isIn=false;
		// The query sends the encoded taxi number, the current MaxID as MaxTag and the phone
		// number. MaxID must already be loaded, from GetXml, for the server to get the right
		// value.
		String xmlUrlPath = CARURL.NEWURL+"GetDDMyPush.php?u="+URLEncoder.encode(CARURL.TAXI)+"&MaxTag="+MaxID+"&mob="+CARURL.MOB;
		try{
		    Log.i("817-xmlUrlPath",xmlUrlPath);
		    // Any network or XML error thrown here goes to the catch below, which clears LogOK and
		    // leaves sysmsgs untouched.
		    sysmsgsNew=URLReadXmlByPull(xmlUrlPath);
		    if(sysmsgsNew!=null && sysmsgsNew.size()>0){
				Log.i("820-sysmsgsNew.size()",""+sysmsgsNew.size());
				for(int i=0;i< sysmsgsNew.size();i++){
					// Incoming orders tagged "-1" are ignored and not merged.
					if(!"-1".equals(sysmsgsNew.get(i).getTag())){
						isIn=false;
						for(int j=0;j< sysmsgs.size();j++){
							// An incoming order replaces an existing one only when both ID and Tag
							// match, and it replaces every such match. For example, if ID "0" with
							// Tag "A" is stored, an incoming ID "0" with Tag "A" replaces it,
							// while ID "0" with Tag "B" is appended.
							if(sysmsgs.get(j).getID().equals(sysmsgsNew.get(i).getID()))
							if(sysmsgs.get(j).getTag().equals(sysmsgsNew.get(i).getTag())){
								isIn=true;
								sysmsgs.set(j, sysmsgsNew.get(i));
							}
						}
						if(!isIn)sysmsgs.add(sysmsgsNew.get(i));			                    
		                Log.i("834-sysmsgsNew.get("+i+").getTag()",sysmsgsNew.get(i).getTag());
				    }                       
				}
				for(int j=0;j< sysmsgs.size();j++){Log.i("836-sysmsgs.get("+j+").getTag()",sysmsgs.get(j).getTag());}
		    }
			// Success means the reply parsed, even if it held no new orders.
			LogOK=true;
			onlyone=2;
		}catch(Exception e){LogOK = false;
			e.printStackTrace();}       
	}
    /**
     * Streams XML from the URL with a pull parser. Each ResultBack element becomes one DD, filled
     * from child elements with the matching names.
     */
    private static List<DD> URLReadXmlByPull(String xmlUrlPath ) throws Exception{
        List<DD> listDrvPost = new ArrayList<DD>(); //存放订单对象的集合
		
		DD drvPost = null; //正在读取的订单

		URL url = new URL(xmlUrlPath);
		XmlPullParserFactory pullParserFactory;
		pullParserFactory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
        InputStream in = url.openConnection().getInputStream();
        try {
        xmlPullParser.setInput(in, "UTF-8");
		int eventType = xmlPullParser.getEventType(); 
		Log.i("850-RLReadXmlByPull","PullParseXML....start....");
        while (eventType != XmlPullParser.END_DOCUMENT) {
        	// getName is null for text events. The string comparisons below are written as
        	// constant.equals(name), so a null name just fails to match.
        	String nodeName = xmlPullParser.getName();
        	switch(eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// A new object is started at each ResultBack. Child elements seen before the
					// first ResultBack are skipped because drvPost is still null.
					if("ResultBack".equals(nodeName)) //开始读取一个订单
					{
						drvPost = new DD();
					}
					if("Result".equals(nodeName)){
					 // nextText consumes the element's text and leaves the parser on that
					 // element's end tag, so the next() call below moves past it.
					 if(drvPost!=null) 	drvPost.setResult(xmlPullParser.nextText()); //nextText()直接获取其子节点的内容
				    }	
				    if("Tag".equals(nodeName)){
				     if(drvPost!=null)drvPost.setTag(xmlPullParser.nextText());
				    }		
				    if("ID".equals(nodeName)){
				    if(drvPost!=null)drvPost.setID(xmlPullParser.nextText());
				    }	
				    if("Mob".equals(nodeName)){
					if(drvPost!=null)drvPost.setMob(xmlPullParser.nextText());
				    }					
					if("Place".equals(nodeName)){
					 if(drvPost!=null) drvPost.setPlace(xmlPullParser.nextText());
				    }						    
					if("GotoPlace".equals(nodeName)){
					 if(drvPost!=null) drvPost.setGotoPlace(xmlPullParser.nextText());
				    }	  					    
					if("NeedTime".equals(nodeName)){
					 if(drvPost!=null) drvPost.setNeedTime(xmlPullParser.nextText());
				    }					
					if("Fee".equals(nodeName)){
					 if(drvPost!=null) drvPost.setFee(xmlPullParser.nextText());
				    }					
				    if("iLAT".equals(nodeName)){
					 if(drvPost!=null) drvPost.setiLAT(xmlPullParser.nextText());
				    }						
					if("iLNG".equals(nodeName)){
					 if(drvPost!=null) drvPost.setiLNG(xmlPullParser.nextText());
				    }					
					if("iLAT2".equals(nodeName)){
					 if(drvPost!=null) drvPost.setiLAT2(xmlPullParser.nextText());
				    }						
					if("iLNG2".equals(nodeName)){
					 if(drvPost!=null) drvPost.setiLNG2(xmlPullParser.nextText());
				    }					
				    if("PinChe".equals(nodeName)){
					 if(drvPost!=null) drvPost.setPinChe(xmlPullParser.nextText());
				    }					
				    if("isOK".equals(nodeName)){
					 if(drvPost!=null) drvPost.setisOK(xmlPullParser.nextText());
				    }					
				    if("YuYin".equals(nodeName)){
					 if(drvPost!=null) drvPost.setYuYin(xmlPullParser.nextText());
				    }					
					break;
				case XmlPullParser.END_TAG:
					// The order is added only when its ResultBack closes, so a reply cut off
					// partway through drops the unfinished order.
					if("ResultBack".equals(nodeName)) //一个订单读取完毕
					{
						listDrvPost.add(drvPost);
					}
					break;
				default:
					break;
			}
			
			eventType = xmlPullParser.next();
			
		}
        } finally {
            // The stream is closed whether parsing finishes or throws, and the exception still
            // reaches GetDrvPost.
            in.close();
        }
        return listDrvPost;
        
	}
}
