/*
 * Shows the details of an order the driver has just grabbed and drives what happens to it next.
 * onCreate copies the launching intent's extras into static fields, fills the views, speaks a
 * prompt and may schedule an automatic call to the passenger. Button handlers then post a confirm
 * (dd_ok.php), complaint (tousu.php) or cancel (cancel.php) form on a background thread. Each
 * reply string comes back through a main-looper Handler into okView, tousuView or rePushView, with
 * "500" standing for any HTTP or I/O failure. A successful reply clears the order from the local
 * DBManager, sets the CARURL flags and leads to CloseView, which brings MainActivity forward and
 * finishes.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.Utils.Md5;
import com.lordenex.Utils.TTSUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DD_V_Push_250228 extends Activity {

	/**
	 * View references are looked up in onCreate. tvFee and tvPinChe are declared but never looked
	 * up.
	 */
	private TextView tvTag, tvMob, tvPlace, tvGotoPlace, tvNeedTime, tvDIS,
            tvisOK, tvMap, tvFee,tvPinChe;
	private Button btn_dh,btn_ok;
	/**
	 * These order fields are static, so every instance of this screen shares them, and each
	 * onCreate overwrites them from the new intent. Tag is sent as the order's pid and parsed as a
	 * long when the order is deleted locally. TID is parsed as an int for the local dial records.
	 */
	private static String Tag, ID, TID,iLAT, iLNG, iLAT2, iLNG2,Mob, NeedTime, Place,PinChe, fName,
            isOK,readStr,Fee,mTag,fastFlag="1",strNotGet="0";
    /**
     * isNotGet is only written when strNotGet is null, "0" or "1". Any other value keeps whatever
     * an earlier instance left behind.
     */
    private static boolean isNotGet=false,isNew=false,isTest = false;
	private static List<DD> sysmsgs = null;
	private static DBManager mgr;
    private static int DIS;
	private CustomProgressDialog myDialog = null;
    /**
     * getTime holds the value DBManager returns for this TID. btn_back compares it with the
     * current epoch seconds.
     */
    private static int MaxID=0,getTime=0;
	/**
	 * The only use of this shared player in this class is CloseView stopping it if it happens to
	 * be playing.
	 */
	private static MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * Built without an explicit Looper, so it is bound to the thread that constructs the activity.
     * It only logs the TTS progress codes: ttsRead sends 1 before speaking and -1 when speak
     * throws.
     */
    private Handler handlerAisound = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 1) {
                    Log.e("272handlerBaiduAisound", "1-DD_V_Push正在朗读");
                }
                if (msg.what == 2) {
                    Log.e("272handlerBaiduAisound", "2-DD_V_Push朗读完毕,广播获得。");
                }
                if (msg.what == -1) {
                    Log.e("277handlerBaiduAisound", "-1DD_V_Push朗读失败请重试");
                }
                if (msg.what == -2) {
                    Log.e("282handlerBaiduAisound", "-2DD_V_Push加载语音库失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };//handlerAisound

	/**
	 * The complaint worker thread delivers the raw reply under "rtnPostData", or "500" on failure.
	 * This handler moves it to the main thread so tousuView can touch views and show toasts.
	 */
	private Handler handlerTousu = new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg) {
			String returncode= msg.getData().getString("rtnPostData");
			try {
				tousuView(returncode);
			} catch (Exception e) {
				e.printStackTrace();
			}}
	
	};
	
	/**
	 * Same hand-off as the complaint handler, but it feeds PostOkData's reply into okView.
	 */
	private Handler handlerOk = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			String returncode= msg.getData().getString("rtnPostData");
			try {
				okView(returncode);
			} catch (Exception e) {
				e.printStackTrace();
			}}
	
	};
	
	/**
	 * Carries cancel()'s reply, or "500", into rePushView on the main thread.
	 */
	private Handler handlerRePush = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			String returncode= msg.getData().getString("rtnPostData");
			try {
				rePushView(returncode);
			} catch (Exception e) {
				e.printStackTrace();
			}}
	
	};

    /**
     * A single Timer per screen, used only for the automatic dial. phone, dailPhone and onDestroy
     * cancel it. Once cancelled, a java.util.Timer accepts no further tasks.
     */
    Timer timer = new Timer();

	public void onCreate(Bundle savedInstanceState) {
        try {
		super.onCreate(savedInstanceState);
		// The window flags wake the screen, keep it on and show the page over the lock screen. A
		// grabbed order can then be handled straight from a locked phone.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		final Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
		final int ori = mConfiguration.orientation; //获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.dd_v_push);

        // The flag is cleared on entry. Every completion path (test order, confirm, complaint,
        // cancel) sets it back to true together with isPlaying=false.
        CARURL.isGetCustomer=false;
        sysmsgs = new ArrayList<DD>();
		tvTag = (TextView) findViewById(R.id.tag);
		tvMob = (TextView) findViewById(R.id.Mob);
		tvPlace = (TextView) findViewById(R.id.Place);
        tvGotoPlace = (TextView) findViewById(R.id.GotoPlace);
        tvNeedTime = (TextView) findViewById(R.id.NeedTime);
        tvisOK = (TextView) findViewById(R.id.isOK);
        tvMap = (TextView) findViewById(R.id.map);
        tvDIS= (TextView) findViewById(R.id.tvDIS);
        btn_dh = (Button) findViewById(R.id.btn_dh);
        btn_ok = (Button) findViewById(R.id.btn_ok);

        mgr = new DBManager(this);
            Bundle bundle = getIntent().getExtras();
            // With no extras, only the views and DBManager are set up. Nothing is spoken or
            // dialled, and the static order fields keep their previous values.
            if(bundle != null){
                Tag = bundle.getString("Tag");
                TID = bundle.getString("TID");
                mTag = bundle.getString("mTag");
                ID = bundle.getString("ID");
                isNew=bundle.getBoolean("isNew");
                Mob = bundle.getString("Mob");
                Place = bundle.getString("Place");
                fName = bundle.getString("fName");
                NeedTime = bundle.getString("NeedTime");
                Fee= bundle.getString("Fee");
                iLAT = bundle.getString("iLAT");
                iLNG = bundle.getString("iLNG");
                iLAT2= bundle.getString("iLAT2");
                iLNG2 = bundle.getString("iLNG2");
                isTest = bundle.getBoolean("isTest");
                isOK = bundle.getString("isOK");
                DIS=bundle.getInt("DIS");
                fastFlag=bundle.getString("fASt");//快慢单标识
                // A missing "fASt" extra counts as "1". Only "0" makes autoDailPhone speak a
                // notice and wait about 22 seconds before dialling.
                if(fastFlag==null) fastFlag="1";
                strNotGet=bundle.getString("strNotGet");
                if(strNotGet==null){
                    isNotGet=false;
                    strNotGet="0";
                }else {
                    if (strNotGet.equals("0")) {
                        isNotGet = false;
                    } else if (strNotGet.equals("1")) {
                        isNotGet = true;
                    }
                }
                if(mTag==null)mTag="0";
                Log.e("DD_V_Push", "TID:" + TID);
                // TID must be numeric further down (getMyGetTime, dial records). A null or empty
                // TID is therefore turned into "0" first.
                if(TID==null||"".equals(TID))TID="0";
                if (Tag != null&&!"0".equals(Tag) && !"".equals(Tag))
                    tvTag.setText(Tag);
                else {
                    tvTag.setText("暂无");
                }

                if (Mob != null&&!"0".equals(Mob))
                    tvMob.setText("乘客:" + Mob);
                else {
                    tvMob.setText("乘客:未留联系号码");
                }

                if (!"0".equals(Place)) {
                    tvPlace.setText(Place);
                } else {
                    tvPlace.setText("未填乘车地点");
                }
                String dis_Fee = "语音单暂无法预估";
                // Only orders with mTag "6" show a distance, e.g. DIS=850 gives "接单时约850米". A Fee
                // other than "0" appends a tip, e.g. Fee "5" adds "\t小费5元".
                if(mTag.equals("6")){
                    dis_Fee = "接单时约"+DIS+"米";
                }
                if(!Fee.equals("0")) dis_Fee=dis_Fee+"\t小费"+Fee+"元";
                tvDIS.setText(dis_Fee);
                // This reads the stored value for the order from the database. The 60-second wait
                // in btn_back is measured from it, so it has to be loaded here at creation.
                getTime = mgr.getMyGetTime(Integer.parseInt(TID));
                if (!"0".equals(fName)) {
                    tvGotoPlace.setText("播放上车地点>>");
                    tvGotoPlace.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayVoice.play(getApplicationContext(), fName, "", false);
                        }
                    });
                } else {
                    tvGotoPlace.setText("上车地点语音缺失");
                }

                // "0", "2", null or the literal text "null" mean an immediate pickup and show
                // "现在". Any other value is treated as a timestamp and formatted.
                if ("0".equals(NeedTime) || "2".equals(NeedTime) || NeedTime == null || "null".equals(NeedTime)) {
                    tvNeedTime.setText("现在");
                } else
                    tvNeedTime.setText(PubUtils.stampToTimeStr(NeedTime));

                // For an order flagged as not-get, Tag itself is formatted as the time. This
                // overrides the NeedTime text set just above.
                if (isNotGet) {
                    if (Tag != null&&!"0".equals(Tag) && !"".equals(Tag))
                        tvNeedTime.setText(PubUtils.stampToTimeStr(Tag));
                }

                if ("0".equals(isOK)) {
                    tvisOK.setText("已接单未处理");
                } else if ("1".equals(isOK)) {
                    tvisOK.setText("已处理");
                } else if ("2".equals(isOK)) {
                    tvisOK.setText("已投诉");
                }

                // When a voice file name is present, the map label and the pickup label both play
                // that file on tap.
                if (!"0".equals(fName)) {
                    tvMap.setText("语音单-请听语音");
                    tvMap.setClickable(true);
                    tvMap.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayVoice.play(getApplicationContext(), fName, "", false);
                        }
                    });
                }

            // For mTag "6" orders with a non-"0" latitude, the tap handler is replaced with
            // seemap. This overwrites the voice-play listener set above, and the navigation button
            // is revealed.
            if(mTag.equals("6")) {
                if (!"0".equals(iLAT)) {
                    btn_dh.setVisibility(View.VISIBLE);
                    tvMap.setText("点击查看乘客位置(以语音为准)");
                    tvMap.setClickable(true);
                    tvMap.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            seemap();
                        }
                    });
                }else{
                    tvMap.setText("暂无详细位置");
                }
            }
            // Besides being spoken, readStr is measured by autoDailPhone to size the dial delay.
            // It must therefore be assigned before autoDailPhone runs.
            readStr =" ，"+" 。" +
                    "您已抢单!请处理订单。"+
                    "语音订单请及时联系乘客。";

                Log.e("dd_v_push"," TID:"+TID);
                ttsRead(readStr);
                if (CARURL.DailAuTo) autoDailPhone();
                // A test order is marked handled immediately, so the order-taking flags are
                // released without any server call.
                if (isTest) {
                    CARURL.isGetCustomer=true;
                    CARURL.isPlaying=false;
                }
            }
        }catch (Exception e){
            // Any exception while filling the page lands here. The user is sent to the order list
            // instead (DD_My, or DD_My_Lock when the keyguard is active) with read=true.
            // NEW_TASK|CLEAR_TOP clears activities stacked above an existing order list.
            Toast.makeText(this,"抢单成功！但是弹出抢单详情页面异常！请打开订单页查看",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            Toast.makeText(this,"抢单成功！但是弹出抢单详情页面异常！请打开订单页查看",Toast.LENGTH_SHORT).show();
            Intent intent=new Intent(this,DD_My.class);
            Bundle read=new Bundle();
            read.putBoolean("read",true);
            KeyguardManager km= (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
            if(km.inKeyguardRestrictedInputMode()){
                intent=new Intent(this,DD_My_Lock.class);
            }
            intent.putExtras(read);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // Runs on both the normal and the exception path, so this instance is always registered
        // with PubUtils.
        PubUtils.addActivity(this);
	}

	private void daohang_select(final String endLatitude, final String endLongitude, final String endAddress) {
        // Choosing index 0 uses the first navigation helper, and any other index uses the second.
        // Both receive longitude before latitude, the reverse of this method's parameter order.
        final CharSequence[] items = {"百度地图导航","高德地图导航"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择导航地图").setItems(items,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    NavigationUtil.initBaiduNavigation_BaiduCoordinate(getApplicationContext(),endLongitude, endLatitude, endAddress);
                } else{
                    NavigationUtil.initAMapNavigation_BaiduCoordinate(getApplicationContext(),endLongitude, endLatitude, endAddress);
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
            }
        }).show();
    }//daohang_select

	//1 获取百度坐标的导航代码
	public void daohang(View v) {
		// Both iLAT and iLNG must parse as integers. Values above 90 or 180 are read as millionths
		// of a degree, so iLAT "30123456" gives 30.123456. Smaller values leave lat and lng at 0.
		// Because of the lat>0 && lng>0 test, that case, like any southern or western coordinate,
		// ends in the parameter-error toast.
		double lat=0,lng=0;
    	if(Integer.parseInt(iLAT)>90||Integer.parseInt(iLNG)>180){
			lat=Double.parseDouble(iLAT)/1000000;			
			lng=Double.parseDouble(iLNG)/1000000;			
		}
    	if(lat>0&&lng>0){
			daohang_select(""+lat, ""+lng, Place);
    	}else{
    		Toast.makeText(this, "导航地点参数错误！", Toast.LENGTH_SHORT).show();
    	}
    }

	public void wav(View v) {
        PlayVoice.play(getApplicationContext(),fName,"",false);
    }

	/**
	 * Dismisses a progress dialog still showing and stops the auto-dial timer, so no pending task
	 * dials after the screen is gone.
	 */
	@Override
	protected void onDestroy() {
		if (myDialog != null&&myDialog.isShowing())
			myDialog.dismiss();
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
		super.onDestroy();
	}

	/**
	 * Opens BiaoJi for this passenger, passing the phone as "Mob" and the order Tag as "Pid".
	 */
	public void biaoji(View v) {
		Intent intent = new Intent();
		intent.setClass(this, BiaoJi.class);
		Bundle bundle = new Bundle();
		bundle.putString("Mob", Mob);
		bundle.putString("Pid", Tag);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Over 70 characters, the text is split with divideMessage and each part is sent as its own
	 * SMS with no delivery intents. Shorter text goes out as one message. Seventy is the
	 * single-part limit for messages that need UCS-2, such as Chinese text.
	 */
	private static void sendSms(String destPhone, String Message) {
		Log.d("REG 127 sendSms", "Phone:" + destPhone + "Message:" + Message);
		SmsManager smsManager = SmsManager.getDefault();
		if (Message.length() > 70) {
			ArrayList<String> msgs = smsManager.divideMessage(Message);
			for (String msm : msgs) {
				smsManager.sendTextMessage(destPhone, null, msm, null, null);
			}
		} else {
			smsManager.sendTextMessage(destPhone, null, Message, null, null);
		}
	}

    /**
     * Any current speech is stopped on the calling thread first. The blocking speak call then runs
     * on a new thread, with Tag passed along, and progress goes to handlerAisound.
     */
    private void ttsRead(String readStr){
        final String speech=readStr;
        try{
            TTSUtils.getInstance().stop();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        handlerAisound.sendEmptyMessage(1);
                        TTSUtils.getInstance().speak(speech, Tag);
                    } catch (Exception e) {
                        handlerAisound.sendEmptyMessage(-1);
                        e.printStackTrace();
                    }
                }
            }).start();
        }catch(Exception e){
            e.printStackTrace();
            Log.e("190",e.toString());
        }
    }

	/**
	 * Leaving is refused for 60 seconds after the stored time. With now-getTime=45, the toast
	 * reports 15 seconds left. At 60 or more, CloseView runs.
	 */
	public void btn_back(View v){
        int now=(int)(System.currentTimeMillis()/1000);
        Log.i(""+(now-getTime),now+" get:"+getTime);
        if(now-getTime>=60){
		    CloseView();
        }else{
            Toast.makeText(this,"请确认已接到乘客后再返回。剩余确认时间:"+(60-(now-getTime))+"秒",Toast.LENGTH_LONG).show();
        }
	}	

	/**
	 * The CARURL flags are released before any branch. A real complaint is only posted while isOK
	 * is "0" (taken but unhandled), and the dialog shown here is dismissed by tousuView or the
	 * worker.
	 */
	public void tousu(View v) {
        CARURL.isGetCustomer=true;
        CARURL.isPlaying=false;
		if(isTest) {
            Toast.makeText(this,"您已学会抢单！如果乘客爽约请点击投诉！",Toast.LENGTH_SHORT).show();
            CloseView();
        }else if("0".equals(isOK)){
            myDialog = new CustomProgressDialog(this);
            myDialog.setMessage("处理中,请稍侯...");
            myDialog.show();
            PostTousuData();
        }else{
            Toast.makeText(this,"已完成的订单无法再点击爽约投诉",Toast.LENGTH_SHORT).show();
            if(myDialog!=null) myDialog.dismiss();
        }
	}//tou su

	/**
	 * "500" means the request failed. "-1" produces no reaction. Other replies must be JSON with
	 * "result" and "msg", otherwise a JSONException goes to handlerTousu's catch.
	 */
	public void tousuView(String rtn) throws JSONException {
        CARURL.isGetCustomer=true;
        CARURL.isPlaying=false;

        if (rtn.equals("500")) {
            if(myDialog!=null) myDialog.dismiss();
			Toast.makeText(this, "操作失败，请重试", Toast.LENGTH_SHORT).show();
			PlayVoice.play(getApplicationContext(),"operation_failed_please_try_again","操作失败，请重试",true);
			return;
		}if ("0".equals(isOK)) {
            if (!rtn.equals("-1")) {
                JSONObject jsonObject = new JSONObject(rtn);
                String strResult = jsonObject.getString("result");
                String RtnStr = jsonObject.getString("msg");
                if ("ok".equals(strResult)) {
                    // The order is deleted from the local DBManager by its numeric pid. A Tag that
                    // is not a long throws here, before the voice and toast.
                    mgr.deletePid(Long.parseLong(Tag));
                    PlayVoice.play(getApplicationContext(),"thank_you_for_your_feedback","感谢反馈",true);
                    Toast.makeText(this, RtnStr, Toast.LENGTH_SHORT).show();
                    // Timer.schedule takes milliseconds, so 20*60 = 1200 closes the screen about
                    // 1.2 seconds after success. CloseView then runs on the Timer thread, and the
                    // timer is cancelled after its single run.
                    int delaySec=20*60;
                    Timer timerClose = new Timer();
                    timerClose.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                Thread.currentThread().sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            CloseView();
                            timerClose.cancel();
                        }
                    }, delaySec);
                }
                // The dialog is dismissed here only on an "err" reply. An "ok" reply leaves it to
                // CloseView.
                if ("err".equals(strResult)) {
                    Toast.makeText(this, RtnStr, Toast.LENGTH_SHORT).show();
                    if(myDialog!=null) myDialog.dismiss();
                }
            }
        } else {
			Toast.makeText(this, "已完成的订单无法再点击爽约投诉", Toast.LENGTH_SHORT).show();
		}
	}//tou su

	/**
	 * Test orders finish locally. Real ones go to PostOkData, which shows its own progress dialog.
	 */
	public void btn_dd_ok(View v) {
        if(isTest) {
            CARURL.isGetCustomer=true;
            CARURL.isPlaying=false;
            Toast.makeText(this,"您已学会抢单！抢单后一定要点击订单确认才能接收下一单哦！",Toast.LENGTH_SHORT).show();
            CloseView();
        }else{
            PostOkData();
        }
	}

	/**
	 * Test orders end at once. "500" is a timeout or HTTP failure and is announced by toast and
	 * voice. Other replies are handled only while isOK is "0", and the dialog is dismissed at the
	 * end of that branch. Every exception, including bad JSON, is swallowed by the outer catch.
	 */
	@SuppressWarnings("deprecation")
	public void okView(String rtn) {
        try {
            if (isTest) {
                CARURL.isGetCustomer = true;
                CARURL.isPlaying = false;
                Toast.makeText(this, "您已学会抢单！抢单后一定要点击订单确认才能接收下一单哦！", Toast.LENGTH_SHORT).show();
                CloseView();
            } else if (rtn.equals("500")) {
                Toast.makeText(this, "确认超时，请重试", Toast.LENGTH_SHORT).show();
                PlayVoice.play(getApplicationContext(), "confirmation_timed_out_please_try_again", "确认超时，请重试", true);
                if (myDialog != null) myDialog.dismiss();
            } else {
                if ("0".equals(isOK)) {
                    if (!rtn.equals("-1")) {
                        JSONObject jsonObject = new JSONObject(rtn);
                        String strResult = jsonObject.getString("result");
                        String RtnStr = jsonObject.getString("msg");
                        // Success releases the CARURL flags, removes the order from the local
                        // database and plays the picked-up prompt. The screen is then closed about
                        // 1.2 seconds later by a one-shot Timer, the same way as for complaints.
                        if ("ok".equals(strResult)) {
                            CARURL.isGetCustomer = true;
                            CARURL.isPlaying = false;
                            mgr.deletePid(Long.parseLong(Tag));
                            PlayVoice.play(getApplicationContext(), "you_have_picked_up_the_passenger", "您已接到乘客", true);
                            Toast.makeText(this, RtnStr, Toast.LENGTH_SHORT).show();
                            int delaySec = 20 * 60;
                            Timer timerClose = new Timer();
                            timerClose.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.currentThread().sleep(10);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    CloseView();
                                    timerClose.cancel();
                                }
                            }, delaySec);
                        }
                        // On "err" the server message is both shown and spoken, and the screen
                        // stays open for another try.
                        if ("err".equals(strResult)) {
                            Toast.makeText(this, RtnStr, Toast.LENGTH_SHORT).show();
                            ttsRead(RtnStr);
                        }
                    }
                } else {
                    Toast.makeText(this, "已完成的订单无法再点击完成", Toast.LENGTH_SHORT).show();
                }
                if (myDialog != null) myDialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

	}//ok View

    /**
     * Credentials come from the "awztaxi" preferences. Here t is epoch milliseconds, and sig is
     * the first 5 hex characters of md5(md5(password)+t+UID+TAXI). The hashed password is also
     * sent as "mima". The request is built on the caller's thread and executed on a new one.
     */
    private void PostTousuData() {
        SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
        String Mob = sharedata.getString("mUser", "");
        String Mima = sharedata.getString("mPassword", "");
        String uid = sharedata.getString("uid", "");
        String taxi = sharedata.getString("Taxi", "");
        long t = System.currentTimeMillis();
        String sig = Md5.md5(Md5.md5(Mima) + t + CARURL.UID + CARURL.TAXI).substring(0, 5);
        String url = CARURL.NEWURL + "tousu.php";
        final FormBody.Builder params = new FormBody.Builder();
        params.add("uid", CARURL.UID);
        params.add("t", t + "");
        params.add("mob", Mob);
        params.add("sig", sig);
        params.add("mima", Md5.md5(Mima));
        params.add("usermob", this.Mob);
        params.add("pid", this.Tag);
        params.add("tid", this.TID);
        params.add("taxi", taxi);
        final OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();
        final Request request = new Request.Builder().url(url).post(params.build()).build();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker prepares a Looper for itself and quits it after the request. The
                // Looper.loop call that follows then returns rather than blocking the thread.
                Looper.prepare();   //给该子线程首先分配一个消息队列
                boolean posted = false;
                try {
                    final Response response = okHttpClient.newCall(request).execute();
                    // On a non-2xx status, "500" is posted and posted=true is set before throwing.
                    // The catch below then skips sending a second "500" for the same request.
                    if (!response.isSuccessful()) {
                        if(myDialog!=null) myDialog.dismiss();
                        Message msg=new Message();
                        Bundle data = new Bundle();
                        data.putString("rtnPostData", "500");
                        msg.setData(data);
                        handlerTousu.sendMessage(msg);
                        posted = true;
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
                    String retStr = response.body().string();
                    Log.i("OkHttp", "retStr:" + retStr);
                    Message msg=new Message();
                    Bundle data = new Bundle();
                    data.putString("rtnPostData", retStr);
                    msg.setData(data);
                    handlerTousu.sendMessage(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                    if (!posted) {
                        Message msg=new Message();
                        Bundle data = new Bundle();
                        data.putString("rtnPostData", "500");
                        msg.setData(data);
                        handlerTousu.sendMessage(msg);
                    }
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }//PostTousuData


    /**
     * This differs from the complaint request: t is epoch seconds, uid comes from preferences, and
     * the order Tag is appended to the signed string. The driver's position is included only when
     * it is recent.
     */
    private void PostOkData() {
        myDialog = new CustomProgressDialog(this);
        myDialog.setMessage("正在处理，请稍候...");
        myDialog.show();
        SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
        String Mob = sharedata.getString("mUser", "");
        String Mima = sharedata.getString("mPassword", "");
        String uid = sharedata.getString("uid", "");

        int t = (int) (System.currentTimeMillis() / 1000);
        String url = CARURL.NEWURL + "dd_ok.php";
        int lat = 0;
        int lng = 0;
        // If any cached location value is 0, the "gps" preferences fill in the missing parts.
        // bdlat and bdlng are only filled when still 0, while DIS (default 3000) and LocTime are
        // always replaced.
        if(CARURL.bdlat == 0||CARURL.bdlng == 0||CARURL.LocTime == 0||CARURL.DIS == 0){
            SharedPreferences sharedata2 = getSharedPreferences("gps", 0);
            int iDIS = sharedata2.getInt("DIS", 3000);
            int bdlat = sharedata2.getInt("bdlat", 0);
            int bdlng = sharedata2.getInt("bdlng", 0);
            int loctime = sharedata2.getInt("loctime", 0);
            if (CARURL.bdlat == 0) {
                CARURL.bdlat = bdlat;
            }
            if (CARURL.bdlng == 0) {
                CARURL.bdlng = bdlng;
            }
                CARURL.DIS = iDIS;
                CARURL.LocTime = loctime;
        }
        // A fix is sent only if it is under 180 seconds old. LocTime 100 s before t sends the real
        // coordinates, while 200 s before t, or an unknown LocTime of 0, sends 0,0.
        if (t - CARURL.LocTime < 180) {
            lat = CARURL.bdlat;
            lng = CARURL.bdlng;
        }
        String sig = Md5.md5(Md5.md5(Mima) + t + CARURL.UID + CARURL.TAXI + this.Tag).substring(0, 5);
        final FormBody.Builder params = new FormBody.Builder();
        params.add("uid", uid);
        params.add("mob", Mob);
        params.add("taximob", CARURL.USER);
        params.add("sig", sig);
        params.add("mima", Md5.md5(Mima));
        params.add("usermob", this.Mob);
        params.add("pid", this.Tag);
        params.add("tid", this.TID);
        params.add("lat", lat + "");
        params.add("lng", lng + "");

        params.add("t", t + "");
        params.add("fuwu", "272");
        params.add("sig", sig);
        final OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();
        final Request request = new Request.Builder().url(url).post(params.build()).build();

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean posted = false;
                try {
                    final Response response = okHttpClient.newCall(request).execute();
                    // Same single-reply rule as the complaint worker: the posted flag stops the
                    // catch from adding a second "500" after the deliberate throw.
                    if (!response.isSuccessful()) {
                        if(myDialog!=null) myDialog.dismiss();
                        Message msg=new Message();
                        Bundle data = new Bundle();
                        data.putString("rtnPostData", "500");
                        msg.setData(data);
                        handlerOk.sendMessage(msg);
                        posted = true;
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
                    String retStr = response.body().string();
                    Log.i("OkHttp", "retStr:" + retStr);
                    Message msg=new Message();
                    Bundle data = new Bundle();
                    data.putString("rtnPostData", retStr);
                    msg.setData(data);
                    handlerOk.sendMessage(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                    if (!posted) {
                        Message msg=new Message();
                        Bundle data = new Bundle();
                        data.putString("rtnPostData", "500");
                        msg.setData(data);
                        handlerOk.sendMessage(msg);
                    }
                }
            }
        }).start();

    }//PostOkData

	/**
	 * Stops TTS and any playing media and dismisses the dialog before leaving. A test order reuses
	 * a top MainActivity via SINGLE_TOP. Otherwise REORDER_TO_FRONT also lifts an existing
	 * MainActivity out of the back stack. The finally block makes sure finish runs even if a step
	 * above throws.
	 */
	private void CloseView() {
        try {
            if (myDialog != null) myDialog.dismiss();
            Log.e("DD_Push CloseView", "");
            TTSUtils.getInstance().stop();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            if (isTest) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else {
                Log.e("DD_V_Push820", "pop MainActivity");
                Intent dd = new Intent(this, MainActivity.class);
                dd.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(dd);
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "语音引擎异常，建议重新启动程序", Toast.LENGTH_SHORT).show();
        } finally {
            finish();
        }
    }//CloseView


    /**
     * The dialog cannot be dismissed by tapping outside. Only the positive button calls cancel,
     * and the negative button does nothing.
     */
    public void rePush(View v) {
        AlertDialog.Builder builer = new AlertDialog.Builder(this);
        builer.setTitle("确认取消");
        builer.setMessage("需要联系乘客取消订单，乘客确认后才能取消，否则可能会被乘客投诉并暂停账号");
        builer.setCancelable(false);
        builer.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        cancel();
                    }
                });

        builer.setNegativeButton("不取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog dialog = builer.create();
        dialog.show();
    }

	/**
	 * Test orders cannot be cancelled. Otherwise the whole order is posted back to cancel.php:
	 * position, fee as "jiage", place, voice file, times and coordinates. The signing and
	 * 180-second location rule are the same as in PostOkData.
	 */
	public void cancel() {
        if (isTest) {
            Toast.makeText(this,"测试单，无法取消订单！",Toast.LENGTH_SHORT).show();
        }else{
            myDialog = new CustomProgressDialog(this);
            myDialog.setMessage("正在尝试取消订单，请稍候...");
            myDialog.show();
            SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
            String Mima = sharedata.getString("mPassword", "");
            String uid = sharedata.getString("uid", "");
            String QuXian = sharedata.getString("QuXian", "");
            int t = (int) (System.currentTimeMillis() / 1000);
            String url = CARURL.NEWURL + "cancel.php";
            int lat = 0;
            int lng = 0;
            if(CARURL.bdlat == 0||CARURL.bdlng == 0||CARURL.LocTime == 0||CARURL.DIS == 0){
                SharedPreferences sharedata2 = getSharedPreferences("gps", 0);
                int iDIS = sharedata2.getInt("DIS", 3000);
                int bdlat = sharedata2.getInt("bdlat", 0);
                int bdlng = sharedata2.getInt("bdlng", 0);
                int loctime = sharedata2.getInt("loctime", 0);
                if (CARURL.bdlat == 0) {
                    CARURL.bdlat = bdlat;
                }
                if (CARURL.bdlng == 0) {
                    CARURL.bdlng = bdlng;
                }
                    CARURL.DIS = iDIS;
                    CARURL.LocTime = loctime;
            }
            if (t - CARURL.LocTime < 180) {
                lat = CARURL.bdlat;
                lng = CARURL.bdlng;
            }
            String sig = Md5.md5(Md5.md5(Mima) + t + CARURL.UID + CARURL.TAXI + this.Tag).substring(0, 5);
            FormBody.Builder params = new FormBody.Builder();
            params.add("uid", uid);
            params.add("quxian", QuXian);
            params.add("taximob", CARURL.USER);
            params.add("sig", sig);
            params.add("mima", Md5.md5(Mima));
            params.add("usermob", Mob);
            params.add("pid", Tag);
            params.add("jiage", Fee);
            params.add("tid", TID);
            params.add("qdlat", lat + "");
            params.add("qdlng", lng + "");
            params.add("Place", Place);
            params.add("fName", fName);
            params.add("GotoPlace", "0");
            params.add("NeedTime", NeedTime);
            params.add("iLAT", iLAT);
            params.add("iLNG", iLNG);
            params.add("t", t + "");
            params.add("fuwu", "272");
            params.add("sig", sig);
            params.add("mTag", mTag);
            OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();
            final Request request = new Request.Builder().url(url).post(params.build()).build();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Unlike the other two workers, a non-2xx status only throws. The catch is
                        // then the single place that posts "500", so no posted flag is needed.
                        final Response response = okHttpClient.newCall(request).execute();
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }
                        String retStr = response.body().string();
                        Log.i("OkHttp", "retStr:" + retStr);
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("rtnPostData", retStr);
                        msg.setData(data);
                        handlerRePush.sendMessage(msg);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("rtnPostData", "500");
                        msg.setData(data);
                        handlerRePush.sendMessage(msg);
                    }
                }
            }).start();
        }
    }//cancel


    /**
     * The dialog is always dismissed first. "ok" releases the flags, deletes the order locally,
     * speaks and shows the message, then closes at once. "err" speaks and shows the message and
     * leaves the screen open. Non-JSON replies throw into handlerRePush's catch.
     */
    @SuppressWarnings("deprecation")
    private void rePushView(String rtn) throws JSONException {
        if(myDialog!=null) myDialog.dismiss();
        if ("500".equals(rtn)) {
            Toast.makeText(this, "操作失败，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject jsonObject = new JSONObject(rtn);
        String strResult = jsonObject.getString("result");
        String RtnStr = jsonObject.getString("msg");
        if ("ok".equals(strResult)) {
            CARURL.isGetCustomer = true;
            CARURL.isPlaying = false;
            mgr.deletePid(Long.parseLong(Tag));
            ttsRead(RtnStr);
            Toast.makeText(this, RtnStr, Toast.LENGTH_SHORT).show();
            CloseView();
        }
        if ("err".equals(strResult)) {
            ttsRead(RtnStr);
            Toast.makeText(this, RtnStr, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Places a direct call (CALL action) to the passenger and records the call against TID. The
     * finally block cancels the auto-dial timer whether or not the call could be started, so a
     * manual call prevents the scheduled one.
     */
    public void phone(View v) {
        if(isTest) {
            Toast.makeText(this,"测试单，无法拨打电话！",Toast.LENGTH_SHORT).show();
        }else {
            try {
                Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + Mob));
                startActivity(phoneIntent);
                mgr.dailPhone(Integer.parseInt(TID));
            } catch (Throwable e) {
                Toast.makeText(this, "请打开手机的电话程序拨打", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } finally {
                if (timer!=null) {
                    timer.cancel();
                }
            }
        }
    }//phone

	//获取字符串达到发音时长，根据中文数量 
	private int getStringRealLength(String c) throws Exception{
    	// Encodes the text as GB2312 and decodes the bytes as ISO-8859-1, which maps each byte to
    	// one char. The length is therefore the GB2312 byte count: 2 per Chinese character or
    	// full-width mark, 1 per ASCII character.
    	String chinese="";
    	chinese = new String(c.getBytes("GB2312"),"iso-8859-1"); 
    	return chinese.length();
	}
	/**
	 * Does nothing but show a toast for test orders, and only schedules when the database shows no
	 * call yet for this TID. The prompt measures 51 GB2312 bytes, 51/3 = 17, so the cap of 6
	 * applies and the task fires after 6000 ms.
	 */
	private void autoDailPhone() throws Exception{
        if(isTest) {
            Toast.makeText(this,"可设置自动拨打乘客电话",Toast.LENGTH_SHORT).show();
        }else{
            if (!mgr.isDailedPhone(Integer.parseInt(TID))) {
            	// length/3秒，即字数除以3
            	int delaySec = getStringRealLength(readStr)/3;
            	if(delaySec>6)delaySec=6;
                timer.schedule(new TimerTask() {  
                        @Override  
                        public void run() {   
                        	// When fastFlag is "0", a notice is spoken first, and the Timer thread
                        	// then sleeps 22 seconds before dialling.
                        	if(fastFlag.equals("0")){
                                ttsRead("乘客正在听取您的车号，系统将在20秒钟后自动拨打乘客电话");
                                try {
                                    Thread.currentThread().sleep(22*1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                        	}
                            dailPhone();  
                            this.cancel();
                        }  
                }, (delaySec*1000));
            } else {
                Toast.makeText(this,"已经拨打过.如需再次拨打,请点击拨打乘客电话按钮拨打",Toast.LENGTH_SHORT).show();
    		}
        }
	}//autoDailPhone

	 // 不用handle，直接在新线程中调用dailPhone();
	private void dailPhone() {
        // This runs on the Timer thread. It checks the dial record again and, in the finally
        // block, marks the TID as dialled even when the call could not start. That makes it a
        // single attempt. The error toast is posted to the UI thread because toasts cannot be
        // shown from here.
        if (!mgr.isDailedPhone(Integer.parseInt(TID))) {
            try {
                Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + Mob));
                startActivity(phoneIntent);
            } catch (Throwable e) {
                runOnUiThread(() -> Toast.makeText(this, "请打开手机的电话程序拨打", Toast.LENGTH_SHORT).show());
                e.printStackTrace();
            } finally {
                if (timer!=null) {
                    timer.cancel();
                }
                mgr.dailPhone(Integer.parseInt(TID));
            }
        } else {
            timer.cancel();
        }
    }//dail phone 

	/**
	 * Opens the SMS composer for the passenger's number, prefilled with the taxi number, a
	 * three-minute arrival and the car phone. mail5 is identical except for five minutes.
	 */
	public void mail3(View v) {
		try {
            Uri smsToUri = Uri.parse("smsto:" + Mob);
            Intent mIntent = new Intent(
                            android.content.Intent.ACTION_SENDTO, smsToUri);
            mIntent.putExtra("sms_body", "您好！我是出租车"+CARURL.TAXI+"司机，3分钟后去接您！随车电话:"+CARURL.MOB);
            startActivity(mIntent);
		} catch (Throwable e) {
			Toast.makeText(this, "请打开短信程序发短信", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
		}
	}

	public void mail5(View v) {
		try {
            Uri smsToUri = Uri.parse("smsto:" + Mob);
            Intent mIntent = new Intent(
                            android.content.Intent.ACTION_SENDTO, smsToUri);
            mIntent.putExtra("sms_body", "您好！我是出租车" + CARURL.TAXI + "司机，5分钟后去接您！随车电话:" + CARURL.MOB);
            startActivity(mIntent);
		} catch (Throwable e) {
			Toast.makeText(this, "请打开短信程序发短信", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
		}
	}

	public void msg(View v) {

	}

	public void map(View v) {
		seemap();

	}
	/**
	 * Does nothing while iLAT is "0". Otherwise it opens Plc_Map with the raw coordinate strings,
	 * the passenger's phone and place, and isGPS=false.
	 */
	private void seemap() {
		if(!"0".equals(iLAT)){
			Intent intent = new Intent();
			intent.setClass(this, Plc_Map.class);
			Bundle bundle = new Bundle();
			bundle.putString("iLAT", iLAT);
			bundle.putString("iLNG", iLNG);
			bundle.putString("Mob", Mob);
			bundle.putString("Addr", Place);
			bundle.putBoolean("isGPS", false);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Each return to this screen clears the flag again. This matches the state set in onCreate
	 * until a completion path sets it to true.
	 */
	@Override
	public void onResume() {
        CARURL.isGetCustomer=false;
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}//DD_Push
