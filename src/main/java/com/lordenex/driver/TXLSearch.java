/*
 * Shows a checkable list of drivers that can be narrowed by a search word, and opens a messaging
 * app addressed to the checked rows. onCreate calls initDate, which loads cached drivers from
 * shared preferences in GetXml, downloads XML on a worker thread through GetDrvPost and
 * URLReadXmlByPull, and fills list for MyAdapter. search re-filters the loaded drvs into list with
 * SearchDate, binds a new adapter and resets checkNum to zero. Selection is stored in the map from
 * the static MyAdapter.getIsSelected(), keyed by row position, and dataChanged shows checkNum.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.listview.service.MyAdapter;
import com.listview.service.ViewHolder;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TXLSearch extends Activity {
    private Button bt_selectall, bt_deselectall, bt_cancel, bt_sms;
    private TextView tv_show;
    private EditText editTextSearch;
	/**
	 * Driver records: GetXml refills this list in place, a successful download replaces the
	 * reference, and SearchDate only reads it.
	 */
	private List<DRV> drvs=null;
    private MyAdapter mAdapter;
    /**
     * Adjusted by hand in every handler that changes the selection map; search resets it to 0.
     */
    private int checkNum; // 记录选中的条目数量
    /**
     * Rows currently shown: the full list after initDate, or the matches after search. Position i
     * is key i in MyAdapter.getIsSelected().
     */
    private ArrayList<String> list;
    private ListView lv;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    try{
	        super.onCreate(savedInstanceState);
			// Must be called before setContentView, which is why it runs first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);//取消标题栏
			setContentView(R.layout.txlsearch);
    		lv = (ListView) findViewById(R.id.lv);
    		bt_selectall = (Button) findViewById(R.id.bt_selectall);
    		bt_cancel = (Button) findViewById(R.id.bt_cancelselectall);
    		bt_deselectall = (Button) findViewById(R.id.bt_deselectall);
    		bt_sms = (Button) findViewById(R.id.bt_sms);
    		tv_show = (TextView) findViewById(R.id.tv);
            editTextSearch=(EditText) findViewById(R.id.editTextSearch);
			
            list = new ArrayList<String>();
            drvs=new ArrayList<DRV>();			
            // Blocks until the download ends, so list is complete before the adapter is built.
            initDate();
            mAdapter = new MyAdapter(list, this);
            lv.setAdapter(mAdapter);
    		      		
    		// Marks every position from 0 to size-1 as selected and sets the count to the row
    		// total.
    		bt_selectall.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				for (int i = 0; i < list.size(); i++) {
    					MyAdapter.getIsSelected().put(i, true);
    				}
    				checkNum = list.size(); // 全部选中
    				dataChanged();
    			}
    		});
    		
    		// Unchecks each selected row, lowering checkNum once per row it changes.
    		bt_cancel.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				for (int i = 0; i < list.size(); i++) {
    					if (MyAdapter.getIsSelected().get(i)) {
    						MyAdapter.getIsSelected().put(i, false);
    						checkNum--; // 数量减1
    					}
    				}
    				dataChanged();
    			}
    		});
    		
    		// Inverts each row; with 4 rows and 1 checked, checkNum goes 1 → 0 → 3.
    		bt_deselectall.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				for (int i = 0; i < list.size(); i++) {
    					if (MyAdapter.getIsSelected().get(i)) {
    						MyAdapter.getIsSelected().put(i, false);
    						checkNum--;
    					} else {
    						MyAdapter.getIsSelected().put(i, true);
    						checkNum++;
    					}
    				}
    				dataChanged();
    			}
    		});
        bt_sms.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// hm collects phone numbers of checked rows; j makes only the first one go in
            	// without a leading comma.
            	String hm="";
            	int j=0;
    				for (int i = 0; i < list.size(); i++) {
    					if (MyAdapter.getIsSelected().get(i)) {
                        j++;
    					 if (j<=1){ 
    	                    // The phone is the text after the last space of the row, so both "3Li
    	                    // T9 5551234" and the search form "Li T9 5551234" give "5551234".
    	                    hm = list.get(i).substring(list.get(i).lastIndexOf(" ") + 1);
    					    Log.i("117-j:", j + " i:" + i +" hm:" + hm);
    	                    } 
    	                 else { 
    	                 	// Each later number is added after a comma, giving for example
    	                 	// "5551234,5559876".
    	                 	hm  =  hm + "," + list.get(i).substring(list.get(i).lastIndexOf(" ") + 1);
    	                 	}
        	                    Log.i("121-j:", j + " i:" + i +" hm:" + hm);
    	                 }
    					}    
    					// Runs even when no row is checked, so the intent may carry no recipient.
    					sms(hm);
            }
        });
    		
    		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    					// The row's tag is cast to ViewHolder; toggling the CheckBox and then
    					// storing isChecked keeps the box and the map equal.
    					ViewHolder holder = (ViewHolder) view.getTag();
    					holder.cb.toggle(); // 反转CheckBox的选择状态
    					MyAdapter.getIsSelected().put(position, holder.cb.isChecked());
    					// Each click moves the count by one in the direction of the new state.
    					if (holder.cb.isChecked() == true) {
    						checkNum++;
    					} else {
    						checkNum--;
    					}
    					tv_show.setText("已选中" + checkNum + "项");
    				}
    		});
     }
     catch (Exception e)
     {
			// Any failure while building the screen is printed and reported with a long toast
			// rather than thrown out of onCreate.
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "界面异常，请截图反馈", Toast.LENGTH_LONG).show();    	
    } 
	}
    
	public void btn_back(View v){
		finish();
	}

	/**
	 * Filters by the current text of editTextSearch and binds a fresh MyAdapter over the refilled
	 * list. checkNum is set to 0 because the rows at each position are now different.
	 */
	public void search(View v){
		String schWord=editTextSearch.getText().toString();
		SearchDate(schWord);
	  	mAdapter = new MyAdapter(list, this);
	    lv.setAdapter(mAdapter);
	    checkNum = 0; // 新的列表一项未选
	    dataChanged();
	}
		
	/**
	 * Filters the drivers already held in drvs without reloading them. For each record it builds
	 * "name$phone$taxi" and keeps the record if dat occurs in that string. For example, "T9"
	 * matches "Li$5551234$T9". The match is case-sensitive, and an empty dat keeps every row
	 * because indexOf("") is 0.
	 */
	private void SearchDate(String dat) {
	  try{	
			int sz= drvs.size();
			if(drvs!=null && sz>0){
					Log.i("183drvs.size():", ""+drvs.size());
					list.clear();
					for(int i=0;i<drvs.size();i++)
					{//标题的内容排除掉
					// Records whose driver is "0", the GetXml default for a missing name, never
					// appear in results.
					if (!"0".equals(drvs.get(i).driver)) {
					                   String  drv=drvs.get(i).driver+"$"+drvs.get(i).mob+"$"+drvs.get(i).taxi;
                   if (drv.indexOf(dat) >= 0){
		                    // Search rows have no index prefix, unlike the rows initDate builds,
		                    // so they read "Li T9 5551234".
		                    list.add(drvs.get(i).driver+" "+drvs.get(i).taxi+" "+drvs.get(i).mob+"");
		                    Log.i("drv:", drvs.get(i).driver+" "+drvs.get(i).taxi+" "+drvs.get(i).mob+"");
		                    }
					}
					}
			}
			else {
		            // Reached when drvs is empty; list then keeps its previous rows.
		            Toast.makeText(getApplicationContext(),"没有找到通信录!", Toast.LENGTH_SHORT).show();
			}
	  }
	  catch (Exception e)
	  {
				Log.i("194-exception-onCreate:", "onCreate");
				// Any exception is logged and shown as a short toast; list keeps the rows added
				// before it.
				Toast.makeText(getApplicationContext(), "载入通信录数据出错 :(", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
	  }
    }

	/**
	 * Builds an ACTION_SENDTO intent on an smsto: URI with the comma-separated recipients and a
	 * fixed sms_body. If startActivity throws, for example when no app handles it, a short toast
	 * is shown.
	 */
	private void sms(String hm){
		try{
			Uri smsToUri = Uri.parse("smsto:"+hm);
			Intent mIntent = new Intent( android.content.Intent.ACTION_SENDTO, smsToUri );
			mIntent.putExtra("sms_body", "【公司通知】");
			startActivity( mIntent );
		}catch(Throwable e){
			Toast.makeText(this, "请打开短信程序发短信",Toast.LENGTH_SHORT ).show();
			e.printStackTrace();
		}
	}	
		
	/**
	 * Rebuilds list from cached records, which the download replaces if it parses without error.
	 * Records whose driver is "0" are skipped.
	 */
	private void initDate() {
	  try{		
		   GetXml();		    
		   Thread fetch = new Thread(this::GetDrvPost); // Android refuses network on the UI thread
		   fetch.start();
		   // join makes onCreate wait for the worker, so drvs is read below only after GetDrvPost
		   // has finished with it.
		   fetch.join();
			int sz= drvs.size();
			if(drvs!=null && sz>0){
				//在有新数据时
					Log.i("183drvs.size():", ""+drvs.size());
					list.clear();
					for(int i=0;i<drvs.size();i++)
					{//标题的内容排除掉
					if (!"0".equals(drvs.get(i).driver)) {
		                    // The row is the 1-based index joined to the name, then the taxi and
		                    // phone: i=0, Li, T9, 5551234 gives "1Li T9 5551234". Skipped records
		                    // leave gaps in the numbering.
		                    list.add((i+1)+drvs.get(i).driver+" "+drvs.get(i).taxi+" "+drvs.get(i).mob+"");
		                    Log.i("drv:", (i+1)+drvs.get(i).driver+" "+drvs.get(i).taxi+" "+drvs.get(i).mob+"");
		                    }
					}
			}
			else {
		            // Reached when drvs is empty after both sources.
		            Toast.makeText(getApplicationContext(),"没有找到通信录!", Toast.LENGTH_SHORT).show();
			}
	  }
	  catch (Exception e)
	  {
				Log.i("194-exception-onCreate:", "onCreate");
				// Any exception, including InterruptedException from join, is logged and shown as
				// a short toast.
				Toast.makeText(getApplicationContext(), "载入通信录数据出错 :(", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
	  }
    }
    
    // 刷新listview和TextView的显示
    private void dataChanged() {
        mAdapter.notifyDataSetChanged(); // 通知listView刷新
        tv_show.setText("已选中" + checkNum + "项");
    }
    
 	 /**
 	  * Refills drvs from the "awzdrivers" preferences. DRVCOUNT gives n, and record i comes from
 	  * keys such as DRV<i>CarNo, so n=2 reads DRV0… and DRV1…. Missing strings default to "0" and
 	  * a missing star to 0.
 	  */
 	 public void GetXml() { 
 		 if(drvs!=null && drvs.size()>0)drvs.clear();
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences sharedata = getSharedPreferences("awzdrivers", 0);
		int iMsg = sharedata.getInt("DRVCOUNT", 0);
		int i=0;
		for(i=0;i<iMsg;i++){
			DRV	drv= new DRV();
			drv.star = sharedata.getFloat("DRV"+i+"STAR", 0);
			drv.driver = sharedata.getString("DRV"+i+"DriverName", "0");
			drv.taxi =  sharedata.getString("DRV"+i+"CarNo", "0");
			drv.mob =  sharedata.getString("DRV"+i+"Tel", "0");
			drv.banci =  sharedata.getString("DRV"+i+"BanCi", "0");
			drv.company = sharedata.getString("DRV"+i+"Company", "0");
			drvs.add(drv);
		} 
 	Log.i("228-TXLActivity","hiss0.size():"+drvs.size());
 	if(drvs!=null && drvs.size()>0)
 	{for(i=0;i<drvs.size();i++){
 		Log.i("read xml ok", "i:"+i+" drvs:"+drvs.get(i).driver+" star："+drvs.get(i).star+" date:"+drvs.get(i).date+" mob:"+drvs.get(i).mob+" taxi:"+drvs.get(i).taxi);
 	} 	
 	} 	 
 } 
    
    /**
     * Runs on the worker thread from initDate. It puts CARURL.TAXI, URL-encoded, into the u
     * parameter and on success points drvs at the parsed list. A failure is only printed, leaving
     * the cached records in place.
     */
    public void GetDrvPost()   {
	  String xmlUrlPath="http://203.0.113.10:37280/awzdrv/GetComAddList.asp?u="+URLEncoder.encode(CARURL.TAXI);
		  
	  try {
		  Log.i("170xmlUrlPath", xmlUrlPath);
		  drvs= URLReadXmlByPull(xmlUrlPath);
	  } catch (Exception e) {
		  e.printStackTrace();
	  }
  }

  /**
   * Streams UTF-8 XML from the URL through a pull parser. A ResultBack start tag creates a DRV,
   * its child tags fill the fields from their text, and its end tag adds the DRV to the list.
   * Child tags seen before any ResultBack are ignored while drvPost is null.
   */
  public static List<DRV> URLReadXmlByPull(String xmlUrlPath) throws Exception {
	  List<DRV> listDrvPost = new ArrayList<DRV>();		    
	  DRV drvPost = null;	
	  URL url = new URL(xmlUrlPath);
	  XmlPullParserFactory pullParserFactory;
	  pullParserFactory = XmlPullParserFactory.newInstance();
	  XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
      InputStream in = url.openConnection().getInputStream();
      try {
      xmlPullParser.setInput(in, "UTF-8");
      Log.i("231-RLReadXmlByPull", "PullParseXML....start....");
      
       // 获取事件类型  
		 for (int eventType=xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType=xmlPullParser.next()) {
           // getName is null for text events, so the equals tests below fail for them.
           String nodeName=xmlPullParser.getName();// 获取节点的名字
   	     switch (eventType){
	    case XmlPullParser.START_TAG:
	                      // 当遇到节点标记开始的时候，触发此事件，此时会返回一个节点名
	                      if ("ResultBack".equals(nodeName)) {
	                    	  drvPost=new DRV();
	                      }            
	                      if ("Result".equals(nodeName) && drvPost != null) {
	                          // nextText leaves the parser on the element's end tag, so the loop's
	                          // next() moves past that element.
	                          drvPost.setResult(xmlPullParser.nextText());
                      }
                      if ("DriverName".equals(nodeName)  && drvPost != null) {
                          drvPost.set_driver(xmlPullParser.nextText());
                      }
                      if ("CarNo".equals(nodeName)  && drvPost != null) {
                          drvPost.set_taxi(xmlPullParser.nextText());
                      }
                      if ("Star".equals(nodeName)&& drvPost != null) {
                          // Non-numeric Star text throws NumberFormatException, which ends the
                          // parse and is caught in GetDrvPost.
                          drvPost.set_star(Float.parseFloat(xmlPullParser.nextText()));
                      }
                      if ("Tel".equals(nodeName)&& drvPost != null) {
                          drvPost.set_mob(xmlPullParser.nextText());
                      }
                      if ("BanCi".equals(nodeName)&& drvPost != null) {
                          drvPost.set_banci(xmlPullParser.nextText());
                      }
                      if ("Company".equals(nodeName)&& drvPost != null) {
                          drvPost.set_company(xmlPullParser.nextText());
                      }
                      break;
                  case XmlPullParser.END_TAG:
                      // 当遇到节点标记结束的时候，触发此事件，需要判断结束节点是否是发送节点  
                      if ("ResultBack".equals(nodeName)) {
                    	 listDrvPost.add(drvPost);
                      }
  }
}
return listDrvPost;
      } finally {
          // Closes the stream whether parsing completes or throws.
          in.close();
      }
}
}
