/*
 * Hosts the driver app's five-tab main screen, where a radio group at the bottom switches a
 * TabHost between five child activities. onCreate loads the saved "awztaxi" preferences into
 * static CARURL fields and builds an upper-case, comma-separated push tag string in NewTag. It
 * also shows a permission dialog on the first two launches, and showDialog counts those launches
 * through the "isFirst" preference. The back key sends the user to the home screen instead of
 * closing the screen, and the Quit menu item ends the process. Other helpers open a settings web
 * page, post or clear a notification, and validate comma-separated tag lists before passing them
 * to JPush.
 */
package com.lordenex.driver;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.Permission.PermissionUtils;

import java.util.LinkedHashSet;
import java.util.Set;

public class Main extends TabActivity implements
        RadioGroup.OnCheckedChangeListener {

    private static Boolean isExit = false;
    private static Boolean hasTask = false;
    private String NewTag;
    /**
     * Assigned only inside showNotification and used there to post the notification.
     */
    public NotificationManager downloadNM;

    /**
     * Each TAB_ITEM constant is both a tab's tag and its indicator label, and onCheckedChanged
     * selects tabs by these same tags.
     */
    public static final String TAB_ITEM_1 = "tabItem1";

    public static final String TAB_ITEM_2 = "tabItem2";

    public static final String TAB_ITEM_3 = "tabItem3";

    public static final String TAB_ITEM_4 = "tabItem4";

    public static final String TAB_ITEM_5 = "tabItem5";

    private TabHost tabHost;

    private RadioGroup group;

    Intent m_Intent;
    PendingIntent m_PendingIntent;
    Notification m_Notification;
    /**
     * Fetched in onCreate; cancelNotification calls cancelAll on it, which removes every
     * notification this app has posted, not only the one with id 0.
     */
    NotificationManager m_NotificationManager;
    protected static final int MENU_ABOUT = Menu.FIRST;

    protected static final int MENU_QUIT = Menu.FIRST + 1;

    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case MENU_ABOUT:
                about();
                break;
            case MENU_QUIT:
                // Before quitting, the stored "isQiang" flag is reset to 0. commit writes
                // synchronously, so the value is saved before onDestroy calls System.exit.
                SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
                SharedPreferences.Editor editSharedata = sharedata.edit();
                editSharedata.putInt("isQiang", 0);
                editSharedata.commit();
                onDestroy();
                break;
        }
        return true;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem miAbout = menu.add(0, MENU_ABOUT, 0, "关于");
        MenuItem miQuit = menu.add(0, MENU_QUIT, 0, "退出");
        miAbout.setIcon(android.R.drawable.ic_menu_info_details);
        miQuit.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        return true;
    }

    public void about() {
        Intent intent = new Intent();
        intent.setClass(this, About.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // System.exit(0) ends the whole process, so every other activity in the app closes too,
        // not only this screen.
        System.exit(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        final PackageManager pm = this.getPackageManager();
        // Resolves the default home activity on every key press, although only the back-key branch
        // uses it.
        ResolveInfo homeInfo = pm.resolveActivity(new Intent(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_HOME), 0);
        // 返回键不退出，转到桌面
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityInfo ai = homeInfo.activityInfo;
            Intent startIntent = new Intent(Intent.ACTION_MAIN);
            startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Launching the home component puts the app in the background; this screen is not
            // finished, so its tabs keep their state.
            startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
            startActivitySafely(startIntent);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void startActivitySafely(Intent intent) {
        // FLAG_ACTIVITY_NEW_TASK lets the home activity start in its own task rather than on top
        // of this app's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Failures to start the activity are caught and shown only as a short toast, so the
            // key press is still consumed.
            Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
        }
    }

    private void showNotification() {
        downloadNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        m_PendingIntent = PendingIntent.getActivity(this, 0, this.getIntent(), 0);
        this.m_Notification = new Notification();
        this.m_Notification.icon = R.drawable.iconcar;
        this.m_Notification.tickerText = "爱打的";
        this.m_Notification.flags = Notification.FLAG_ONGOING_EVENT;
        Intent intent = new Intent(this, Main.class);
        // Tapping the notification reopens Main through contentIntent; FLAG_ONGOING_EVENT keeps
        // the user from swiping it away.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        this.m_Notification = Notification.Builder.recoverBuilder(this, this.m_Notification).setContentTitle("爱打的").setContentText("正在运行").setContentIntent(contentIntent).build();
        // Uses notification id 0, so posting again replaces the same entry instead of adding
        // another.
        downloadNM.notify(0, m_Notification);
    }

    private void cancelNotification() {
        m_NotificationManager.cancelAll();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        /*保持屏幕常亮*/
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 设置布局
        setContentView(R.layout.tabbar);
        m_NotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        group = (RadioGroup) this.findViewById(R.id.main_radio);
        group.setOnCheckedChangeListener(this);

        tabHost = getTabHost();

        /* to be used for tab specs */
        TabHost.TabSpec tabSpec1 = tabHost
                .newTabSpec(Main.TAB_ITEM_1);
        TabHost.TabSpec tabSpec2 = tabHost
                .newTabSpec(Main.TAB_ITEM_2);
        TabHost.TabSpec tabSpec3 = tabHost
                .newTabSpec(Main.TAB_ITEM_3);
        TabHost.TabSpec tabSpec4 = tabHost
                .newTabSpec(Main.TAB_ITEM_4);

        TabHost.TabSpec tabSpec5 = tabHost
                .newTabSpec(Main.TAB_ITEM_5);

        // setting Title and Intent for the Tab
        tabSpec1.setIndicator(TAB_ITEM_1).setContent(
                new Intent(this, AActivity.class));
        tabSpec2.setIndicator(TAB_ITEM_2).setContent(
                new Intent(this, BActivity.class));
        tabSpec3.setIndicator(TAB_ITEM_3).setContent(
                new Intent(this, CActivity.class));
        tabSpec4.setIndicator(TAB_ITEM_4).setContent(
                new Intent(this, DActivity.class));
        tabSpec5.setIndicator(TAB_ITEM_5).setContent(
                new Intent(this, EActivity.class));

        // Adding all TabSpec to TabHost
        tabHost.addTab(tabSpec1);
        tabHost.addTab(tabSpec2);
        tabHost.addTab(tabSpec3);
        tabHost.addTab(tabSpec4);
        tabHost.addTab(tabSpec5);

        // Mode 0 is MODE_PRIVATE; the same "awztaxi" file is read and written by the quit handler
        // and by showDialog.
        SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
        String mUser = sharedata.getString("TAXI", "");
        String mCOM = sharedata.getString("mCOM", "");
        String mALIAS = sharedata.getString("mALIAS", "");
        String TAXI = sharedata.getString("TAXI", "");
        NewTag = sharedata.getString("NewTag", "");
        // Defaults apply only when a key has never been saved: PianHao 2, DIS 3000, TtsSuDu 6 and
        // JianGe 15.
        int PianHao = sharedata.getInt("PianHao", 2);
        int isFirst = sharedata.getInt("isFirst", 0);
        int dis = sharedata.getInt("DIS", 3000);
        int SuDu = sharedata.getInt("TtsSuDu", 6);
        int JianGe = sharedata.getInt("JianGe", 15);
        sharedata.getInt("PUSHID", 1);
        boolean TingAuTo = sharedata.getBoolean("TingAuTo", false);
        boolean TingErrAuTo = sharedata.getBoolean("TingErrAuTo", false);
        boolean YuYin = sharedata.getBoolean("YuYin", true);
        boolean FastRead = sharedata.getBoolean("FastRead", true);

        boolean YinLiangAuTO = sharedata.getBoolean("YinLiangAuTO", false);
        boolean SMS = sharedata.getBoolean("SMS", false);

        CARURL.hackApk = sharedata.getString("hackApk", "com.zidongdianji");
        CARURL.UsSMS = sharedata.getBoolean("UsSMS", false);
        CARURL.OpenDis = sharedata.getBoolean("OpenDis", false);
        CARURL.JmpList = sharedata.getBoolean("JmpList", true);


        // Identity fields are filled from preferences only while still empty, so values already
        // set in this process win over stored ones. Both USER and TAXI are read from the "TAXI"
        // key.
        if ("".equals(CARURL.USER))
            CARURL.USER = mUser.trim().toUpperCase();
        if ("".equals(CARURL.ALIAS))
            CARURL.ALIAS = mALIAS.trim().toUpperCase();
        if ("".equals(CARURL.COM))
            CARURL.COM = mCOM.trim().toUpperCase();
        if ("".equals(CARURL.TAXI))
            CARURL.TAXI = TAXI.trim().toUpperCase();

        CARURL.GROUP = sharedata.getString("GROUP", "0");


        // Example: with QuXian "q1", COM "abc", GROUP "0" and no saved NewTag, this gives
        // "siji,q1,abc,0", then "SIJI,Q1,ABC,0" after upper-casing. A saved tag "t" is placed
        // before GROUP, giving "SIJI,Q1,ABC,T,0".
        if (NewTag.equals("") || NewTag.isEmpty() || NewTag == null)
            NewTag = "siji" + "," + CARURL.QuXian + "," + CARURL.COM.trim() + "," + CARURL.GROUP;
        else
            NewTag = "siji" + "," + CARURL.QuXian + "," + CARURL.COM.trim() + "," + NewTag + "," + CARURL.GROUP;

        NewTag = NewTag.toUpperCase();
        CARURL.PianHao = PianHao;
        CARURL.DIS = dis;
        CARURL.YuYin = YuYin;
        CARURL.SMS = SMS;
        CARURL.SuDu = SuDu;
        CARURL.FastRead = FastRead;
        CARURL.JianGe = JianGe;
        CARURL.YinLiangAuTO = YinLiangAuTO;
        CARURL.TingAuTo = TingAuTo;
        CARURL.TingErrAuTo = TingErrAuTo;

        String iMessage = "";
        // isFirst 0 shows the first-install message, 1 shows the reminder, and 2 or more shows
        // nothing. showDialog stores isFirst + 1, so the dialog appears on at most two launches.
        if (isFirst < 2) {
            if (isFirst < 1) {
                iMessage = "卸载重装或第一次安装，需要进行权限设置，点击确定开始设置，请允许列表中所有的权限才能正常抢单。";
            } else {
                iMessage = "经常检查权限设置，可保证持续正常抢单。点击确定开始设置，请允许列表中所有的权限才能正常抢单。";
            }

            showDialog(isFirst, iMessage);
        }
    }

    /**
     * The dialog cannot be dismissed by back or by touching outside it, and with isFirst 0 it has
     * no cancel button, so the user must tap OK to open permission settings.
     */
    protected void showDialog(int isFirst, String iMessage) {
        AlertDialog.Builder builer = new AlertDialog.Builder(this);
        builer.setTitle("提示 ");
        builer.setMessage(iMessage);
        builer.setCancelable(false);
        builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    permissionSet();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "请手动打开设置-权限页面进行设置。\n" + e.toString(), Toast.LENGTH_SHORT).show();
                }

            }
        });
        // The empty cancel listener only closes the dialog; the launch counter has already been
        // advanced either way.
        if (isFirst > 0) {
            builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        AlertDialog dialog = builer.create();
        dialog.show();
        SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
        SharedPreferences.Editor edit = sharedata.edit();
        // The counter is saved when the dialog is shown, not when a button is pressed, so closing
        // the app without answering still counts as a launch.
        edit.putInt("isFirst", isFirst + 1);
        edit.commit();
    }

    public void permissionSet() {
        try {
            // Reflection errors from PermissionUtils are logged and shown as a toast asking the
            // user to open the settings page by hand.
            PermissionUtils.toPermissionSetting(this);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "请手动打开设置-权限页面进行设置。\n" + e.toString(), Toast.LENGTH_SHORT).show();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "请手动打开设置-权限页面进行设置。\n" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Opens the phone-settings web page in Web, with the device model, brand, OS release and a
     * millisecond timestamp added as query parameters.
     */
    public void mobSet() {
        String mType = "";
        try {
            long t = System.currentTimeMillis();
            // Example: MODEL "X1", BRAND "B", RELEASE "9" and t 1000 give
            // "&MODEL=X1&BRAND=B&RELEASE=9&t=1000".
            mType = "&MODEL=" + android.os.Build.MODEL + "&" + "BRAND=" + android.os.Build.BRAND + "&RELEASE=" + android.os.Build.VERSION.RELEASE+"&t="+t;

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "无法获取手机型号，请手动打开设置网址进行手机设置", Toast.LENGTH_SHORT).show();
        } finally {
            // Runs in finally, so the page opens even if reading the device fields failed; mType
            // then stays "" and the URL carries only u and ID.
            String sUrl = CARURL.NEWURL + "/mobset.php?u=" + CARURL.MOB + "&ID=" + CARURL.UID + mType;
            Intent intent = new Intent();
            intent.setClass(this, Web.class);
            intent.putExtra("URL", sUrl);
            intent.putExtra("TITLE", "手机权限设置");
            intent.putExtra("canShare", true);

            startActivity(intent);
        }

    }

    //设置标签（需别名有效）
    private void setTagAlias(String tag, String alias) {
        // Does nothing unless both tag and alias are non-empty; the alias is only checked, and
        // only the tags are sent.
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(alias)) {
            return;
        }
        if (JiaoYan.isValidTagAndAlias(alias)) {
            // Example: "A,B,A" becomes the set {A, B}, with duplicates dropped and first-seen
            // order kept. If any single item fails JiaoYan.isValidTagAndAlias, the method returns
            // before JPush is called, so no tags are sent at all.
            String[] sArray = tag.split(",");
            Set<String> tagSet = new LinkedHashSet<String>();
            for (String sTagItme : sArray) {
                if (!JiaoYan.isValidTagAndAlias(sTagItme)) {
                    return;
                }
                tagSet.add(sTagItme);
            }
            // The second argument, 0, is the sequence number passed to JPush with this tag
            // request.
            JPushInterface.setTags(getApplicationContext(), 0, tagSet);
            Log.e("211-tagSet:" + tag, "alias:" + alias);
        } else {
            return;
        }
    }

    //设置标签
    private void setTag(String tag) {
        // Same split, dedupe and all-or-nothing validation as setTagAlias, but without the alias
        // check.
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        String[] sArray = tag.split(",");
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray) {
            if (!JiaoYan.isValidTagAndAlias(sTagItme)) {
                return;
            }
            tagSet.add(sTagItme);
        }
        JPushInterface.setTags(getApplicationContext(), 0, tagSet);
        Log.e("227-Main-tagSet", tag);
    }

    //按别名设置标签
    private void setAlias(String aliasStr) {
        // Splits on commas and validates each item like setTag; a single invalid item aborts the
        // call before anything reaches JPush.
        String[] sArray = aliasStr.split(",");
        Set<String> aliasSet = new LinkedHashSet<String>();
        for (String sAliasItme : sArray) {
            if (!JiaoYan.isValidTagAndAlias(sAliasItme)) {
                return;
            }
            aliasSet.add(sAliasItme);
        }
        JPushInterface.setTags(getApplicationContext(), 0, aliasSet);
        Log.e("248-Main-alias", aliasSet.toString());
    }

    /**
     * Maps each bottom radio button to the tab with the matching tag; any other id is ignored and
     * the current tab stays selected.
     */
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio_button1:
                this.tabHost.setCurrentTabByTag(Main.TAB_ITEM_1);
                break;
            case R.id.radio_button2:
                this.tabHost.setCurrentTabByTag(Main.TAB_ITEM_2);
                break;
            case R.id.radio_button3:
                this.tabHost.setCurrentTabByTag(Main.TAB_ITEM_3);
                break;
            case R.id.radio_button4:
                this.tabHost.setCurrentTabByTag(Main.TAB_ITEM_4);
                break;
            case R.id.radio_button5:
                this.tabHost.setCurrentTabByTag(Main.TAB_ITEM_5);
                break;
            default:
                break;
        }
    }

}
