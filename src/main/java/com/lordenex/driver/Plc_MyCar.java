/*
 * Fetches car position records from a server as XML on a background thread, turns the last
 * record's coordinates into Baidu map coordinates and puts a marker there. Back on the UI thread,
 * a Handler redraws the map. If any car was found, it starts a second thread that looks up the
 * point's address through Baidu's geocoder, and a second Handler shows that address in the text
 * view. The threads and handlers hand data to each other through static fields (cars, pointCur,
 * the scaled coordinates, CarDes, ReturnSearch, SearchOK), so each step reads what the step before
 * left there. onCreate starts this sequence and search_car runs it again; marker taps build a
 * popup from the same fields.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 在百度地图上显示本车位置，点击标注时弹出车辆信息
 */
public class Plc_MyCar extends Activity {

	// UI相关
	private TextView editText = null;
	private ProgressBar pb = null;
	/**
	 * Both are reset in onCreate. isGPS is set by GetCarNearby to whether the last record went
	 * through GPS conversion, and isFirst is only read for logging here.
	 */
	private static boolean isFirst, isGPS;// 是否首次定位
	/**
	 * iLAT/iLNG hold the server's raw coordinates in millionths of a degree, and
	 * iLATBaiDu/iLNGBaiDu hold the same point in Baidu coordinates at the same scale. ver is the
	 * record's positioning type, where 0 means raw GPS that needs conversion.
	 */
	private static int iLAT, iLNG, iLATBaiDu, iLNGBaiDu, ver = 0;
	private static double LAT, LNG;
	/**
	 * ReturnSearch holds the last geocoded address and is emptied at the start of each lookup. It
	 * is written on the search thread and read by handlerSearch and the marker click listener.
	 */
	private static String ReturnSearch, ReturnErrSearch;
	private Button btn_go;
	private static String Mob = "0";
	private BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.marker2);
	/**
	 * Marker position in Baidu coordinates, taken from the last parsed car record; it stays null
	 * until a record has been handled.
	 */
	private static LatLng pointCur = null;
	private Marker mMarkerA;
	private View mPopView = null;
	/**
	 * Null before the first fetch or after a failed one; an empty list when the server's reply
	 * held no ResultBack record.
	 */
	private static List<CarPos> cars = null;
	private static Bundle bundle = null;
	private ProgressDialog myDialog = null;
	private static Intent intent;
	private InfoWindow mInfoWindow;
	// 百度MapAPI的基本类
	private BaiduMap mBaiduMap;
	/**
	 * Set by ThreadSearch on the worker thread and read by handlerSearch once that thread has
	 * posted its message.
	 */
	private static boolean SearchOK = false;
	// MapView是地图主控件
	private MapView mMapView = null;
	/**
	 * Popup text for the last car: number, time, positioning type, coordinates and motion, built
	 * up in GetCarNearby.
	 */
	private static String CarDes = "";

	/**
	 * Created with the activity on the UI thread, so its messages run there. It gets what 0 after
	 * a normal fetch and 1 when the fetch thread threw, and apart from logging both take the same
	 * path.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (myDialog != null) {
				myDialog.dismiss();
			}
			Log.i("87-" + "SearchActivity:", "Handler_dismiss");
			if (msg.what == 0) {
				Log.i("89-" + "SearchActivity:", "Handler_drawData_Start");
			}
				// The map is redrawn for either message, and search_cars also starts the address
				// lookup when cars is non-empty.
				search_cars();
			if (cars != null && cars.size() > 0) {
				Handler h = new Handler();
			} else {
				// Covers both a failed fetch (cars null) and a reply with no records.
				Toast.makeText(getApplicationContext(), "未查找到车辆位置，可能位置数据未上报服务器。该数据不影响您正常抢单", Toast.LENGTH_SHORT)
						.show();
			}
			Log.i("91-" + "SearchActivity:", "Handler_drawData_End");
		}
	};

	/**
	 * Runs on the UI thread after ExcuteRunnableSearch posts. Both branches hide the progress bar
	 * that getNetStr showed.
	 */
	private Handler handlerSearch = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Log.i("97", "Handler_handlerSearch_Start");
			}
			// False when there were no cars, the lookup threw, or no non-empty formatted_address
			// came back.
			if (SearchOK) {
				pb.setVisibility(View.GONE);

				if (!"".equals(ReturnSearch)) {
					editText.setText(ReturnSearch);// 显示本中文地址
				}

			} else {
				pb.setVisibility(View.GONE);
				editText.setText("暂未搜索到地址信息");// 显示本中文地址
			}
			Log.i("133-", "Handler_handlerSearch_End");
		}
	};

	/**
	 * Runs the reverse geocode off the UI thread, then posts to handlerSearch.
	 */
	private class ExcuteRunnableSearch extends Thread {
		private String dat = "";

		ExcuteRunnableSearch(String Msg) {
			this.dat = Msg;
		}

		// 重写run()方法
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

	/** 根据传回的坐标，搜索周边的地址信息 */
	private void ThreadSearch() {
		// Cleared first, so an empty car list or a thrown lookup leaves the result false.
		SearchOK = false;
		if (cars != null && cars.size() > 0) {
			// Uses the converted coordinates, e.g. iLATBaiDu 39915000 gives LAT 39.915.
			LAT = (double) iLATBaiDu / 1e6;
			LNG = (double) iLNGBaiDu / 1e6;
			LatLng pCur = new LatLng(LAT, LNG);
			Log.i("==207==" + "ThreadSearch:pCur.Lat:" + pCur.latitude, "pCur.Long:" + pCur.longitude);

			try {
				Log.i("start GetAddressT", "");
				SearchOK = GetAddressT(pCur);
				Log.i("End GetAddressT", "ReturnSearch:" + ReturnSearch + " ReturnErrSearch:" + ReturnErrSearch);
			} catch (Exception e) {
				Log.i("Exception GetAddressT", "!!!!!!!!!");
				e.printStackTrace();
			}
		}
	}

	/** 解析百度地址信息 */
	private boolean GetAddressT(LatLng p) throws Exception {
		// The coordinates are added with Java's default double formatting, e.g.
		// location=39.915,116.404.
		String ur = "http://api.map.baidu.com/geocoder?output=xml&location=" + p.latitude + "," + p.longitude
				+ "&key=YOUR_BAIDU_MAP_KEY";
		Log.i("In GetAddressT", "location=" + p.latitude + "," + p.longitude);
		// Reset so a failed lookup can't leave an older address in place.
		ReturnSearch = "";
		ReturnErrSearch = "";
		InputStream in = null;

		try {

			URL url = new URL(ur);
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
			Log.i("229-" + "GetAddressT", "getXML......");
			in = url.openConnection().getInputStream();
			xmlPullParser.setInput(in, "UTF-8");
			Log.i("231-" + "GetAddressT", "End-getXML");
			int eventType = xmlPullParser.getEventType();

			Log.i("233-" + "GetAddressT", "eventType:" + eventType);

			String nodeName = "";

			while (eventType != XmlPullParser.END_DOCUMENT) {
				try {
					nodeName = xmlPullParser.getName();
				} catch (Exception e) {
					e.printStackTrace();
				}
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// nextText reads the element's text and leaves the parser on its end tag. If
					// several formatted_address elements appear, the last one wins.
					if ("formatted_address".equals(nodeName)) {
						ReturnSearch = xmlPullParser.nextText();
					}
				}
				eventType = xmlPullParser.next();
			}

		} catch (Exception e) {
			Log.i("286 Exception baidu addr:", ReturnSearch);
			// Any network or parse failure returns false. The finally block still closes the
			// stream, and an error from close goes up to ThreadSearch's catch.
			return false;
		} finally {
			if (in != null) {
				in.close();
			}
		}
		// True only when a non-empty address was found.
		return !"".equals(ReturnSearch);
	}

	/** 获取标点对应地址 */
	private void getNetStr() {
		// Made visible here and hidden again by handlerSearch on success or failure.
		pb.setVisibility(View.VISIBLE);
		ExcuteRunnableSearch rXML = new ExcuteRunnableSearch("");
		rXML.start();
	}

	public void locate_back(View v) {
		finish();
	}

	/** 查找当前出租车位置 */
	public void search_car(View v) {
		// A new dialog replaces the field each time, and the handler dismisses it when the fetch
		// thread finishes.
		myDialog = new ProgressDialog(this);
		myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myDialog.setMessage("正在查找车辆位置...");
		myDialog.show();
		ExcuteRunnable b = new ExcuteRunnable("");
		b.start();
	}

	private void createMap() {
		// Clearing removes the previous marker and any open info window before the new marker is
		// drawn.
		mBaiduMap.clear();
		// The marker goes at pointCur with zIndex 9 and can be dragged; the camera then animates
		// to the same point.
		OverlayOptions ooA = new MarkerOptions().position(pointCur).icon(bdA).zIndex(9).draggable(true);
		mMarkerA = (Marker) mBaiduMap.addOverlay(ooA);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(pointCur);
		mBaiduMap.animateMapStatus(u);

		// Setting the listener again on each redraw replaces the earlier one.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			public boolean onMarkerClick(final Marker marker) {
				Button button = new Button(getApplicationContext());
				button.setBackgroundResource(R.drawable.popup);
				editText.setText(ReturnSearch);// 显示本
				// The popup text is read when the marker is tapped, so a tap before the address
				// lookup finishes shows an empty address with the car details.
				button.setText("参考位置:" + ReturnSearch + "\n" + CarDes);
				button.setTextColor(getResources().getColor(R.color.c666666));
				InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
					public void onInfoWindowClick() {
					}
				};

				LatLng ll = marker.getPosition();

				// The button is rendered to a bitmap and shown with a -47 vertical offset from the
				// marker. The listener is empty, so taps on the popup do nothing.
				mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -47, listener);
				mBaiduMap.showInfoWindow(mInfoWindow);
				// Returning true marks the marker click as handled.
				return true;
			}
		});
	}

	/** 查找车辆位置回来显示 */
	private void search_cars() {
		// Catches Throwable, so any failure in drawing or in the text updates shows the failure
		// message instead of escaping the handler.
		try {
			Log.i("192-" + "search_cars:", "isFirst:" + isFirst);
			createMap();
			if (cars != null) {

				if (cars.size() > 0) {

					editText.setText("车辆位置已显示在地图中");
					getNetStr();
				}
				if (cars.size() == 0) {
					editText.setText("没有找到车辆位置,可能是位置信息未上报。可刷新重新搜索");
				}
			} else {
				editText.setText("出租车位置");
			}

			// After the first result, the button label changes to refresh.
			btn_go.setText("刷新");
		} catch (Throwable e) {
			editText.setText("获取出租车位置信息失败 请返回重试");
			e.printStackTrace();
		}
	}

	/** 获取最近的车辆 */
	private void GetCarNearby() {
		// The same t goes into the signature and into the t parameter.
		long t = System.currentTimeMillis();
		String POSURL = "";
		// The signature is the first five characters of Md5.md5 over MOB, t and Md5.md5(USERPASS).
		// This line is outside the try, so a failure here reaches ExcuteRunnable.run, which then
		// sends what 1.
		String sig = Md5.md5(CARURL.MOB + t + Md5.md5(CARURL.USERPASS)).substring(0, 5);
		// Only TAXI is URL-encoded; the other values are inserted as they are.
		POSURL = CARURL.NEWURL
				+ ("posSearch/GetMyCarPos.php?user=" + URLEncoder.encode(CARURL.TAXI) + "&m=" + CARURL.MOB + "&u="
						+ CARURL.UID + "&p=" + Md5.md5(CARURL.USERPASS) + "&sig=" + sig + "&t="
						+ t);
		// Cleared first so that a failure below leaves cars null for the handler.
		cars = null;
		try {
			cars = URLReadXmlByPull(POSURL);
			if (cars != null && cars.size() > 0) {
				// Each pass overwrites the shared fields, so with two records the marker, CarDes
				// and coordinates all come from the second one.
				for (int i = 0; i < cars.size(); i++) {
					iLAT = Integer.parseInt(cars.get(i).getLat());
					iLNG = Integer.parseInt(cars.get(i).getLon());
					ver = Integer.parseInt(cars.get(i).getver());
					CarDes = "车号:" + cars.get(i).getCarNo() + ",时间:" + cars.get(i).getLastTime();
					String dwfs = "未知";// ver=0车载单元，ver=1司机手机定位
					if (ver == 0) {
						// Example: Lat "39915000" becomes 39.915 degrees, which is then converted
						// from GPS to Baidu coordinates.
						pointCur = new LatLng((double) iLAT / 1e6, (double) iLNG / 1e6);
						// 将GPS设备采集的原始GPS坐标转换成百度坐标
						CoordinateConverter converter = new CoordinateConverter();
						converter.from(CoordinateConverter.CoordType.GPS);
						// sourceLatLng待转换坐标
						converter.coord(pointCur);
						pointCur = converter.convert();
						// Scaled back to millionths; the int cast truncates toward zero.
						iLATBaiDu = (int) (pointCur.latitude * 1e6);
						iLNGBaiDu = (int) (pointCur.longitude * 1e6);
						isGPS = true;
					} else {
						// Any ver other than 0 is taken as already in Baidu coordinates and copied
						// as it is.
						iLATBaiDu = iLAT;
						iLNGBaiDu = iLNG;
						isGPS = false;
						pointCur = new LatLng((double) iLATBaiDu / 1e6, (double) iLNGBaiDu / 1e6);
					}
					// The label comes from a string comparison while the branch above uses the
					// parsed number, so "00" is converted as GPS but labelled 未知.
					if (cars.get(i).getver().equals("0")) {
						dwfs = "车载GPS定位";
					}
					if (cars.get(i).getver().equals("1")) {
						dwfs = "司机随车手机定位";
					}
					CarDes += "\n定位方式:" + dwfs;
					// MoreInfo reads the static iLAT/iLNG set above, so those assignments must
					// come first.
					String MoreInf = MoreInfo(pointCur, cars.get(i).getDirect(), cars.get(i).getSpeed());
					CarDes += "\n" + MoreInf;

					Log.e("471-" + "GetCarNearby  iLATBaiDu" + iLATBaiDu, "iLNGBaiDu:" + iLNGBaiDu);
				}
			}
		} catch (Exception e) {
			// A network error or a non-numeric field leaves cars null. Fields set before the
			// failure keep their values.
			cars = null;
			e.printStackTrace();
		}
	}

	/** 根据传回的坐标，搜索周边的地址信息 */
	private String GetAddress(LatLng pCur) throws Exception {
		String szAddr = "";
		String ur = "http://api.map.baidu.com/geocoder?output=xml&location=" + pCur.latitude + "," + pCur.longitude
				+ "&key=YOUR_BAIDU_MAP_KEY";
		Log.i("924-" + "In GetAddress", "location=" + pCur.latitude + "," + pCur.longitude);

		URL url = new URL(ur);
		XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
		Log.i("345-" + "URLReadXmlByPull", "getXML......");
		InputStream in = url.openConnection().getInputStream();
		try {
		xmlPullParser.setInput(in, "UTF-8");
		int eventType = xmlPullParser.getEventType();
		String nodeName = "";
		while (eventType != XmlPullParser.END_DOCUMENT) {
			try {
				nodeName = xmlPullParser.getName();
			} catch (Exception e) {
				e.printStackTrace();
			}
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("formatted_address".equals(nodeName)) {
					szAddr = xmlPullParser.nextText();
					// Writes to a view as each address is found, so this must run on the UI
					// thread.
					editText.setText("位置:" + szAddr);
				}
			}
			eventType = xmlPullParser.next();
		}
		} finally {
			// The stream is closed even when parsing fails. Exceptions reach the caller, unlike in
			// GetAddressT.
			in.close();
		}
		Log.i("baidu addr:", szAddr);
		// Returns the last formatted_address found, or "" when there was none.
		return szAddr;
	}

	/** 生成车辆坐标、行驶方向与速度的说明 */
	private String MoreInfo(LatLng pCur, String Direct, String Speed) {
		String rtnStr = "";
		LatLng pointSrc = new LatLng(iLAT, iLNG);
		// Shows the raw server coordinates rather than the converted pCur, e.g. iLNG 116404000
		// gives 116.404.
		rtnStr += "当前坐标:经度" + iLNG / 1e6 + ",纬度" + iLAT / 1e6;

		// A non-numeric speed throws NumberFormatException, and GetCarNearby then sets cars to
		// null.
		int sp = Integer.parseInt(Speed);
		if (sp > 0) {
			// Direction is parsed only when speed is above zero.
			int Dir = Integer.parseInt(Direct);

			rtnStr += "\n行驶方向:" + Dir;
			// Main directions cover 30-degree sectors and diagonals cover 60. For example, 200
			// gives 西南, 75 gives 东北 and 105 gives 东南. Values below 0 or above 360 get the number
			// with no label.
			if ((Dir >= 0 && Dir <= 15) || (Dir > 345 && Dir <= 360)) {
				rtnStr += "北";
			} else if (Dir > 15 && Dir <= 75) {
				rtnStr += "东北";
			} else if (Dir > 75 && Dir < 105) {
				rtnStr += "东";
			} else if (Dir >= 105 && Dir <= 165) {
				rtnStr += "东南";
			} else if (Dir > 165 && Dir < 195) {
				rtnStr += "南";
			} else if (Dir >= 195 && Dir <= 255) {
				rtnStr += "西南";
			} else if (Dir > 255 && Dir < 285) {
				rtnStr += "西";
			} else if (Dir >= 285 && Dir <= 345) {
				rtnStr += "西北";
			}
			rtnStr += ",速度:" + Speed + "公里/小时";
		} else {
			// Any speed of zero or below is reported as stationary.
			rtnStr += "\n该车目前静止";
		}
		return rtnStr;
	}

	/**
	 * Returns one CarPos per ResultBack element.
	 */
	private static List<CarPos> URLReadXmlByPull(String xmlUrlPath) throws Exception {
		List<CarPos> listCarPos = new ArrayList<CarPos>();
		CarPos carPos = null;
		URL url = new URL(xmlUrlPath);
		XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
		Log.i("345-" + "URLReadXmlByPull", "getXML......");
		InputStream in = url.openConnection().getInputStream();
		try {
		xmlPullParser.setInput(in, "UTF-8");
		Log.i("349-" + "RLReadXmlByPull", "PullParseXML....start....");
		int eventType = xmlPullParser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			// getName is null for non-tag events; comparing from the constant side handles that.
			String nodeName = xmlPullParser.getName();

			switch (eventType) {
			case XmlPullParser.START_TAG:
				// Each ResultBack start begins a new record.
				if ("ResultBack".equals(nodeName)) {
					carPos = new CarPos();
				}

				if ("Result".equals(nodeName)) {
					// The null guard drops child tags that come before the first ResultBack.
					if (carPos != null)
						carPos.setResult(xmlPullParser.nextText());
				}
				if ("CarNo".equals(nodeName)) {
					if (carPos != null)
						carPos.setCarNo(xmlPullParser.nextText());
				}
				if ("Driver".equals(nodeName)) {
					if (carPos != null)
						carPos.setDrv(xmlPullParser.nextText());
				}
				if ("Tel".equals(nodeName)) {
					if (carPos != null)
						carPos.setTel(xmlPullParser.nextText());
				}
				if ("Lat".equals(nodeName)) {
					if (carPos != null)
						carPos.setLat(xmlPullParser.nextText());
				}
				if ("Lon".equals(nodeName)) {
					if (carPos != null)
						carPos.setLon(xmlPullParser.nextText());
				}
				if ("LastTime".equals(nodeName)) {
					if (carPos != null)
						carPos.setLastTime(xmlPullParser.nextText());
				}
				if ("Dis".equals(nodeName)) {
					if (carPos != null)
						carPos.setDis(xmlPullParser.nextText());
				}
				if ("Speed".equals(nodeName)) {
					if (carPos != null)
						carPos.setSpeed(xmlPullParser.nextText());
				}
				if ("Direct".equals(nodeName)) {
					if (carPos != null)
						carPos.setDirect(xmlPullParser.nextText());
				}
				if ("ver".equals(nodeName)) {
					if (carPos != null)
						carPos.setver(xmlPullParser.nextText());
				}
				// Stops START_TAG from falling through into the END_TAG case.
				break;
			case XmlPullParser.END_TAG:
				if ("ResultBack".equals(nodeName)) {
					// carPos is not reset here, so child tags between this close and the next
					// ResultBack overwrite the record just added.
					listCarPos.add(carPos);
				}
				break;
			}
			eventType = xmlPullParser.next();
		}
		} finally {
			in.close();
		}
		// Empty, not null, when the reply had no records.
		return listCarPos;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
			SDKInitializer.initialize(getApplicationContext());
			// Android requires this before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window win = getWindow();
			Configuration mConfiguration = getResources().getConfiguration(); // 获取设置的配置信息
			int ori = mConfiguration.orientation; // 获取屏幕方向
			// Landscape orientation hides the status bar.
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			setContentView(R.layout.plc_mycar);
			// 地图初始化
			mMapView = (MapView) findViewById(R.id.bmapView);
			mBaiduMap = mMapView.getMap();

			// Starts at a fixed centre and zoom 16 until the first fetch result moves the camera.
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(35.422769, 119.533325), 16);
			mBaiduMap.animateMapStatus(u);

			try {
				btn_go = (Button) findViewById(R.id.btn_go);
				editText = (TextView) findViewById(R.id.textview);
				pb = (ProgressBar) findViewById(R.id.pb);
				// These are static and outlive an activity instance, so each new screen starts
				// them over.
				iLAT = 0;
				iLNG = 0;
				LAT = 0;
				LNG = 0;
				isFirst = true;
				isGPS = true;
				// Dismissed by the handler once the fetch thread has finished.
				myDialog = new ProgressDialog(this);
				myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				myDialog.setMessage("正在查找车辆位置...");
				myDialog.show();

				ExcuteRunnable b = new ExcuteRunnable("");
				b.start();
			} catch (Exception e) {
				Log.i("plc_mycar onCreate", e.getMessage().toString());
				// Duration 0 is Toast.LENGTH_SHORT.
				Toast.makeText(Plc_MyCar.this, "发送失败！请稍后再试.错误信息:Login273" + e.getMessage().toString(), 0).show();
				e.printStackTrace();
			}
			PubUtils.addActivity(this);
		} catch (Exception e) {
			e.printStackTrace();
			// Duration 1 is Toast.LENGTH_LONG.
			Toast.makeText(getApplicationContext(), "界面异常，请截图反馈", 1).show();
		}
	}

	/**
	 * Runs the server fetch off the UI thread, then posts to handler.
	 */
	private class ExcuteRunnable extends Thread {
		private String dat = "";

		ExcuteRunnable(String Msg) {
			this.dat = Msg;
		}

		// 重写run()方法
		public void run() {
			try {
				Log.i("104-" + "SearchActivity:", "Thread_run");
				// GetCarNearby catches fetch errors itself, so what 1 comes only from failures
				// outside its try, such as the signature step.
				GetCarNearby();
				Log.i("107-" + "SearchActivity:", "Thread_search_car(null) ok");
				handler.sendEmptyMessage(0);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the activity is destroyed so its window is not left
		// attached.
		if (myDialog != null && myDialog.isShowing()) {
			myDialog.dismiss();
		}
		// The map view and the marker bitmap are released after super; bdA can't be used once
		// recycled.
		super.onDestroy();

		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
		// 回收 bitmap 资源
		bdA.recycle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		mMapView.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		mMapView.onPause();
	}

}
