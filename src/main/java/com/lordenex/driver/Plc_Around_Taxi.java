/*
 * Shows taxis near a chosen point on a Baidu map and lets the user open details for one of them.
 * Opening the screen with iLAT/iLNG extras, or pressing the search button, starts a worker thread
 * that asks the server for nearby cars and parses its XML into the static cars list. The handler
 * then runs search_cars on the main thread, which calls createMap to draw the chosen point, one
 * rotated taxi marker and one text label per car, and to fit the view around them. Coordinates are
 * kept as integer millionths of a degree in static fields shared with the worker threads, so a
 * search must set iLAT/iLNG before it runs.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Utils.Md5;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Plc_Around_Taxi extends Activity{
	private static Intent intent = null;
	private static Bundle bundle = null;
	private MapView mMapView = null;
	private BaiduMap mBaiduMap;
	private Button btn_go=null;
	private static String Mob="0";
	/**
	 * Chosen point in millionths of a degree; doSearch refuses to query while either is zero, and
	 * GetCarNearby sends them unchanged to the server.
	 */
	private static int iLAT=0;//用户选定的位置
	private static int iLNG=0;
	private static double LAT=0;
	private static double LNG=0;
	/**
	 * Overwritten by createMap for every car in turn, so after drawing it holds the last car's map
	 * position, which ThreadSearch then reverse-geocodes.
	 */
	private static int iLATBaiDu=0;
	private static int iLNGBaiDu=0;
	private static boolean isGPS=false;
	private static boolean isFirst=false;
	private TextView editText =null;  
	private View mPopView = null;
	/**
	 * Shared between the worker thread that fills it and the main-thread code that draws it; null
	 * means the last query failed, while an empty list means the server returned no cars.
	 */
	private static List<CarPos> cars=null;
	private ProgressBar pb=null;
	private static int ver=0;//0为车载GPS定位；1为随车司机手机定位；
	private ProgressDialog myDialog=null;
	/**
	 * Written by the reverse-geocode thread and read by handlerSearch once that thread has posted
	 * its message.
	 */
	private static boolean SearchOK=false;
	private static String ReturnSearch="";
	private static String ReturnErrSearch="";
	
 	private BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.taxi);  
	private BitmapDescriptor bdMy = BitmapDescriptorFactory.fromResource(R.drawable.marker1);
	private Marker mMarkerA;
	private InfoWindow mInfoWindow;
    private static String CarDes="";
	
	/**
	 * Created on the activity's thread, so handleMessage runs where views may be touched; what is
	 * 0 after a normal query and 1 after an exception, but both paths redraw the map.
	 */
	private Handler handler = new Handler() { 
        @Override 
        public void handleMessage(Message msg) { 
        	if(myDialog!=null) {
        		myDialog.dismiss();
        	}
			Log.i("87-SearchActivity:","Handler_dismiss");
        	if (msg.what==0) {
    			Log.i("89-SearchActivity:","Handler_drawData_Start");
        	}
        	// Runs before the null check, so the map is still redrawn with only the chosen-point
        	// marker when the query failed, and the toast is shown on top.
        	search_cars();
			if(cars!=null) {
				Handler noteler = new Handler(); 
			} else {
				Toast.makeText(getApplicationContext(), "查找出错，可能是无法连接网络，请返回重试", Toast.LENGTH_SHORT).show();
			}
            Log.i("91-SearchActivity:","Handler_drawData_End");
        }; 
	}; 	
	/**
	 * Receives the result of ExcuteRunnableSearch; it always hides the spinner and shows either
	 * the found address or a fallback text.
	 */
	private Handler handlerSearch = new Handler() { 
        @Override 
        public void handleMessage(Message msg) { 
			if (msg.what==0) {
    			Log.i("97","Handler_handlerSearch_Start");
        	}
	        if(SearchOK) {
	        	pb.setVisibility(View.GONE);
	        	if(!"".equals(ReturnSearch)) {
	        		editText.setText(ReturnSearch);// 显示屏幕上  
	        	}
	        } else {
	        	pb.setVisibility(View.GONE);
	        	editText.setText("暂未搜索到地址信息");// 显示屏幕上  
	        }
            Log.i("133-","Handler_handlerSearch_End");
        }; 
	}; 	
	
	/**
	 * Reverse-geocodes the position that createMap left in iLATBaiDu/iLNGBaiDu, and does nothing
	 * when no cars were loaded, leaving SearchOK false.
	 */
	private void ThreadSearch() {
		SearchOK=false;
		if(cars!=null && cars.size()>0) {
			try {
				LatLng pCur =null;
				// Converts from integer millionths to degrees, e.g. 35422821 becomes 35.422821.
				LAT=iLATBaiDu /1e6;
				LNG=iLNGBaiDu /1e6;
				pCur = new LatLng(LAT,LNG);// 初始化地图坐标
				Log.i("==207==ThreadSearch:pCur.Lat:"+pCur.latitude,"pCur.Long:"+pCur.longitude);
				Log.i("start GetAddressT","") ;
    			SearchOK=GetAddressT( pCur);//取得地址
	    		Log.i("End GetAddressT", "ReturnSearch:"+ReturnSearch+" ReturnErrSearch:"+ReturnErrSearch) ;
		    		
	    	} catch (Exception e) {
	    		Log.i("Exception GetAddressT",  "!!!!!!!!!");
	    		e.printStackTrace();
	    	}

		}
	}
      
	/**
	 * Fetches the geocoder XML for p and keeps the text of the formatted_address element in
	 * ReturnSearch; returns true only when that text is non-empty. Any network or parse error
	 * returns false, and the finally block still closes the stream.
	 */
	private boolean GetAddressT(LatLng p) throws Exception {
		String ur="http://api.map.baidu.com/geocoder?output=xml&location="+
				p.latitude+","+p.longitude+"&key=YOUR_BAIDU_MAP_KEY";
		Log.i("In GetAddressT", "ur="+ur);
		
		// Cleared first so that a failed request does not leave the previous address behind for
		// handlerSearch to show.
		ReturnSearch="";
		ReturnErrSearch="";
		boolean bReturn=false;
		InputStream is = null;
		try {
			URL url = new URL(ur);  
	    	XmlPullParserFactory pullParserFactory;
    	    pullParserFactory = XmlPullParserFactory.newInstance();
    	    XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
			Log.i("229-GetAddressT", "getXML......") ;
			is = url.openConnection().getInputStream();
			xmlPullParser.setInput(is, "UTF-8");
			Log.i("231-GetAddressT", "End-getXML") ;
	        int eventType = xmlPullParser.getEventType();
	        String tagName = "";
			Log.i("233-GetAddressT", "eventType:"+eventType) ;
	        while (eventType != XmlPullParser.END_DOCUMENT) {

				
	            try {
	            	// getName is read for every event; for text events it gives null, which the
	            	// switch never compares against a tag name.
	            	tagName = xmlPullParser.getName();
	            } catch (Exception e) {
	            	e.printStackTrace();
	            }
	            
	            switch (eventType) {
		            case XmlPullParser.START_DOCUMENT:
		                break;
		            case XmlPullParser.START_TAG:
		                if ("formatted_address".equals(tagName)) {
			            	// nextText consumes the element's text and moves the parser to its end
			            	// tag, so the following next() continues after the element.
			            	ReturnSearch=xmlPullParser.nextText().toString();
		                }
		                break;
		            case XmlPullParser.END_TAG:
		                break;
		            default:
		                break;
	            }
		        eventType = xmlPullParser.next();
			}
        } catch (Exception e) {
			Log.i("286 Exception baidu addr:", ReturnSearch) ;
			return bReturn;
		} finally {
			closeStream(is);
		}
		if(!"".equals(ReturnSearch)) {
			bReturn=true;
		}
		return bReturn;
	}
	/**
	 * Null-safe close helper shared by every parser here; a failing close is only printed, so it
	 * never hides the method's result.
	 */
	private static void closeStream(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Shows the spinner before starting the thread; handlerSearch hides it again on both the
	 * success and the failure path.
	 */
	private void getNetStr() {
		
		pb.setVisibility(View.VISIBLE);//半圆形转动进度条
		
		ExcuteRunnableSearch runSearch = new ExcuteRunnableSearch("");// 
		runSearch.start();	
	}
	
    public void locate_back(View view) {
		finish();
	}
	
	/**
	 * Button handler: shows a modal spinner that handler dismisses when the worker thread reports
	 * back.
	 */
	public void search_car(View view) {
		myDialog = new ProgressDialog(this);
		
		myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myDialog.setMessage("正在查找附近出租车...\n如果周边出租车未使用爱打的抢单，将无法显示在地图上");
		myDialog.show();
		doSearch();
	}
	/**
	 * Requires a chosen point; otherwise it closes the spinner and the whole screen with a hint to
	 * pick a location first.
	 */
	private void doSearch() {
		
		if(iLAT!=0 && iLNG!=0) {
    		ExcuteRunnable run = new ExcuteRunnable("");
    		run.start();
			
		} else {
			if(myDialog!=null) {
				myDialog.dismiss();
			}
			Toast.makeText(Plc_Around_Taxi.this, "请先拖动地图，并点击地图选定您的位置", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	public void createMap() {
		
		/**
		 * 一定要调用clear()方法 最后调用addOverlay()方法 否则将有出租车无法消除 下次查找将一直显示出租车
		 */

		if(overlayOptions.size()>0) {
			overlayOptions.clear();
			textOption.clear();
			mBaiduMap.clear();
		}
		// Marker for the chosen point; its extra CarDes value "指定位置" is what the click listener
		// later uses to tell it apart from taxi markers.
		LatLng pointCur0 = new LatLng(iLAT/1e6, iLNG/1e6);
		Bundle bundle=new Bundle();
		bundle.putString("CarDes", "指定位置");
		bundle.putFloat("Rota", 0);
		OverlayOptions ooA = null;
		ooA = new MarkerOptions().position(pointCur0).icon(bdMy)
				.zIndex(9).draggable(true).extraInfo(bundle);
		overlayOptions.add(ooA);
		if (cars != null && cars.size()>0) {// 如果私下地图显示我的位置,必须加cars!=null判断否则将报空指针！
			
			for (int i = 0; i < cars.size(); i++) {
				// Lat and Lon arrive as integer millionths of a degree in text form; a non-numeric
				// value throws here, which search_cars catches and reports in the text view.
				int latTmp = Integer.parseInt(cars.get(i).getLat());
				int lonTmp =Integer.parseInt(cars.get(i).getLon());
				ver=Integer.parseInt(cars.get(i).getver());
				CarDes = "车号:" + cars.get(i).getCarNo()+ ",时间:" + cars.get(i).getLastTime();
				LatLng pointCur = new LatLng(0,0);
				// ver 0 positions are raw GPS and are converted into the map's coordinate system;
				// other values are used as they are.
				if(ver==0) {//确定是否车载GPS定位
					pointCur = new LatLng(latTmp/1e6,lonTmp/1e6);//GPS需转换，手机不转换
					CoordinateConverter converter= new CoordinateConverter();
					converter.from(CoordinateConverter.CoordType.GPS);
					converter.coord(pointCur);
					pointCur = converter.convert();//LatLng
					iLATBaiDu=(int) (pointCur.latitude*1e6);
					iLNGBaiDu=(int) (pointCur.longitude*1e6);
					isGPS=true;
				} else {//随车手机定位
					iLATBaiDu=latTmp;//临时用
					iLNGBaiDu=lonTmp;//临时用
					isGPS=false;	
					pointCur = new LatLng(latTmp/1e6, lonTmp/1e6);
				}
				//定位方式		
				String dwfs = "未知";
				// The label is chosen from the raw ver text, so any value other than "0" or "1" is
				// shown as unknown.
				if(cars.get(i).getver().equals("0")) {
					dwfs="车载GPS定位";
				}
				if(cars.get(i).getver().equals("1")) {
					dwfs="司机随车手机定位";
				}
				CarDes+="\n定位方式:"+dwfs;
				String MoreInf = MoreInfo(pointCur,cars.get(i).getDirect(),cars.get(i).getSpeed());
				CarDes+="\n"+MoreInf;//此处调用出租车附近信息，影响显示
				
				// Rough Manhattan distance in metres from millionth-degree differences: 2000 in
				// latitude gives 222 and 1000 in longitude gives 90.46, so dis is 312.
				int dis=(int)(Math.abs(pointCur0.latitudeE6-pointCur.latitudeE6)*111000/1e6+Math.abs(pointCur0.longitudeE6-pointCur.longitudeE6)*90460/1e6);//单位是米，1/100000度为1.1096米
				if(dis>100) {
					// Rounds up to the next hundred: 312 becomes 400, and 12345 becomes 12400,
					// which the branch below shows as 12 km because integer division drops the
					// rest.
					dis=dis/100*100+100;
				}
				// Exactly 100 is neither above nor below 100, so it falls through to the metres
				// branch unchanged.
				if(dis<100) {
					CarDes+=",距离约:"+dis+"米";
				} else {
					
					if(dis>=10000) {
						dis=dis/1000;
						CarDes+=",距离约:"+dis+"公里";
					} else {

						CarDes+=",距离约:"+dis+"米";
					}
				}
				Bundle bundle1=new Bundle();
				bundle1.putString("CarDes", CarDes);
				bundle1.putString("Taxi",cars.get(i).getCarNo());
				bundle1.putString("Mob",cars.get(i).getTel());
				// Stores the converted map position back in millionths, so ClickMapTaxi receives
				// the position as drawn rather than the raw GPS value.
				bundle1.putString("LatLon", (int)(pointCur.latitude*1e6)+","+(int)(pointCur.longitude*1e6));
				bundle1.putFloat("Rota", Float.parseFloat(cars.get(i).getDirect()));
				// Marker rotation is the absolute difference from 360, so a heading of 90 becomes
				// 270 and a heading of 0 becomes 360.
				float rota =(float) Math.abs(Float.parseFloat(cars.get(i).getDirect())-360); 
				ooA = new MarkerOptions().position(pointCur).icon(bdA)
						.zIndex(9).draggable(true).extraInfo(bundle1).rotate(rota).title(cars.get(i).getCarNo());
				overlayOptions.add(ooA);
				OverlayOptions ot = new TextOptions().bgColor(0xAAFFFF00)
					    .fontSize(26).fontColor(0xFFFF0000).text(cars.get(i).getCarNo())
					    .zIndex(19).position(pointCur);
				textOption.add(ot);
			}

		} else {
			Toast.makeText(this, "周边没有车辆", Toast.LENGTH_SHORT).show();
		}
		// Both lists are added in one go after the loop, which is why the old markers have to be
		// cleared at the start of each redraw.
		mBaiduMap.addOverlays(overlayOptions);  
		mBaiduMap.addOverlays(textOption);  
		MapStatusUpdate u = MapStatusUpdateFactory
				.newLatLng(pointCur0);
		mBaiduMap.animateMapStatus(u);
		// Fits the view to the cars once the map has loaded; the positions are recomputed here
		// because the values computed in the loop above are not kept.
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				// 以前四辆车的位置确定地图显示范围
				List<LatLng> points = new ArrayList<LatLng>();
				if (cars != null && cars.size()>0) {
					for (int i = 0; i < cars.size(); i++) {
						// These locals shadow the static fields only inside the loop; the
						// empty-points branch below reads the static chosen point.
						int iLAT = Integer
								.parseInt(cars.get(i).getLat());
						int iLNG = Integer
								.parseInt(cars.get(i).getLon());
						LatLng pointCur = new LatLng(iLAT / 1e6, iLNG / 1e6);// 以百度坐标为单位
						if (Integer.parseInt(cars.get(i).getver()) == 0) {//车载GPS定位需转换
							CoordinateConverter converter = new CoordinateConverter();
							converter.from(CoordinateConverter.CoordType.GPS);
							converter.coord(pointCur);
							pointCur = converter.convert();
						}
						// Only the first four cars returned decide the bounds; later cars are
						// still drawn but may fall outside the view.
						if (i < 4) {
							points.add(pointCur);
						}
					}
				}
				// Happens when cars is null or empty; the view then centers on the chosen point
				// instead of building empty bounds.
				if (points.isEmpty()) {
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(iLAT / 1e6, iLNG / 1e6)));
					return;
				}
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				for (LatLng p : points) {
					builder = builder.include(p);
				}
				LatLngBounds latlngBounds = builder.build();
				// The bounds are fitted to the current pixel size of the map view.
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(
						latlngBounds, mMapView.getWidth(), mMapView.getHeight());
				mBaiduMap.animateMapStatus(u);
			}
		});
		
		// Uses a Button only as a view to render into the info-window bitmap; returning true tells
		// the map the click is handled.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				//响应地图上覆盖物的单击事件
				public boolean onMarkerClick(final Marker marker) {
					Button button = new Button(getApplicationContext());
					button.setBackgroundResource(R.drawable.popup);
					final String carDes=(String) marker.getExtraInfo().get("CarDes");
					float Rota=(Float) marker.getExtraInfo().get("Rota");
					if(carDes.equals("指定位置")) {
						button.setText(carDes);
					} else {
						button.setText(carDes+"\n点击进行其他操作");
					}
					button.setTextColor(getResources().getColor(R.color.c666666));
					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
			            public void onInfoWindowClick() {							 
							// Only taxi markers open the detail screen; the chosen-point marker
							// just shows its label.
							if(!carDes.equals("指定位置")) {
								Intent intent =new Intent();
								intent.setClass(Plc_Around_Taxi.this, ClickMapTaxi.class);
								Bundle bundle=new Bundle();
								bundle.putString("Msg", carDes);
								bundle.putString("Title", (String)marker.getExtraInfo().get("Taxi")+"车辆信息");
								bundle.putString("Taxi", (String)marker.getExtraInfo().get("Taxi"));
								bundle.putString("Mob", (String)marker.getExtraInfo().get("Mob"));
								bundle.putString("LatLon", (String)marker.getExtraInfo().get("LatLon"));
								intent.putExtras(bundle);
								startActivity(intent);
							}
			            }
			        };
					LatLng ll = marker.getPosition();
					// The -22 is the vertical offset of the window relative to the marker
					// position.
					mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -22, listener);
					mBaiduMap.showInfoWindow(mInfoWindow);
					return true;
				}
		        
			});
	}
	
	/**
	 * Overlay options kept across redraws so that createMap can tell from a non-empty list that
	 * old markers must be removed.
	 */
	List<OverlayOptions> overlayOptions = new ArrayList<OverlayOptions>();
	List<OverlayOptions> textOption = new ArrayList<OverlayOptions>();
	/**
	 * Redraws the map and sets the status text from cars: empty list, filled list, or null after a
	 * failed query; any exception while drawing is shown in the text view.
	 */
	private void search_cars(){
		try{
			createMap();
			if(cars!=null){
				if(cars.size()>0){
					editText.setText("指定地点附近车辆已显示在地图中"); 
				}
				if(cars.size()==0){
					editText.setText("没有找到附近车辆");// 显示屏幕上  
				}
			}else{
				editText.setText("出租车位置");// 显示屏幕上  	
			}
		    // After the first search the same button acts as a refresh.
		    btn_go.setText("刷新");
		}
		catch(Exception e){
			editText.setText("获取出租车位置信息失败 请返回重试"+e.toString());// 显示屏幕上  
			e.printStackTrace();
		}
				
	}  
	/** 
	 * 查找出租车
	 */
	private void GetCarNearby() {
		// Reads the logged-in user and district from the saved preferences; missing values become
		// empty strings in the query.
		SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
	    String mUser = sharedata.getString("mUser", "");
	    String QuXian = sharedata.getString("QuXian", "");
	    long t=System.currentTimeMillis();
    	//签封对象的MD5值
    	String sig= Md5.md5(mUser+t+CARURL.UID+CARURL.TAG);
    	// The request carries the first five hex characters of the MD5 of user, time, UID and TAG,
    	// together with the same time t, so the server can recompute it.
    	sig= sig.substring(0, 5);//取前5位

		String xmlUrlPath = CARURL.NEWURL
				+"posSearch/GetNearCarPos.php?isGPS=1&Lat="+iLAT+"&Lon="+iLNG+"&t="+t+"&uid="+mUser+"&quxian="+QuXian+"&sig="+sig;
		Log.e("xmlUrlPath", xmlUrlPath);
		// Cleared before the request so that a failed download leaves null, which handler reports
		// as a network error.
		cars = null;
		try {
			cars = URLReadXmlByPull(xmlUrlPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same geocoder request as GetAddressT, but it writes each found address straight into the
	 * text view while parsing, so it may only run on the main thread, and it returns the last
	 * address found or an empty string.
	 */
	private String GetAddress(LatLng p) throws Exception {
		String ur="http://api.map.baidu.com/geocoder?output=xml&location="+
				p.latitude+","+p.longitude+"&key=YOUR_BAIDU_MAP_KEY";
		Log.i("924-In GetAddress", "ur="+ur);
		
		URL url = new URL(ur);  
    	XmlPullParserFactory pullParserFactory;
        pullParserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
		Log.i("345-URLReadXmlByPull", "getXML......") ;
		InputStream is = url.openConnection().getInputStream();
		try {
		xmlPullParser.setInput(is, "UTF-8");
        int eventType = xmlPullParser.getEventType();
        String tagName = "";
        String addr="";
        while (eventType != XmlPullParser.END_DOCUMENT) {

			
            try {
            	tagName = xmlPullParser.getName();
            } catch (Exception e) {
            	e.printStackTrace();
            }
            
            switch (eventType) {
	            case XmlPullParser.START_DOCUMENT:
	                break;
	            case XmlPullParser.START_TAG:
	                if ("formatted_address".equals(tagName)) {
	                	addr=xmlPullParser.nextText().toString();
	                	editText.setText("位置:"+addr);//显示屏幕上 
	                }
	                break;
	            case XmlPullParser.END_TAG:
	                break;
	            default:
	                break;
            }
	        eventType = xmlPullParser.next();
		}
		Log.i("baidu addr:", addr) ;
		
		return addr;
		} finally {
			closeStream(is);
		}
	}   
	/** 
	 * 计算距离和角度等信息
	 */
	public String MoreInfo(LatLng p,String Direct,String Speed) {
		String rtnStr="";
		LatLng pointCur0 = new LatLng(iLAT, iLNG);
		rtnStr="当前坐标:经度"+p.longitude+",纬度"+p.latitude;
		// A speed of zero or below is reported as stationary and the heading is skipped.
		int sp=Integer.parseInt(Speed);
		if(sp>0) {
			int Dir=Integer.parseInt(Direct);
			rtnStr+="\n行驶方向:"+Dir;
			// Maps the heading in degrees onto eight compass labels, e.g. 30 gives northeast and
			// 350 gives north; values outside 0 to 360 get no label.
			if( (Dir>=0 && Dir<=15) || (Dir>345 && Dir<=360)) {
				rtnStr+="北";			
			} else if(Dir>15 && Dir<=75) {
				rtnStr+="东北";
			} else if(Dir>75 && Dir<105) {
				rtnStr+="东";
			} else if(Dir>=105 && Dir<=165) {
				rtnStr+="东南";
			} else if(Dir>165 && Dir<195) {
				rtnStr+="南";
			} else if(Dir>=195 && Dir<=255) {
				rtnStr+="西南";
			} else if(Dir>255 && Dir<285) {
				rtnStr+="西";
			} else if(Dir>=285 && Dir<=345) {
				rtnStr+="西北";
			} 
			rtnStr+=",速度:"+Speed+"公里/小时";
		}else{
			rtnStr+="\n该车目前静止";
		}
		return rtnStr;
	}
	
	
	/**
	 * Downloads and parses the car list: each ResultBack start tag begins a new CarPos, child tags
	 * fill its fields, and the ResultBack end tag appends it. Child tags seen before the first
	 * ResultBack are ignored because carPos is still null.
	 */
	private static List<CarPos>  URLReadXmlByPull(String xmlUrlPath) throws Exception {  
		List<CarPos> listCarPos = new ArrayList<CarPos>();
		CarPos carPos=null;
		URL url = new URL(xmlUrlPath);  
    	XmlPullParserFactory pullParserFactory;
        pullParserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
		Log.i("345-URLReadXmlByPull", "getXML......") ;
		InputStream is = url.openConnection().getInputStream();
		try {
		xmlPullParser.setInput(is, "UTF-8");
		Log.i("349-RLReadXmlByPull", "PullParseXML....start....") ;
        int eventType = xmlPullParser.getEventType();
        String tagName = "";
        
        while (eventType != XmlPullParser.END_DOCUMENT) {
            tagName = xmlPullParser.getName();
            switch (eventType) {
	            case XmlPullParser.START_DOCUMENT:
	                break;
	            case XmlPullParser.START_TAG:
	                if ("ResultBack".equals(tagName)) {
	                	carPos= new CarPos(); 
	                }
	                if ("Result".equals(tagName) && (carPos != null)) {
	                    carPos.setResult(xmlPullParser.nextText());
	                }
	                if ("CarNo".equals(tagName) && (carPos != null)) {
	                    carPos.setCarNo(xmlPullParser.nextText());
	                }
	                if ("Driver".equals(tagName) && (carPos != null)) {
	                    carPos.setDrv(xmlPullParser.nextText());
	                }
	                if ("Tel".equals(tagName) && (carPos != null)) {
	                    carPos.setTel(xmlPullParser.nextText());
	                }
	                if ("Lat".equals(tagName) && (carPos != null)) {
	                    carPos.setLat(xmlPullParser.nextText());
	                }
	                if ("Lon".equals(tagName) && (carPos != null)) {
	                    carPos.setLon(xmlPullParser.nextText());
	                }
	                if ("LastTime".equals(tagName) && (carPos != null)) {
	                    carPos.setLastTime(xmlPullParser.nextText());
	                }
	                if ("Dis".equals(tagName) && (carPos != null)) {
	                    carPos.setDis(xmlPullParser.nextText());
	                }
	                if ("Speed".equals(tagName) && (carPos != null)) {
	                    carPos.setSpeed(xmlPullParser.nextText());
	                }
	                if ("Direct".equals(tagName) && (carPos != null)) {
	                    carPos.setDirect(xmlPullParser.nextText());
	                }
	                if ("ver".equals(tagName) && (carPos != null)) {
	                    carPos.setver(xmlPullParser.nextText());
	                }
	                break;
	            case XmlPullParser.END_TAG:
	            	if ("ResultBack".equals(tagName)) {
	            		
	            		// Adds the object once per closing tag; the next ResultBack start replaces
	            		// carPos with a fresh object.
	            		listCarPos.add(carPos);  
	                }
	                break;
	            default:
	                break;
            }
	        eventType = xmlPullParser.next();
		}
		return listCarPos;
		} finally {
			closeStream(is);
		}
	}


	/**
	 * Initializes the map SDK before setContentView so that the layout's map view can be created.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			/**地图初始化**/ 
        	SDKInitializer.initialize(getApplicationContext());
			//无标题 
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	Window win = getWindow();
	        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息  
	        int ori = mConfiguration.orientation; //获取屏幕方向  
	        // Only landscape gets full-screen mode; portrait keeps the status bar.
	        if(ori == mConfiguration.ORIENTATION_LANDSCAPE){ //横屏  
	        	//全屏
	        	   win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  
	        }    
	   		setContentView(R.layout.plc_around);	
	   		mMapView = (MapView) findViewById(R.id.bmapView);
	        mBaiduMap =mMapView.getMap();
			try{
		   		btn_go=(Button)findViewById(R.id.btn_go);
		   		editText=(TextView)findViewById(R.id.textview); 
		   		pb=(ProgressBar)findViewById(R.id.pb);
		   		iLAT=0;
		   		iLNG=0;
		   		LAT=0;
		   		LNG=0;
		   		// When no district is set, the default center comes from the saved preferences,
		   		// with built-in values when those are missing too.
		   		if(CARURL.QuXian.equals("0") || CARURL.QuXian.equals("") || CARURL.QuXian.isEmpty() || CARURL.QuXian==null ) {
		    		SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
				    CARURL.qxLat = sharedata.getInt("qxLat", 35422821);//
				    CARURL.qxLng = sharedata.getInt("qxLng", 119533261);
				    
		    	}	
		   		//指定默认要显示出租车的坐标
		   		iLAT=CARURL.qxLat;
		   		iLNG=CARURL.qxLng;			   		
				// Centers on the default point at zoom 16 before any search, so the map has a
				// position even if the extras are missing.
				LatLng ll = new LatLng(iLAT/1e6,iLNG/1e6);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 16);
				mBaiduMap.animateMapStatus(u);
				
				Bundle bundle=this.getIntent().getExtras();
				// The caller passes the chosen point as iLAT/iLNG in millionths of a degree;
				// without extras the screen closes at once.
				if(bundle!=null) {
					iLAT=bundle.getInt("iLAT");
					iLNG=bundle.getInt("iLNG");
					isFirst=true;
					isGPS=true;
					myDialog = new ProgressDialog(this);
					
					myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					myDialog.setMessage("正在查找附近出租车...\n如果周边出租车未使用爱打的抢单，将无法显示在地图上");
					myDialog.show();
					doSearch();
				} else {
					Toast.makeText(this, "请先选定您的位置", Toast.LENGTH_SHORT).show();	
					finish();
				}
			}catch(Exception e){
				// Any setup failure is shown in a dialog asking the user for a screenshot, instead
				// of closing the activity.
				Log.i("plc_around onCreate", e.getMessage().toString());
				e.printStackTrace();
   				AlertDialog.Builder builder = new AlertDialog.Builder(this);
   				builder.setIcon(this.getResources().getDrawable(R.drawable.login_error_icon));
	 			builder.setTitle("错误提示");
	 			builder.setMessage("请将此错误抓屏反馈。Plc_Around:"+e.getMessage().toString());
	 			builder.setNeutralButton("确定", new DialogInterface.OnClickListener(){
	 				@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}});
	 			builder.create().show();	
			}
			//把当前activity加入到管理中
			PubUtils.addActivity(this);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "界面异常，请截图反馈", 1).show();
		}
	}
   
    /**
     * Worker thread for the car query; network work stays off the main thread, and the result is
     * reported back through handler.
     */
    private class ExcuteRunnable extends Thread{  
  		private String dat; 
  		  
  		ExcuteRunnable(String dat){  
  			this.dat=dat;  
  		}  
      
  		@Override  
		public void run() {
			try {
				Log.i("104-SearchActivity:", "Thread_run");
				GetCarNearby();
				Log.i("107-SearchActivity:", "Thread_search_car(null) ok");
				handler.sendEmptyMessage(0);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
			}
		}
    }
    /**
     * Worker thread for reverse geocoding; its result reaches the views only through
     * handlerSearch.
     */
    private class ExcuteRunnableSearch extends Thread {
    	private String dat; 
    	
    	ExcuteRunnableSearch(String dat) {  
    		this.dat=dat;  
    	}  
    	
    	@Override  
    	public void run() { 
    		try {
    			Log.i("147-", "ThreadDD_run");
    			ThreadSearch();
    			Log.i("149-", "Thread_DD ok");
    			handlerSearch.sendEmptyMessage(0);
    		} catch (Exception e) {
    			handlerSearch.sendEmptyMessage(1);
    		}
    	}
    } 

	@Override
	protected void onDestroy() {
		// Dismisses a still-open spinner before the activity's window goes away.
		if(myDialog!=null && myDialog.isShowing()) {
			myDialog.dismiss(); 
		}
		super.onDestroy();
		// The map view and both marker bitmaps are released here, so no marker may be drawn after
		// this point.
		mMapView.onDestroy();
		//回收 bitmap 资源
		bdMy.recycle();
		bdA.recycle();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Forwards the lifecycle to the map view so that it resumes drawing together with the
		// activity.
		mMapView.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Forwards the pause so that the map view stops drawing while the activity is hidden.
		mMapView.onPause();
	}

}
