/*
 * Shows a full-screen, lock-screen-capable progress view while it sends one order-grab request to
 * the server, then sends the driver on according to the result. onCreate reads the order from the
 * launching intent's extras and calls PostQD, which shows a spinner and starts an ExcuteRunnableQD
 * worker thread. It also animates an overlay image along a content image. The worker runs
 * QiangDanT and QiangDanPost, which build a signed URL from CARURL credentials, make the HTTP
 * request and store the parsed result in QiangDanOK, QDStr, QDcarno, TID and ReturnErrQD. The
 * worker then messages handlerQD, which reads those fields on the UI thread and either opens the
 * order screen (optionally sending an SMS) or speaks and shows the failure, finishing the activity
 * in both cases.
 */
package com.lordenex.driver;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.Toast;

import com.Utils.Md5;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import com.lordenex.Utils.TTSUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class QdActivity extends Activity {
	/**
	 * Holds the order id; QiangDanT overwrites it with the pid, and it is passed on in the success
	 * bundle and to TTS speak.
	 */
	private String Tag = "";
	private String ID;
	/**
	 * Stays "0" until the "tid" value of a server reply replaces it in QiangDanPost.
	 */
	private String TID = "0";
	private String Mob;
	private String Place;
	private String GotoPlace;
	private String NeedTime;
	private String Fee;
	private String iLAT = "0";
	private String iLNG = "0";
	private String iLAT2 = "0";
	private String iLNG2 = "0";
	private String PinChe;
	private String isOK;
	private String fName;
	private String carno;
	private String QDMob; 
	/**
	 * Static, so it is shared by all instances; this class only ever resets it to empty.
	 */
	private static String QDSendErr;
	private int DIS = 0;
	/**
	 * "0" means the server named no rival car; the failure message names a car only when this
	 * holds something else.
	 */
	private String QDcarno = "0";
	private String QDStr = "";
	private ImageView contentImageView, overImageView;
	private float contentHeight, contentWidth;
	/**
	 * Written by the worker thread in QiangDanT and read by handlerQD after the worker posts its
	 * message; it alone selects the success or failure branch.
	 */
	boolean QiangDanOK=false;
	/**
	 * Holds the server msg, an HTTP status text, an exception message or an "awzerr:"-prefixed
	 * JSON error; handlerQD picks its spoken text from it.
	 */
	private String ReturnErrQD;
	boolean isClickQiang = false;
	public ProgressDialog myDialog = null;
	
	/**
	 * Created on the thread that constructs the activity, so TTS status from the speaking thread
	 * is logged there; this class only sends codes 1 and -1.
	 */
	public Handler handlerAisound =  new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 1)
					Log.e("272handlerBaiduAisound", "1-My_DD_Dlg正在朗读");
				if (msg.what == 2)
					Log.e("272handlerBaiduAisound", "2-My_DD_Dlg朗读完毕,广播获得。");
				if (msg.what == -1)
					Log.e("277handlerBaiduAisound", "-1朗读失败请重试");
				if (msg.what == -2)
					Log.e("282handlerBaiduAisound", "-2加载语音库失败");
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
	/**
	 * Bound to the thread that constructs the activity, the UI thread, so dialogs, toasts and
	 * startActivity run there. The what code is only logged. If QiangDanT throws before the
	 * request, QiangDanOK stays false, so message 1 also takes the failure branch.
	 */
	public Handler handlerQD = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				Log.i("97", "Handler_drawData_Start");
			}

			if (QiangDanOK) {
				try {
					if (myDialog != null) {
						myDialog.dismiss();
					}
					// Slides the overlay to the full content width, the last step.
					processGo5();
					Toast.makeText(getApplicationContext(),
							"您已经抢单成功了！", Toast.LENGTH_SHORT).show();
					isClickQiang = true;
					Intent intent = new Intent();
					// The SMS goes out when it is enabled globally or when fName is anything but
					// "0"; fName "0" also picks DD_Push over DD_V_Push below.
					if (CARURL.SMS||!fName.equals("0")) {
						SendSMS();
					}
					if (fName.equals("0")) {
						intent.setClass(QdActivity.this, DD_Push.class);
					} else {
						intent.setClass(QdActivity.this, DD_V_Push.class);
					}
					Bundle bundle = new Bundle();
					bundle.putString("ID", ID);
					bundle.putString("TID", TID);
					bundle.putString("Tag", Tag);
					bundle.putString("Mob", Mob);
					bundle.putString("Place", Place);
					bundle.putString("GotoPlace", GotoPlace);
					bundle.putString("fName", fName);
					bundle.putString("NeedTime", NeedTime);
					bundle.putString("Fee", Fee);
					bundle.putString("iLAT", iLAT);
					bundle.putString("iLNG", iLNG);
					bundle.putString("iLAT2", iLAT2);
					bundle.putString("iLNG2", iLNG2);
					// PinChe and isOK are sent as "0" whatever values were received, and isTest is
					// false.
					bundle.putString("PinChe", "0");
					bundle.putString("isOK", "0");
					bundle.putBoolean("isTest", false);
					bundle.putInt("DIS", DIS);
					intent.putExtras(bundle);
					// SINGLE_TOP reuses an instance of the target screen that is already on top
					// instead of stacking a new one.
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							"689抢单异常,请反馈总台:" + e, Toast.LENGTH_SHORT).show();
				} finally {
					// The finally block runs after success and after an exception, so this
					// activity closes once the result is shown.
					CARURL.isPlaying = false;
					CloseView();
				}
			} else {
				try {
					if (myDialog != null) {
						myDialog.dismiss();
					}
					// Slides the overlay back to the start to show failure.
					processGo0();
					String errQD = "抢单失败!";
					// A QDcarno other than "0" names the car that took the order; otherwise the
					// server's msg text is appended.
					if (!QDcarno.equals("0")) {
						errQD += "已被 " + QDcarno + "抢单";
					} else {
						errQD += QDStr;
					}

					// With no error text at all, a generic message replaces the one built above.
					if (("".equals(ReturnErrQD)) || (ReturnErrQD == null)) {
						errQD = "抢单失败,可能是此订单已经被抢单或失效,请等待新的订单" + ReturnErrQD;
					}

					String awzerr = "awzerr";
					// Chooses what is spoken. Empty error text gives an unknown-reason message.
					// The "awzerr" marker, set when the reply was not the expected JSON, asks the
					// driver to refresh and opens DD_My, because the outcome is uncertain.
					// Anything else speaks the composed message.
					if (("".equals(ReturnErrQD)) || (ReturnErrQD == null)
							|| (ReturnErrQD.isEmpty())) {
						ttsRead("抢单失败!未知原因");
					} else if (ReturnErrQD.contains(awzerr)) {
						ttsRead("抢单异常!请刷新订单列表查看抢单结果");
						Intent intent = new Intent(getApplicationContext(),DD_My.class);
						startActivity(intent);	
					} else {
						ttsRead(errQD);
					}

					Toast.makeText(getApplicationContext(), errQD,
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							"724抢单异常,请反馈总台:" + e.getMessage().toString(),
							Toast.LENGTH_SHORT).show();
				} finally {
					CARURL.isPlaying = false;
					CloseView();
				}
			}
		}
	};

	
	
	
	
	/**
	 * Steps run in this order: window setup, layout, read extras, start the request, look up
	 * views, then measure after layout. Without extras no request is made, and showDialog offers
	 * to close.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				try{
					//  无标题栏
					       requestWindowFeature(Window.FEATURE_NO_TITLE);
					       // These flags keep the screen on and show the activity over the
					       // keyguard, so a grab attempt is visible on a locked phone;
					       // requestWindowFeature has to come before setContentView.
					       getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON|
		                        LayoutParams.FLAG_DISMISS_KEYGUARD|
		                          LayoutParams.FLAG_SHOW_WHEN_LOCKED|
		                          LayoutParams.FLAG_TURN_SCREEN_ON);
					//   引入布局
					       setContentView(R.layout.qdactivity);
					//   取得bundle
					     Bundle bundle = getIntent().getExtras();
					     if (bundle != null) {
					    	 Tag = bundle.getString("Tag");
					    	 ID = bundle.getString("ID");
					    	 Mob = bundle.getString("Mob");
						     Place = bundle.getString("Place");
						     GotoPlace = bundle.getString("GotoPlace");
						     NeedTime = bundle.getString("NeedTime");
						     Fee = bundle.getString("Fee");
						     iLAT = bundle.getString("iLAT");
						     iLNG = bundle.getString("iLNG");
						     iLAT2 = bundle.getString("iLAT2");
						     iLNG2 = bundle.getString("iLNG2");
						     fName = bundle.getString("fName");
						     // getInt gives 0 when DIS is absent; the value is turned back into a
						     // string for PostQD and parsed again in QiangDanT.
						     DIS = bundle.getInt("DIS");	
						     isOK = bundle.getString("isOK");
						     // The request starts before init(). This works because handlerQD
						     // cannot run until onCreate has returned, and by then the views have
						     // been looked up.
						     PostQD(Place, GotoPlace, Tag, fName, NeedTime, Mob, iLAT,iLNG,String.valueOf(DIS));
					    //   初始化控件
						 init();
					    //   布局完成后取得contentImageView的宽高
						// overImageView按此宽度移动
						 contentImageView.post(new Runnable(){
						    	@Override
						      public void run(){
						              contentHeight = contentImageView.getHeight();
								      contentWidth = contentImageView.getWidth();
								      processGo2();
								}
						       });
					     }else{
					    	 showDialog();
					     }
					} catch (Exception e) {
					      e.printStackTrace();
					      	Toast.makeText(getApplicationContext(),
					      			"0215Qd 86抢单异常,请反馈:"+e.toString(), Toast.LENGTH_SHORT).show();
				    }
		}
        /**
         * Shown only when the intent had no extras; OK finishes the activity, while Cancel just
         * dismisses the dialog and leaves the activity open.
         */
        protected void showDialog(){
		    AlertDialog.Builder builer = new AlertDialog.Builder(this) ;
		    builer.setTitle("提示");
		    builer.setMessage("未接收到bundle信息");
		    builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		        @Override
		         public void onClick(DialogInterface dialog, int which) {
		        	CloseView();
		         }
		      });	        
		        builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {			
		         @Override
		         public void onClick(DialogInterface dialog, int which) {				
		         }
		      });
		        AlertDialog dialog = builer.create() ;
		        dialog.show();
        }
			/**
			 * 初始化变量
			 */
		private void init()
		{
			contentImageView = (ImageView) findViewById(R.id.content);
			overImageView = (ImageView) findViewById(R.id.over);			
		}
		/**
		 * c0 to c5 take a View so they can serve as click callbacks; each just moves the overlay
		 * to one step.
		 */
		public void c0(View v)
		{
			processGo0();
		}
		public void c2(View v)
		{
			processGo2();	
		}
		public void c4(View v)
		{
			processGo4();	
		}
		public void c5(View v)
		{
			processGo5();	
		}		
		/**
		 * 第一张图处理(方法中重要的step)
		 */
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
         public void processGo0()
		{
			// Below API 11 ObjectAnimator is unavailable, so the overlay does not move.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				ObjectAnimator.ofFloat(overImageView, "translationX", new float[] {0}).setDuration(500).start();
			}
		}
		/**
		 * 第二张图处理(方法中重要的step)
		 */
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
         public void processGo2()
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				// Offsets are fractions of the measured width. For a 1000 px image, step 2 is 289
				// px, step 4 is 736 px and step 5 is 1000 px. translationX is absolute, so the
				// steps can run in any order.
				ObjectAnimator.ofFloat(overImageView, "translationX", new float[] {contentWidth * 0.289f}).setDuration(500).start();
			}
		}
		/**
		 * 第四张图处理(方法中重要的step)
		 */
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
         public void processGo4()
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{				
				ObjectAnimator.ofFloat(overImageView, "translationX", new float[] {contentWidth * 0.736f}).setDuration(500).start();				
			}
		}
		/**
		 * 第五张图处理(方法中重要的step)
		 */
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
         public void processGo5()
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{				
				ObjectAnimator.ofFloat(overImageView, "translationX", new float[] {contentWidth}).setDuration(500).start();				
			}
		}

		   /**
		    * Stops any current speech on the calling thread, then speaks on a new thread, passing
		    * Tag along; status goes to handlerAisound.
		    */
		   public void ttsRead(String readStr) {
				final String text = readStr;			
				try {
					TTSUtils.getInstance().stop();
	            	new Thread(new Runnable() {
						public void run() {
							try {
								handlerAisound.sendEmptyMessage(1);
								TTSUtils.getInstance().speak(text,Tag);

							} catch (Exception e) {
								handlerAisound.sendEmptyMessage(-1);
								e.printStackTrace();
							}
						}
					}).start();	            	
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("190", e.toString());
				}

		};

		
	    /**
	     * Only a number that passes the global-number check and is 11 characters long starting
	     * with "1" gets a message; any other number is skipped silently. Any Throwable raised
	     * while sending is swallowed.
	     */
	    public void SendSMS() {
			try {
				if (PhoneNumberUtils.isGlobalPhoneNumber(Mob)) {
					if (Mob.length() == 11
							&& Mob.substring(0, 1).equals("1")) {
						String smsnr = "您好！我是" + CARURL.qdname
								+ ",会准时去接您." +CARURL.SmsAD;
						Log.e("SendSMS" + Mob, smsnr);
						SendSMS_Go(Mob, smsnr);
					}
				}
			} catch (Throwable t) {

			}
	    }
		/**
		 * No sent or delivery intents are passed, so the result of sending is not reported back.
		 */
		public void SendSMS_Go(String destPhone, String message) {
			SmsManager smsManager = SmsManager.getDefault();
			smsManager
					.sendTextMessage(destPhone, null, message, null, null);
		}
		
		/**
		 * The spinner stays up until handlerQD dismisses it; the network work runs on
		 * ExcuteRunnableQD so it does not block the UI thread.
		 */
		public void PostQD(String addr1,String addr2, String pid,String wav, String time, String mob, String lat,String lng,String dis) {
			try {
				myDialog = new ProgressDialog(QdActivity.this);// 定义一个弹出框对象
				myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				myDialog.setMessage("努力抢单中,请稍侯...");
				myDialog.show();
				(new ExcuteRunnableQD(addr1,addr2,pid, wav, time, mob,lat,lng,dis)).start();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(),
						"0215 Qd317抢单异常,请反馈:" + e.toString(), Toast.LENGTH_SHORT).show();
			}
		}
		/**
		 * Copies the arguments when built and runs the whole request off the UI thread. It then
		 * posts exactly one message to handlerQD: 0 after QiangDanT returns, 1 if it throws.
		 */
		class ExcuteRunnableQD extends Thread {
			private String addr1,addr2,pid, wav, time, mob, dis, lat, lng;
			ExcuteRunnableQD(String addr1,String addr2,String pid, String wav, String time, String mob, String lat,String lng,String dis) {
				this.addr1 = addr1;
				this.addr2 = addr2;
				this.pid = pid;
				this.wav = wav;
				this.time=time;
				this.mob = mob;
				this.dis = dis;
				this.lat = lat;
				this.lng = lng;
			}

			public void run() {
				try {
					Log.i("147-", "QiangDanT Thread_run");
					QiangDanT(addr1,addr2,pid, wav, time, mob,lat,lng,dis);
					Log.i("149-", "Thread_QiangDanT(null) ok");
					handlerQD.sendEmptyMessage(0);
				} catch (Exception e) {
					handlerQD.sendEmptyMessage(1);
				}
			}
		}
		  /**
		   * finish() sits in the finally block so the activity closes even when stopping TTS
		   * fails.
		   */
		  private void CloseView(){
		    	try {
		    		CARURL.isPlaying = false;
		    		TTSUtils.getInstance().stop();
				} catch (Exception e1) {
					e1.printStackTrace();
					Toast.makeText(getApplicationContext(), "语音引擎异常，建议重新启动程序", Toast.LENGTH_SHORT).show();
				}finally{
					finish();
				}

		    };
		/**
		 * Reassigns the order fields from the arguments, resetting Fee, the second coordinates and
		 * PinChe to "0"; handlerQD later bundles these. parseInt throws on a non-numeric dis,
		 * which ExcuteRunnableQD turns into message 1. A null or empty pid skips the request and
		 * leaves QiangDanOK unchanged.
		 */
		private void QiangDanT(String addr1,String addr2, String pid,String wav, String time, String mob, String lat,String lng,String dis) {
			Tag = pid;
			ID = pid;
			Mob = mob;
			Place = addr1;
			GotoPlace = addr2;
			NeedTime = time;
			Fee = "0";
			iLAT = lat;
			iLNG = lng;
			iLAT2 = "0";
			iLNG2 = "0";
			PinChe = "0";
			fName = wav;
			DIS = Integer.parseInt(dis);
			QDMob = "";
			QDSendErr = "";
			if (!("".equals(pid)) && pid != null)
				try {
					QiangDanOK=false;
					QiangDanOK=QiangDanPost(pid);			
				} catch (Exception e) {
					e.printStackTrace();
				}

		}
		/**
		 * Returns true only when the server JSON has result "1", and every failure path leaves a
		 * reason in ReturnErrQD. An empty pid returns true without a request, though QiangDanT
		 * never passes one.
		 */
		private boolean QiangDanPost(String pid) {
			ReturnErrQD = "";
			QDSendErr = "";
			QDStr = "";
			boolean result = false;
			String mPassword = CARURL.USERPASS;
			if (("".equals(pid))) {
				result = true;
			} else {	
				// If any cached credential in CARURL is empty, loads the saved values from the
				// "awztaxi" preferences and fills only the empty ones, trimmed and upper-cased
				// (IMEI is kept as stored). The password then comes from preferences instead of
				// CARURL.USERPASS.
				if (CARURL.UID.equals("")|| CARURL.UID == null ||  CARURL.TAG.equals("")|| CARURL.TAG == null ||   CARURL.MOB.equals("")|| CARURL.MOB == null||CARURL.IMEI.equals("")|| CARURL.IMEI == null){							
				SharedPreferences sharedata = this.getSharedPreferences("awztaxi", 0);
				String carno = sharedata.getString("TAXI", "");
				String MOB = sharedata.getString("MOB", "");
				String mALIAS = sharedata.getString("mALIAS", "");
				String UID = sharedata.getString("uid", "");
				String pidNewTag = sharedata.getString("NewTag", "");
				String IMEI = sharedata.getString("IMEI", "");
				CARURL.YinLiangAuTO = sharedata.getBoolean("YinLiangAuTO", false);
				CARURL.TingErrAuTo = sharedata.getBoolean("TingErrAuTo", true);	
				mPassword = sharedata.getString("mPassword", "");
				
				if("".equals(CARURL.TAXI))
					CARURL.TAXI = carno.trim().toUpperCase();
				if("".equals(CARURL.ALIAS))
					CARURL.ALIAS = mALIAS.trim().toUpperCase();
				if("".equals(CARURL.MOB))
			    	CARURL.MOB = MOB.trim().toUpperCase();			
				if("".equals(CARURL.UID))
					CARURL.UID = UID.trim().toUpperCase();
				if("".equals(CARURL.TAG))
					CARURL.TAG = pidNewTag.trim().toUpperCase();				
				if("".equals(CARURL.IMEI))
			      CARURL.IMEI=IMEI;
				}
				try {
					long t = System.currentTimeMillis(); 
					// The signature is the MD5 of the password's MD5, the millisecond timestamp,
					// UID and TAG joined together, cut to its first five characters; t is sent in
					// the query as well.
					String sig = Md5.md5(Md5.md5(mPassword) + t +  CARURL.UID+ CARURL.TAG);
					sig = sig.substring(0, 5);
					URL url = new URL(CARURL.NEWURL
							+ "fuwu_qiang_push.php?" + "pid=" + pid + "&userid="
							+ CARURL.UID +"&v=1&carno="+CARURL.TAXI+"&fuwu="+CARURL.TAG+ "&mob="+CARURL.MOB+"&Mima="+Md5.md5(mPassword)+"&bdlat="+CARURL.bdlat+"&bdlng="+CARURL.bdlng+"&IMEI="+CARURL.IMEI+"&sig=" + sig + "&t=" + t);
					// 查询参数含密码摘要,不写入日志
					Log.i("url", url.getHost() + url.getPath());
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					try {
					conn.setConnectTimeout(3000);
					if (200 == conn.getResponseCode()) {
						InputStream is = conn.getInputStream();
						String json;
						try {
							// The stream is closed in finally even if reading fails, and conn is
							// disconnected in the outer finally.
							json = PubUtils.inputStream2String(is);
						} finally {
							is.close();
						}
						Log.e("677-json", json);
						try {
							JSONObject jsonObject = new JSONObject(json);
							// getString throws when result, msg, QDcarno or tid is missing, so a
							// partial reply goes to the awzerr path even though the fields read
							// before it are already set.
							String strResult=jsonObject.getString("result");
							QDStr = jsonObject.getString("msg");
							QDcarno=jsonObject.getString("QDcarno");
							TID=jsonObject.getString("tid");
							ReturnErrQD = QDStr;
							result ="1".equals(strResult);
						} catch (JSONException e) {
							e.printStackTrace();
							// handlerQD looks for this "awzerr:" prefix to send the driver to
							// DD_My.
							ReturnErrQD = "awzerr:" + e.getMessage().toString();
							android.util.Log.e("685-POSTException", e.getMessage().toString());
							return result;
						}
					} else {
						Log.e("703-POST Error Response", "" + conn.getResponseCode());
						// For a non-200 status the code becomes the error text; a 500 reply, for
						// example, gives the prefix followed by 500.
						ReturnErrQD="错误返回:" + conn.getResponseCode();
						result=false;
					}
					} finally {
						conn.disconnect();
					}

				}catch (UnsupportedEncodingException e) {
					android.util.Log.e("717-POSTException", e.getMessage().toString());
					ReturnErrQD=e.getMessage().toString();
					e.printStackTrace();
					result=false;
				}catch (IOException e) {
					android.util.Log.e("724-POSTException", e.getMessage().toString());
					ReturnErrQD=e.getMessage().toString();
					e.printStackTrace();
					result=false;
				} catch (Exception e) {
					android.util.Log.e("710-POST Exception", e.getMessage().toString());
					ReturnErrQD=e.getMessage().toString();
					e.printStackTrace();
					result=false;
				}
			}
			return result;
		}		
		
}
