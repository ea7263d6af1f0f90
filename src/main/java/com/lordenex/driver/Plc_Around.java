/*
 * Shows taxis near the driver on a Baidu map and lets the user open details for one of them.
 * onCreate centres the map on a stored district point, shows a spinner and calls doSearch.
 * doSearch fills CARURL's location from preferences when needed, then starts an ExcuteRunnable
 * thread that fetches and parses the car XML into the static cars list. The main-thread handler
 * then calls search_cars and createMap to draw markers and wire marker clicks to ClickMapTaxi. A
 * separate path (getNetStr, ExcuteRunnableSearch, GetAddressT) reverse-geocodes a point into
 * ReturnSearch and SearchOK, and handlerSearch shows the result.
 */
package com.lordenex.driver;

import android.annotation.SuppressLint;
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

public class Plc_Around extends Activity {
	private View mPopView = null;
	/**
	 * Marker icons are created once per activity and recycled in onDestroy, so no overlay may be
	 * drawn with them after that.
	 */
	private BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.taxi);
	private BitmapDescriptor bdMy = BitmapDescriptorFactory.fromResource(R.drawable.marker1);
	private MapView mMapView=null;
	private BaiduMap mBaiduMap;
	private TextView editText;
	private ProgressBar pb;
	private static Intent intent;
	private static Bundle bundle;  
	private InfoWindow mInfoWindow;
	/**
	 * iLAT and iLNG hold raw integer microdegrees, e.g. 35422821 / 1e6 = 35.422821. iLATBaiDu and
	 * iLNGBaiDu hold the same point after conversion to Baidu coordinates; both pairs are
	 * overwritten for each car in createMap.
	 */
	private int iLAT, iLNG, ver, iLATBaiDu,iLNGBaiDu;
	private double LAT, LNG;//出租车地图经纬度
	private  boolean isGPS;//出租车是否是GPS定位
	private String Mob = "0";
	/**
	 * Static, so the list is shared between instances; GetCarNearby sets it to null before each
	 * fetch, and null then means the fetch failed.
	 */
	private static List<CarPos> cars=null;
    private ProgressDialog myDialog = null;
    /**
     * Written by GetAddressT on a worker thread and read by handlerSearch on the main thread;
     * CarDes is rebuilt for each car in createMap.
     */
    private static String ReturnSearch,ReturnErrSearch,CarDes="";
    private static boolean isFirst,SearchOK=false;
    private Button btn_go;

    /**
     * Created on the main thread, so handleMessage runs there and may touch views; ExcuteRunnable
     * posts 0 on success and 1 on an exception.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (myDialog != null)   myDialog.dismiss();
            Log.i("87-SearchActivity:", "Handler_dismiss");
            if (msg.what == 0) {
                Log.i("89-SearchActivity:", "Handler_drawData_Start");
            }
            // search_cars runs for both message codes, so the map is redrawn or cleared even after
            // a failed fetch.
            search_cars();
            // A null or empty list gets the same toast, so the user cannot tell a network error
            // apart from no cars nearby.
            if (cars != null && cars.size() > 0) {
                Handler handler1 = new Handler();
            } else {
                Toast.makeText(Plc_Around.this.getApplicationContext(), "查找出错，可能是无法连接网络，请返回重试" , Toast.LENGTH_SHORT).show();
            }
            Log.i("91-SearchActivity:", "Handler_drawData_End");
        }
    };

    @SuppressLint("HandlerLeak")
	public Handler handlerSearch = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0)  Log.i("97", "Handler_handlerSearch_Start");
			if (SearchOK) {
				pb.setVisibility(View.GONE);
				// On success ReturnSearch is non-empty, because GetAddressT returns true only
				// then.
				if (!"".equals(ReturnSearch)) {
					editText.setText(ReturnSearch);
				}
			} else {
				pb.setVisibility(View.GONE);
				editText.setText("暂未搜索到地址信息" );
			}
			Log.i("133-", "Handler_handlerSearch_End");
		}
	};
	/**
	 * Runs on the worker thread. It geocodes the iLATBaiDu/iLNGBaiDu pair, which createMap last
	 * set from the final car in the list. With no cars it leaves SearchOK false, so handlerSearch
	 * shows the "not found" text.
	 */
	private void ThreadSearch() {
		SearchOK = false;
		if (cars!=null && cars.size() > 0) {
			LAT = iLATBaiDu/1e6; LNG = iLNGBaiDu/1e6;
			LatLng pCur = new LatLng(LAT,LNG);
			Log.i("=="+207+"==","pCur.Long:"+pCur.longitude+"pCur.Lat:"+pCur.latitude);
			try {
				Log.i("start GetAddressT", "");
				// Exceptions are caught here, so ExcuteRunnableSearch always posts 0, and SearchOK
				// carries the real outcome.
				SearchOK = GetAddressT(pCur);
				Log.i("End GetAddressT", "ReturnSearch:"+ReturnSearch+" ReturnErrSearch:"+ReturnErrSearch);
			} catch (Exception e) {
				Log.i("Exception GetAddressT", "!!!!!!!!!");
				e.printStackTrace();
			}
		}
	}

    /**
     * Streams the geocoder XML and keeps the text of the last formatted_address element in
     * ReturnSearch. Any network or parse failure returns false with ReturnSearch cleared.
     * Otherwise it returns true only when some address text was found.
     */
    private  boolean GetAddressT(LatLng point) throws Exception {
		String ur="http://api.map.baidu.com/geocoder?output=xml&location="+point.latitude+","+point.longitude+"&key=YOUR_BAIDU_KEY";
		Log.i("In GetAddressT","ur="+ur);
		ReturnSearch = "";ReturnErrSearch = "";
		InputStream is = null;
		try {
			URL url = new URL(ur);
			XmlPullParserFactory pullParserFactory= XmlPullParserFactory. newInstance();
			XmlPullParser xmlPullParser= pullParserFactory.newPullParser();
			Log.i("229-GetAddressT","getXML......");
			// 3.设置输入流，并指定编码方式
			is = url.openConnection().getInputStream();
			xmlPullParser.setInput(is,"UTF-8");
			Log.i("231-GetAddressT","End-getXML");
			int eventType= xmlPullParser.getEventType();
			Log.i("233-GetAddressT","eventType:"+eventType);
			String nodeName = "";
			//开始循环遍历
			while (eventType!= XmlPullParser.END_DOCUMENT) {
				try {
					// getName can fail or return null on non-tag events; the guard keeps the
					// previous name, and only START_TAG events use it.
					nodeName = xmlPullParser.getName();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (eventType == XmlPullParser.START_TAG) {
					if ("formatted_address".equals(nodeName)) {
						ReturnSearch = xmlPullParser.nextText();
					}
				}
				eventType= xmlPullParser.next();
			}
		} catch (Exception e) {
			Log.i("ERR", "286 Exception baidu addr:"+ReturnSearch);
			return false;
		} finally {
			if (is != null) {
				try { is.close(); } catch (Exception e) { e.printStackTrace(); }
			}
		}
		return !"".equals(ReturnSearch);
    }
    /**
     * Shows the progress bar (0 is View.VISIBLE) and starts the geocoding thread; handlerSearch
     * hides the bar again.
     */
    public void getNetStr(){
		pb.setVisibility(0);
		ExcuteRunnableSearch ThreadDD = new ExcuteRunnableSearch("");
		ThreadDD.start();
    }
    /**
     * The dat field is stored but never read by run; the thread only calls ThreadSearch and posts
     * the result to handlerSearch.
     */
    class ExcuteRunnableSearch extends Thread {
		private String dat = "";
		ExcuteRunnableSearch(String dat) {
			this.dat = dat;
		}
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
	public void locate_back(View view) {
		Plc_Around.this.finish();
	}
	public void search_car(View view) {
		myDialog = new ProgressDialog(this);
		myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myDialog.setMessage("正在查找附近出租车...\n如果周边出租车未使用快车通的抢单，将无法显示在地图上");
		myDialog.show();
		doSearch();
	}
	/**
	 * Precondition for searching: a Baidu-coordinate position in CARURL no more than 60 seconds
	 * old. For example, a LocTime 100 seconds before now shows the toast and cancels the spinner
	 * instead of starting a thread.
	 */
	private void doSearch() {
		int curTime = (int) (System.currentTimeMillis() / 1000);
		// When any of the four values is 0, they are loaded from the "gps" preferences. Non-zero
		// bdlat/bdlng are kept, while DIS and LocTime are always overwritten, and DIS defaults to
		// 3000.
		if (CARURL.bdlat==0 || CARURL.bdlng==0 || CARURL.LocTime==0 || CARURL.DIS==0) {
			SharedPreferences sharedata = getSharedPreferences("gps", 0);
			int iDIS = sharedata.getInt("DIS", 3000);
			int bdlat= sharedata.getInt("bdlat", 0);
			int bdlng= sharedata.getInt("bdlng", 0);
			int loctime= sharedata.getInt("loctime", 0);
			if (CARURL.bdlat==0)  CARURL.bdlat= bdlat;
			if (CARURL.bdlng==0)  CARURL.bdlng= bdlng;
			CARURL.DIS= iDIS;
			CARURL.LocTime= loctime;
		}
		if (CARURL.bdlat==0 || CARURL.bdlng==0 || curTime-CARURL.LocTime>60)  {//请先打开网络让APP定位
			if (myDialog!=null)  myDialog.dismiss();
			Toast.makeText(this,"请先确定您的位置!需要开始抢单才有位置信息",0).show();
		} else {
			ExcuteRunnable ThreadDD = new ExcuteRunnable("");
			ThreadDD.start();
		}
	}
	/**
	 * Worker thread for the car search. Network work stays off the main thread, and the outcome
	 * reaches the UI only through handler.
	 */
	class ExcuteRunnable extends Thread {
		private String dat = "";
		ExcuteRunnable(String dat) {
			this.dat = dat;
		}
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
	 * Rebuilds every overlay from cars. The first car is drawn with bdMy as "我的位置" and is the
	 * origin for the other cars' distances and the initial camera centre. Each other car gets a
	 * rotated taxi marker with a text label, and a Bundle that the click listener reads back.
	 */
	public void createMap() {
        LatLng pointCur0 = null;
		if (overlayOptions.size()>0) {
			for (int i=0; i<overlayOptions.size(); i++) {
				overlayOptions.remove(i);
			}
			if (textOption.size()>0) {
				for (int i=0; i<textOption.size(); i++) {
					textOption.remove(i);
				}
			}
			// Clearing both lists and the map before rebuilding stops a refresh from stacking new
			// markers on old ones.
			overlayOptions.clear();
			textOption.clear();
			mBaiduMap.clear();
		}
        if (cars!=null && cars.size() > 0) {
			for (int i = 0; i <cars.size(); i++) {
				iLAT = Integer.parseInt(cars.get(i).getLat());
				iLNG = Integer.parseInt(cars.get(i).getLon());
				ver = Integer.parseInt(cars.get(i).getver());
				CarDes = "车号:"+cars.get(i).getCarNo()+",时间:"+cars.get(i).getLastTime();
				LatLng pointCur;
				// ver 0 means raw GPS, converted to Baidu coordinates with CoordinateConverter.
				// Any other ver is taken as already in Baidu coordinates.
				if (ver==0) { //是GPS
					pointCur = new LatLng(iLAT/1e6, iLNG/1e6);
					CoordinateConverter converter = new CoordinateConverter();
					converter.from(CoordinateConverter.CoordType.GPS);
					converter.coord(pointCur);
					pointCur = converter.convert();
					iLATBaiDu = (int) (pointCur.latitude*1e6);
					iLNGBaiDu = (int) (pointCur.longitude*1e6);
					isGPS = true;
				} else {
					iLATBaiDu = iLAT;
					iLNGBaiDu = iLNG;
					isGPS = false;
					pointCur = new LatLng(iLATBaiDu/1e6, iLNGBaiDu/1e6);
				}
				String dwfs="未知";
				if (cars.get(i).getver().equals("0")) {
					dwfs="车载GPS定位";
				}
				if (cars.get(i).getver().equals("1")) {
					dwfs="司机随车手机定位";
				}
				CarDes += "\n定位方式:"+dwfs;
				// MoreInfo reads the raw iLAT/iLNG just set above, so the coordinates it prints
				// are the pre-conversion values.
				String MoreInf = MoreInfo(pointCur,cars.get(i).getDirect(),cars.get(i).getSpeed());
				CarDes += "\n"+MoreInf;
				if (i==0) {
					pointCur0 = new LatLng(iLATBaiDu/1e6, iLNGBaiDu/1e6);//以列表中的第一个位置为中心
					Bundle bundle = new Bundle();
					bundle.putString("CarDes", "我的位置");
					bundle.putFloat("Rota", Float.parseFloat(cars.get(i).getDirect()));
					OverlayOptions ooA = new MarkerOptions().position(pointCur0).icon(bdMy).zIndex(9).draggable(true).extraInfo(bundle);
					overlayOptions.add(ooA);
				} else {
					int dis,dis100;
					// Approximate metres from degree differences, 111000 per degree of latitude
					// and 90460 per degree of longitude. Example: differences of 1000 and 2000
					// microdegrees give 111 + 180.92, so dis is 291 and dis100 is 300.
					dis=(int) (Math.abs(pointCur0.latitudeE6-pointCur.latitudeE6)*111000/1e6 +
							Math.abs(pointCur0.longitudeE6-pointCur.longitudeE6)*90460/1e6);//如果有余数加100米
					// Values over 100 round up to the next hundred, so 12345 becomes 12400. From
					// 10000 up it is shown in whole kilometres, using integer division: 12400 /
					// 1000 gives 12.
					if (dis>100) {
						dis100=(dis/100)*100+100;
					} else {
						dis100=dis;
					}
					if (dis100<100) {
						CarDes += ",距离约:"+dis100+"米";
					} else {
						if (dis100>=10000) {
							dis100=dis100/1000;
							CarDes += ",距离约:"+dis100+"公里";
						} else {
							CarDes += ",距离约:"+dis100+"米";
						}
					}
					Bundle bundle = new Bundle();
					bundle.putString("CarDes", CarDes);
					bundle.putString("Taxi", cars.get(i).getCarNo());
					bundle.putString("Mob", cars.get(i).getTel());
					bundle.putString("LatLon", (int) (pointCur.latitude*1e6) + "," + (int) (pointCur.longitude*1e6));
					bundle.putFloat("Rota", Float.parseFloat(cars.get(i).getDirect()));
                    // The marker is rotated by the absolute difference between the heading and
                    // 360; for example, a heading of 90 gives 270 and a heading of 0 gives 360.
                    float rota = (float)Math.abs(Float.parseFloat(cars.get(i).getDirect()) - 360);
                    overlayOptions.add(new MarkerOptions().position(pointCur).icon(bdA).zIndex(9).draggable(true).extraInfo(bundle).rotate(rota).title(cars.get(i).getCarNo()));
                    textOption.add(
                            new TextOptions().bgColor(0xAAFFFF00).fontSize(26).fontColor(0xFFFF0000)
                                    .text(cars.get(i).getCarNo()).zIndex(19).position(pointCur));

				}
			}
		}

        mBaiduMap.addOverlays(overlayOptions); mBaiduMap.addOverlays(textOption);
        // pointCur0 is set only when the first car is processed, so this centring assumes cars was
        // non-empty.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(pointCur0);
        mBaiduMap.animateMapStatus(u);
        // After the map loads, it zooms to fit every car whose raw latitude and longitude are both
        // above 10. The bounds are fitted into 70% of the view's width and height. If no car
        // qualifies, it centres on whatever iLAT/iLNG last held.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                List<LatLng> points = new ArrayList<LatLng>();
                if (cars != null && cars.size() > 0) {
                    for (int i = 0; i <cars.size(); i++) {
                        int iLAT = Integer.parseInt(cars.get(i).getLat());
                        int iLNG = Integer.parseInt(cars.get(i).getLon());
                        LatLng pointCur= new LatLng(iLAT/1e6,iLNG/1e6);
                        if (Integer.parseInt(cars.get(i).getver()) == 0) {//车载GPS定位需转换
                            CoordinateConverter converter = new CoordinateConverter();
                            converter.from(CoordinateConverter.CoordType.GPS);
                            converter.coord(pointCur);
                            pointCur = converter.convert();
                        }
                        if (iLAT>10 && iLNG>10) {
                            points.add(pointCur);
                        }
                    }
                }
                if (points.isEmpty()) {
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(iLAT / 1e6, iLNG / 1e6)));
                    return;
                }
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng p : points) {
                    builder = builder.include(p);
                }
                LatLngBounds latlngBounds = builder.build();
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(latlngBounds, mMapView.getWidth()*7/10, mMapView.getHeight()*7/10);
                mBaiduMap.animateMapStatus(u);
            }
        });

        // 百度地图Marker OVerlay的点击
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            // The "我的位置" marker carries only CarDes and Rota. Tapping its popup does nothing, so
            // the Taxi, Mob and LatLon keys are read only from car markers. Returning true
            // consumes the click.
            public boolean onMarkerClick(final Marker marker) {
            try {
                Button button = new Button(getApplicationContext());
                button.setBackgroundResource(R.drawable.popup);
                final String carDes = (String) marker.getExtraInfo().get("CarDes");
                final float rota =(Float) marker.getExtraInfo().get("Rota");
                if (carDes.equals("我的位置")) {
                	button.setText(carDes);
                } else {
                	button.setText(carDes+"\n点击进行其他操作");
                }
                button.setTextColor(getResources().getColor(R.color.c666666));
                InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
                    public void onInfoWindowClick() {
                        if (!carDes.equals("我的位置")) {
                            Intent intent = new Intent();
                            intent.setClass(Plc_Around.this, ClickMapTaxi.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("Msg", carDes);
                            bundle.putString("Title", (String) marker.getExtraInfo().get("Taxi")+"车辆信息");
                            bundle.putString("Taxi", (String) marker.getExtraInfo().get("Taxi"));
                            bundle.putString("Mob", (String) marker.getExtraInfo().get("Mob"));
                            bundle.putString("LatLon", (String) marker.getExtraInfo().get("LatLon"));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                };
                LatLng ll = marker.getPosition();
                // The popup is a Button rendered to a bitmap and placed 22 pixels above the
                // marker; its click opens ClickMapTaxi with the stored car details.
                mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -22, listener);
                mBaiduMap.showInfoWindow(mInfoWindow);
            }catch (Exception e) {
                editText.setText("获取出租车信息失败578 请返回重试"+e.toString());
                e.printStackTrace();
            }
                return true;
            }
        });
	}
	/**
	 * Called on the main thread by handler after each fetch; it redraws the map, sets the status
	 * text to match the three list states (null, empty, non-empty), and relabels the search button
	 * as refresh.
	 */
	public void search_cars() {
        try {
            createMap();
            if (cars != null ) {
                if (cars.size() > 0) {
                    editText.setText("车辆位置已显示在地图中");
                }
                if (cars.size() == 0) {
                    editText.setText("没有找到车辆位置,可能是位置信息未上报。可刷新重新搜索");
                }
            } else {
            	editText.setText("出租车位置");
            }
            btn_go.setText("刷新");
        } catch (Exception e) {
            editText.setText("获取出租车位置信息失败 请返回重试"+e.toString());
            e.printStackTrace();
        }
	}
	/**
	 * Builds the query from the district, the stored Baidu position, a millisecond timestamp and
	 * the stored user. sig is the first five characters of Md5.md5 of the user plus that same
	 * timestamp, so t and sig must come from one value. A failed fetch leaves cars null.
	 */
	public void  GetCarNearby() {
		SharedPreferences pref=getSharedPreferences("awztaxi", 0);
		String mUser=pref.getString("mUser", "");
        long t=System.currentTimeMillis();
        String sig=Md5.md5(mUser+t).substring(0, 5);
        String xmlUrlPath=CARURL.NEWURL+"posSearch/GetNearCarPos.php?isGPS=1&quxian="+CARURL.QuXian+"&Lat="+CARURL.bdlat+"&Lon="+CARURL.bdlng+"&t="+t+"&uid="+mUser+"&sig="+sig;
		Log.e("xmlUrlPath",xmlUrlPath);
		cars = null;
		try {
			cars =  URLReadXmlByPull(xmlUrlPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Same lookup as GetAddressT, but it returns the last address found and writes each one into
	 * editText. It therefore has to run on the UI thread, and it passes exceptions on to the
	 * caller.
	 */
	public String GetAddress(LatLng point) throws Exception  {
		String ur="http://api.map.baidu.com/geocoder?output=xml&location="+point.latitude+","+point.longitude+"&key=YOUR_BAIDU_KEY";
		Log.i("924-In GetAddress","ur="+ur);
		URL url = new URL(ur);
		XmlPullParserFactory pullParserFactory= XmlPullParserFactory. newInstance();
		XmlPullParser xmlPullParser= pullParserFactory.newPullParser();
		Log.i("345-URLReadXmlByPull","getXML......");
		// 3.设置输入流，并指定编码方式
		InputStream is = url.openConnection().getInputStream();
		try {
		xmlPullParser.setInput(is,"UTF-8");
		String addr = "";
		int eventType= xmlPullParser.getEventType();
		String nodeName = "";
		while (eventType!= XmlPullParser.END_DOCUMENT) {
			try {
				nodeName = xmlPullParser.getName();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (eventType == XmlPullParser.START_TAG) {
				if ("formatted_address".equals(nodeName)) {
					addr = xmlPullParser.nextText();
					editText.setText("位置:" + addr);
				}
			}
			eventType= xmlPullParser.next();
		}
		Log.i("baidu addr:", addr);
		return addr;
		} finally {
			is.close();
		}
	}
	/**
	 * Builds the coordinate, heading and speed lines of a car description. It parses Speed, and
	 * Direct only when the speed is above 0. A non-numeric value throws NumberFormatException into
	 * createMap's caller.
	 */
	public String MoreInfo(LatLng point,String Direct,String Speed) {
		String rtnStr = "";
		LatLng pointCur0;
		pointCur0=new LatLng(iLAT,iLNG);
		rtnStr +="当前坐标:经度"+iLNG/1e6+",纬度"+iLAT/1e6;
		int sp=Integer.parseInt(Speed);
		if (sp>0) {
			int Dir = Integer.parseInt(Direct);
			rtnStr += "\n行驶方向:"+Dir;
			// Heading in degrees, split into eight compass sectors. For example, 10 or 350 gives
			// 北, 100 gives 东 and 200 gives 西南. Values outside 0 to 360 add no direction word.
			if ((Dir>=0 && Dir<=15) || (Dir>345 && Dir<=360))
				{rtnStr += "北";}
			else if (Dir>15 && Dir<=75) {rtnStr += "东北";}
			else if (Dir>75 && Dir<105) {rtnStr += "东";}
			else if (Dir>=105 && Dir<=165) {rtnStr += "东南";}
			else if (Dir>165 && Dir<195) {rtnStr += "南";}
			else if (Dir>=195 && Dir<=255) {rtnStr += "西南";}
			else if (Dir>255 && Dir<285) {rtnStr += "西";}
			else if (Dir>=285 && Dir<=345) {rtnStr += "西北";}			
			rtnStr+=",速度:"+Speed+"公里/小时";
		} else {
			rtnStr += "\n该车目前静止";
		}
		return rtnStr;
	}
    /** 
     * @param xmlUrlPath 传入url
     * @return list
     * @throws Exception
     * opens an InputStream for the specified URL and parses it.
     */ 
	public static List<CarPos> URLReadXmlByPull(String xmlUrlPath) throws Exception {
		// Each ResultBack element becomes one CarPos. Child tags met before the first ResultBack
		// are skipped because carPos is still null. A repeated child tag overwrites the earlier
		// value. A response with no ResultBack yields an empty list, not null.
		List<CarPos> listCarPos = new ArrayList<CarPos>();

		CarPos carPos = null;
		URL url = new URL(xmlUrlPath);
		XmlPullParserFactory pullParserFactory= XmlPullParserFactory. newInstance();
		XmlPullParser xmlPullParser= pullParserFactory.newPullParser();
		Log.i("345-URLReadXmlByPull","getXML......");
		// 3.设置输入流，并指定编码方式
		InputStream is = url.openConnection().getInputStream();
		try {
		xmlPullParser.setInput(is,"UTF-8");
		Log.i("349-RLReadXmlByPull","PullParseXML....start....");
		//开始循环遍历
		int eventType= xmlPullParser.getEventType();
		while (eventType!= XmlPullParser.END_DOCUMENT) {
			String nodeName = xmlPullParser.getName();
			switch (eventType) {
			case XmlPullParser.START_TAG:
				// 获取开始的节点
				if ("ResultBack".equals(nodeName))
					carPos = new CarPos();
				if ("Result".equals(nodeName)&& carPos != null)
					carPos.setResult(xmlPullParser.nextText());
				if ("CarNo".equals(nodeName)&& carPos != null)
					carPos.setCarNo(xmlPullParser.nextText());
				if ("Driver".equals(nodeName)&& carPos != null) 
					carPos.setDrv(xmlPullParser.nextText());
				if ("Tel".equals(nodeName)&& carPos != null) 
					carPos.setTel(xmlPullParser.nextText());
				if ("Lat".equals(nodeName)&& carPos != null) 
					carPos.setLat(xmlPullParser.nextText());
				if ("Lon".equals(nodeName)&& carPos != null) 
					carPos.setLon(xmlPullParser.nextText());
				if ("LastTime".equals(nodeName)&& carPos != null) 
					carPos.setLastTime(xmlPullParser.nextText()); 
				if ("Dis".equals(nodeName)&& carPos != null) 
					carPos.setDis(xmlPullParser.nextText()); 
				if ("Speed".equals(nodeName)&& carPos != null) 
					carPos.setSpeed(xmlPullParser.nextText());
				if ("Direct".equals(nodeName)&& carPos != null) 
					carPos.setDirect(xmlPullParser.nextText());
				if ("ver".equals(nodeName)&& carPos != null) 
					carPos.setver(xmlPullParser.nextText());
				break;
			// The CarPos is added only when its ResultBack closes, so an element cut off by a
			// truncated stream is not added.
			case XmlPullParser.END_TAG:
				// 获取结束的节点
				if ("ResultBack".equals(nodeName)) {
					listCarPos.add(carPos);
				}
				break;
			default:
				break;
		}
		// 获取事件类型，然后往下进行下一个节点
		eventType= xmlPullParser.next();
	}
		} finally {
			is.close();
		}
	return listCarPos;
	}
    //地图显示覆盖图标生成，先覆盖后定位移动
    List<OverlayOptions> overlayOptions =new ArrayList<OverlayOptions>();
    /**
     * Both lists are reused by createMap on every search: markers go in overlayOptions and
     * car-number labels in textOption, then both are added to the map in one call each.
     */
    List<OverlayOptions> textOption =new ArrayList<OverlayOptions>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// The SDK is initialised before setContentView inflates the MapView, and
			// requestWindowFeature is likewise required before setContentView.
			SDKInitializer.initialize(getApplicationContext());
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// 要设置的是该窗口
			Window win = getWindow();
			// These flags let the map show and stay lit over the lock screen; in landscape the
			// window is also made full screen.
			win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息
			int ori = mConfiguration.orientation; //获取屏幕方向
			if (ori == Configuration.ORIENTATION_LANDSCAPE) { //横屏
				win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  //全屏
			}
			setContentView(R.layout.plc_around);
			mMapView = (MapView) findViewById(R.id.bmapView);
			mBaiduMap = mMapView.getMap();
			// 设置中心点为默认选区的中心点
			if (CARURL.QuXian.equals("0")|| CARURL.QuXian.equals("")||CARURL.QuXian.isEmpty()||CARURL.QuXian==null) {
				// With no district selected, the centre comes from the "awztaxi" preferences, with
				// fixed microdegree defaults.
				SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
				CARURL.qxLat= sharedata.getInt("qxLat", 35422821);
				CARURL.qxLng= sharedata.getInt("qxLng", 119533261);
			}
			iLAT = CARURL.qxLat;
			iLNG = CARURL.qxLng;
			LatLng ll = new LatLng(iLAT / 1e6,iLNG / 1e6);
			// Zoom level 16 around the district centre gives a view before any cars load;
			// createMap later re-centres on the results.
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 16f);
			mBaiduMap.animateMapStatus(u);
			try {
				btn_go = (Button) findViewById(R.id.btn_go);
				editText = (TextView) findViewById(R.id.textview);
				pb = (ProgressBar) findViewById(R.id.pb);
				LAT = 0; LNG = 0;
				isFirst = true;isGPS=true;
				// The first search starts automatically; doSearch dismisses this dialog itself
				// when no recent position exists.
				myDialog = new ProgressDialog(this);
				myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				myDialog.setMessage("正在查找附近出租车...\n如果周边出租车未使用快车通的抢单，将无法显示在地图上");
				myDialog.show();
				doSearch();
			} catch (Exception e) {
				Log.i("plc_around onCreate", e.getMessage().toString());
				e.printStackTrace();
				AlertDialog mlgAlertDialog=new AlertDialog.Builder(this).setIcon(getResources().getDrawable(R.drawable.login_error_icon))
						.setTitle("错误提示").setMessage("请将此错误抓屏反馈。Plc_Around:"+e.getMessage().toString())
		                .setNeutralButton("确定",new DialogInterface.OnClickListener() {
	                   @Override
	                   public void onClick(DialogInterface dialog, int whichButton){
	                       dialog.dismiss();
	                   }
	                }).create();
				mlgAlertDialog.show();
			}
			// PubUtils.addActivity is reached even when the inner search setup fails, since that
			// failure is caught and shown in a dialog.
			PubUtils.addActivity(this);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "界面异常，请截图反馈", Toast.LENGTH_LONG).show();
		}
  	}

	@Override
	protected void onDestroy() {
	// The dialog is dismissed before the map is destroyed so that it does not outlive its window.
	// The icons are recycled because no overlay can use them after this point.
	if (myDialog != null && myDialog.isShowing()) {
			myDialog.dismiss();
		}
		//释放图标资源
		bdMy.recycle(); 	bdA.recycle();
		mMapView.onDestroy();
		super.onDestroy();
	
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The MapView's lifecycle follows the activity: onResume, onPause and onDestroy are
		// forwarded after the matching super call.
		mMapView.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}
}
