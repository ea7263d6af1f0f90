/*
 * Lets the user download an offline map archive, then unpacks it into a folder on external
 * storage. onCreate picks a high- or low-resolution archive URL from the screen size, checks free
 * space and shows whether an earlier partial or finished download exists. The download button
 * builds a DownloadService (three threads) on the UI thread and runs it on a worker, whose
 * callbacks go through UIHandler to update progress and an estimated time left. When progress
 * reaches the maximum, UnzipRunnable is started after two seconds and reports each entry and the
 * result to UnZipHandler, which on success stores a preference flag. Boolean fields shared by
 * these handlers and the button listeners track whether a download is running, paused or announced
 * by a status-bar notification.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lordenex.Service.NotificationUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import multithreaddownload.bean.DBHelper;
import multithreaddownload.bean.DownloadListener;
import multithreaddownload.service.DownloadService;

/**
 * 下载离线地图
 */

public class DownLoadMap extends Activity {
    private EditText path;
    private Button downButton;
    private Button pauseButton;
    private Button btn_hide;
    private ProgressBar progressBar;
    private TextView tv;
    private TextView progress;
    private DBHelper dbHelper;
    private UpdataInfo info;
    private DownloadService servcie;
    private TextView textView;
    private TextView tvOffMap;
    /**
     * Created while the activity's fields are initialised on the main thread, so download
     * callbacks posted from the worker thread are handled on the main thread, where views may be
     * touched.
     */
    private final Handler handler = new UIHandler();
    private boolean isDOWN = false;
    /**
     * Becomes true once hideMe has posted the status notification; downloadNM and
     * notificationUtils stay null until then, so every use of them is guarded by this flag.
     */
    private boolean isNoti = false;
    private boolean clickDown = false;//是否点了下载按钮
    private boolean pauseDown = false;//是否点了暂停下载按钮
    private boolean isStop = false;
    /**
     * Chosen in onCreate from the screen size; the download, the resume check and the unzip path
     * all derive from it, so it must be set before the download button is used.
     */
    private String mapurl = "";
    /**
     * Written by the unzip worker thread and read by UnZipHandler on the main thread to show the
     * entry being processed.
     */
    private String UnZipFile = "";
    /**
     * A single notification id, so each new notification replaces the previous one and a single
     * cancel removes it.
     */
    public int downNotiID = 371102;
    /**
     * Downloaded size at the previous progress update; LeftTime compares it with the current size
     * to estimate speed.
     */
    public int lastdown = 0;
    /**
     * Total archive size, copied from the progress bar maximum by UIHandler just before LeftTime
     * is called.
     */
    public int allsize = 0;
    public long lasttime = 0;

    NotificationUtils notificationUtils;//通知
    public NotificationManager downloadNM;//通知

    /**
     * The size gained since the last update, in KB, is taken as the speed per second, and the KB
     * still missing are divided by it. Example: from 100000 to 306800 bytes gives 206800 bytes, so
     * speed 201 KB/s; with allsize 2000000, (2000000-306800)/1024 = 1653 KB, and 1653/201 = 8
     * seconds. Times above 60 seconds are shown as whole minutes, so 150 becomes 2 minutes.
     */
    public String LeftTime(int lastLength, int thisLength)
    {
        String strLeft = "";
        long temptime = 0;
        int tempsize = thisLength - lastLength;

        //根据本次下载完成的长度求速度
        double d = tempsize / 1024.0D / 1.0D;
        int speed = (int) d;
        // A speed below 1 KB returns the empty string, which also keeps the next line from
        // dividing by zero.
        if (speed == 0) return strLeft;
        //根据速度和总长度计算预计下载时间 int
        int lefttime = (allsize - thisLength) / 1024 / speed;
        //当时间大于60时，时间格式转换成分钟
        if (lefttime > 60) {
            lefttime = lefttime / 60;
            strLeft = lefttime + "分钟";
        } else {
            strLeft = lefttime + "秒";
        }

        Log.v("jcc", " temptime="+temptime+" tempsize" + tempsize + " step=" + speed+" lefttime="+lefttime);
        return "下载速度" + speed + "KB/秒 ,预计还需" + strLeft + "下载完毕.下载或安装过程中不要关闭本程序.";
    }


    /**
     * Receives unzip progress from the worker thread: 1000 and 1001 show the current entry name, 1
     * means the archive was unpacked and 2 means it failed.
     */
    Handler UnZipHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1000:
                    tv.setText("解压缩文件" + UnZipFile);

                    break;
                case 1001:
                    tv.setText("创建文件" + UnZipFile);

                    break;
                case 1:
                    tv.setText("解压缩数据包完成，请重新打开本程序即可载入离线地图");
                    isDOWN = true;

                    clickDown = false;
                    break;
                case 2:
                    tv.setText("解压缩数据包失败，请检查SD卡是否有足够空间(剩余空间大于200M)");
                    isDOWN = false;

                    clickDown = false;
                    break;
            }

            // Notifications are only posted when hideMe has already created the notification
            // objects, and only for the two final results.
            if (isNoti && (msg.what == 1 || msg.what == 2)) {

                PendingIntent contentIntent;
                contentIntent = PendingIntent.getActivity(DownLoadMap.this, 0, getIntent(), 0);
                if (msg.what == 1) {
                    notificationUtils.sendNotification("示例出行","离线地图下载完成", null, downNotiID, contentIntent);

                    //把完成下载的离线地图的标识记录到SharedPreferences，以后不再提示点击下载离线地图
                    SharedPreferences sharedata = DownLoadMap.this.getSharedPreferences("awztaxi", 0);
                    SharedPreferences.Editor sharedataed = sharedata.edit();
                    sharedataed.putBoolean("OFMap", true);
                    sharedataed.commit();
                } else {
                    notificationUtils.sendNotification("示例出行","离线地图正在下载", null, downNotiID, contentIntent);
                }
                clickDown = false;
                // The background button only makes sense during a running download, so it is
                // hidden once unpacking ends.
                btn_hide.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window win = getWindow();
            //判断是横屏还是竖屏
            Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
            int ori = mConfiguration.orientation; //获取屏幕方向
            // Full screen is used only in landscape; portrait keeps the status bar.
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                //横屏
                win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            setContentView(R.layout.downloadmap);
            if (isNoti) downloadNM.cancel(downNotiID);
            Log.i("DownLoadMap", "onCreate");

            tv = (TextView) this.findViewById(R.id.texitviewtv);
            progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
            downButton = (Button) this.findViewById(R.id.downButton);
            pauseButton = (Button) this.findViewById(R.id.pauseButton);
            btn_hide = (Button) findViewById(R.id.btn_hide);
            btn_hide.setVisibility(View.GONE);
            downButton.setOnClickListener(new DownloadButton());
            pauseButton.setOnClickListener(new PauseButton());


        /*
         * 取得存储在share中的数据（是否已下载过离线地图）
         */
            try {
                SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
                boolean OFMap = sharedata.getBoolean("OFMap", false);
                //判断手机分辨率
                String SDstates = "";
                String resolution = "";
                WindowManager windowManager = getWindowManager();

                Display display = windowManager.getDefaultDisplay();

                int Width = display.getWidth();

                int Height = display.getHeight();

                resolution = "手机分辨率为" + Height + "*" + Width;


                // Both limits must be met for the large archive: 1280x720 qualifies, while 800x320
                // gets the small one.
                if (Height >= 800 && Width >= 480) {
                    mapurl = "http://203.0.113.10:8001/download/map/RiZhao_h_baidu.zip";
                    resolution += ",下载高分辨率离线地图.";
                } else {
                    mapurl = "http://203.0.113.10:8001/download/map/RiZhao_l_baidu.zip";
                    resolution += ",下载低分辨率离线地图.";
                }


                //检查存储卡空间
                long SDavailable = getAvailaleSize();

                // With no usable storage or under 130 MB free, the download button is disabled, so
                // no DownloadService is ever created.
                if (SDavailable == -1) {//存储卡不存在或写保护
                    SDstates = "SD卡不存在或写保护!";
                    downButton.setEnabled(false);
                } else {
                    if (SDavailable < 130) {//存储卡空间小于130M时不予下载
                        SDstates = "SD卡剩余空间:" + SDavailable + "M,无法下载";
                        downButton.setEnabled(false);
                    } else {
                        SDstates = "存储卡剩余空间:" + SDavailable + "M,可以下载离线地图";

                        downButton.setEnabled(true);
                        //判断之前有没有下载过
                        if (getDownloadedLength(mapurl) > 0) {
                            SDstates = "系统检测到有未下载完成的离线地图，可点击“下载”按钮继续下载。" + SDstates;
                        } else if (OFMap) {
                            SDstates = "系统检测到您已经下载过离线地图。" + SDstates;
                        }
                    }
                }


                tv.setText(SDstates);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this.getApplicationContext(), "界面异常，请截图反馈", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Sums the per-thread progress rows stored for this URL, for example rows of 100, 200 and 50
     * bytes give 350. No rows give 0, which onCreate reads as no earlier partial download. The
     * dbHelper field is replaced on each call.
     */
    private int getDownloadedLength(String path) {

        int length = 0;
        dbHelper = new DBHelper(this.getBaseContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "SELECT threadId,downLength FROM fileDownloading WHERE downPath=?";
        Cursor cursor = db.rawQuery(sql, new String[]{path});
        while (cursor.moveToNext()) {
            length += cursor.getInt(1);

        }
        cursor.close();
        db.close();
        return length;
    }

    @Override
    protected void onResume() {
        // Coming back to the screen removes the notification unless a download is still running,
        // when it keeps showing the download in progress.
        if (isNoti && !clickDown) downloadNM.cancel(downNotiID);
        super.onResume();
    }

    /**
     * SDCard的可用存储容量(M)，SDCard不可用时返回-1
     */
    public long getAvailaleSize() {

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {//如果SDCard可用
            File path = Environment.getExternalStorageDirectory(); //取得SDCard文件路径
            StatFs stat = new StatFs(path.getPath());
            long l = stat.getBlockCount();// 获取分区的大小
            long blockSize = stat.getBlockSize();// 获取文件系统中每个块的大小
            long availableBlocks = stat.getAvailableBlocks();// 获取可用的块数量
            return availableBlocks * blockSize / 1024 / 1024;
        } else {
            Toast.makeText(this.getApplicationContext(), "SD卡不存在或写保护!", 1).show();
            return -1;
        }
    }


    /**
     * Posts the background notification, then brings the existing MainActivity to the front
     * instead of creating a new one.
     */
    public void hide(View v) {
        hideMe();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Called both when leaving the screen and from the download button, so the notification exists
     * whenever a download runs.
     */
    public void hideMe() {
        //如果已经点击了下载，并点了暂停但是没关闭界面，隐藏回桌面的时候开始下载
        if (pauseDown && !clickDown) downButton.performClick();
        downloadNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationUtils = new NotificationUtils(this);
        long when = System.currentTimeMillis();
        String contentTitle = "示例应用-司机抢单版";
        String contentText = "离线地图正在下载";
        Intent intent = new Intent(this, DownLoadMap.class);
        // Tapping the notification reopens this activity.
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
        notificationUtils.sendNotification(contentTitle,contentText, null, downNotiID, pi);
        isNoti = true;
    }

    public void btn_back(View v) {
        ExitMe();
    }

    /**
     * While a download runs, asks whether to stop it or keep it in the background; otherwise
     * closes the screen at once and returns to MainActivity.
     */
    public void ExitMe() {
        if (clickDown) {
            new AlertDialog.Builder(DownLoadMap.this)
                    .setTitle("下载确认")
                    .setMessage("您正在下载离线地图，如果此时关闭下载界面将停止下载离线地图，是否停止下载？\n点击“转至后台”按钮可让客户端系统在后台运行。如果需要使用“示例应用-司机抢单版”系统的其他功能，请按手机的返回键返回下载离线地图界面并点击“后台下载”按钮")

                    .setPositiveButton("停止下载", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();

                            // Both flags are set on the running DownloadService so its threads
                            // stop before the activity finishes.
                            servcie.isPause = true;
                            servcie.isStop = true;
                            if (isNoti) downloadNM.cancel(downNotiID);
                            Intent intent = new Intent(DownLoadMap.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                            DownLoadMap.this.finish();
                        }
                    })
                    .setNegativeButton("转至后台", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            hideMe();
                            // The background choice leaves the activity alive and shows the home
                            // screen, so UIHandler keeps receiving progress.
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                        }
                    })

                    .show();
        } else {
            if (isNoti) downloadNM.cancel(downNotiID);
            Log.i("497", "ExitMe");


            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            DownLoadMap.this.finish();

        }
    }

    public boolean onKeyDownBK(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ExitMe();

        }

        return false;

    }

    @Override
    public boolean onKeyDown(int iKeyCode, KeyEvent event) {
        // Back never finishes the activity by itself; ExitMe decides, and super is not called for
        // it.
        if (iKeyCode == KeyEvent.KEYCODE_BACK) {

            ExitMe();

            return false;
        } else if (iKeyCode == KeyEvent.KEYCODE_HOME) {
            Log.i("519onKeyDown ", "Home键");

            ExitMe();

            return super.onKeyDown(iKeyCode, event);
        } else {
            return false;
        }
    }

    @Override
    public void onAttachedToWindow() {
        // The window type is changed before the superclass completes attaching the window.
        getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        super.onAttachedToWindow();
    }


    private final class DownloadButton implements View.OnClickListener {

        /**
         * The order matters: the DownloadTask constructor contacts the service and sets the
         * progress maximum, so it must succeed before the pause flag is cleared, the buttons are
         * swapped and the worker thread starts. If it throws, the catch leaves the download button
         * enabled and resets clickDown.
         */
        public void onClick(View v) {


            tv.setText("正准备下载离线地图数据包，请稍候...");
            btn_hide.setVisibility(View.VISIBLE);
            try {
                lasttime = System.nanoTime();
                clickDown = true;
                pauseDown = false;
                DownloadTask task = new DownloadTask(mapurl);
                servcie.isPause = false;
                v.setEnabled(false);
                pauseButton.setEnabled(true);
                hideMe();
                new Thread(task).start();
            } catch (Exception e) {
                tv.setText("网络不给力，没有获取到离线地图信息，请点击“下载”按钮重试...");
                clickDown = false;
                e.printStackTrace();
            }


        }
    }

    /**
     * Shows which archive size suits this screen, using the same thresholds as onCreate.
     */
    public void testfbl(View v) {
        try {
            String SDstates = "";
            String resolution = "";
            WindowManager windowManager = getWindowManager();

            Display display = windowManager.getDefaultDisplay();

            int Width = display.getWidth();

            int Height = display.getHeight();

            resolution = "手机分辨率为" + Height + "*" + Width;
            if (Height >= 800 && Width >= 480) {
                resolution += "，请下载高分辨率离线地图。";
            } else {
                resolution += "，请下载低分辨率离线地图。";
            }

            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage(resolution)
                    .setNeutralButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void downMap(View v) {
    }

    /**
     * Unpacks entries one at a time, reporting each to UnZipHandler. Any failure on an entry
     * closes the streams and returns false, ending the whole unpack; files written before it stay
     * on disk. targetDir is joined by plain concatenation, so it must end with a separator, as
     * UnzipRunnable's does.
     */
    private boolean Unzip(String zipFile, String targetDir) {
        int BUFFER = 8192;
        String strEntry;
        try {
            BufferedOutputStream dest = null;
            FileInputStream fis = new FileInputStream(zipFile);
            ZipInputStream zis = new ZipInputStream(
                    new BufferedInputStream(fis));
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                try {
                    Log.i("Unzip： ", "=" + entry);
                    UnZipFile = entry.toString();

                    Message msg = new Message();
                    msg.what = 1000;
                    UnZipHandler.sendMessage(msg);

                    int count;
                    byte data[] = new byte[BUFFER];
                    strEntry = entry.getName();

                    File entryFile = new File(targetDir + strEntry);
                    // 不允许解压到目标目录之外
                    if (!entryFile.getCanonicalPath().startsWith(
                            new File(targetDir).getCanonicalPath() + File.separator)) {
                        throw new IOException("Zip entry outside target dir: " + strEntry);
                    }
                    Log.i("597 entryFile： ", targetDir + strEntry);
                    File entryDir = new File(entryFile.getParent());
                    Log.i("599 entryDir： ", entryFile.getParent());
                    if (!entryDir.exists()) {

                        entryDir.mkdirs();
                    }
                    boolean entryIsFile = true;


                    //@自动创建文件夹
                    if ("/".equals(strEntry.substring(strEntry.length() - 1, strEntry
                            .length()))
                            || "\\".equals(strEntry.substring(
                            strEntry.length() - 1, strEntry.length()))) {

                        File files = new File(targetDir + strEntry);
                        files.mkdir();
                        entryIsFile = false;


                    }


                    if (entryIsFile) {

                        Message msg2 = new Message();
                        msg2.what = 1001;
                        // 【通知主线程修改界面元素】
                        UnZipHandler.sendMessage(msg2);
                        UnZipFile = strEntry;
                        FileOutputStream fos = new FileOutputStream(entryFile);
                        dest = new BufferedOutputStream(fos,
                                BUFFER);
                        // Copies in 8192-byte chunks until the current entry ends; read returns -1
                        // at each entry's end, not at the end of the archive.
                        while ((count = zis.read(data, 0, BUFFER)) != -1) {
                            dest.write(data, 0, count);
                        }
                        dest.flush();
                        dest.close();
                        dest = null;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (dest != null) {
                        try { dest.close(); } catch (IOException ignored) { }
                    }
                    try { zis.close(); } catch (IOException ignored) { }
                    return false;
                }

            }
            zis.close();
        } catch (Exception cwj) {
            cwj.printStackTrace();
            return false;
        }
        return true;
    }

    private final class DownloadTask implements Runnable {

        /**
         * Runs on the UI thread inside the click handler, so creating the service, which yields
         * fileSize, happens before the thread starts. The archive is saved at the storage root,
         * where UnzipRunnable later looks for it under the URL's last path segment.
         */
        public DownloadTask(String path) throws Exception {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {//如果SDCard可用
                File saveDir = Environment
                        .getExternalStorageDirectory();
                servcie = new DownloadService(path, saveDir, 3, DownLoadMap.this.getApplicationContext());//new出切割下载数据包的类

                clickDown = true;

                progressBar.setMax(servcie.fileSize);
                tv.setText("获取到离线地图数据包"+servcie.fileSize+"字节");
            } else {
                Toast.makeText(DownLoadMap.this.getApplicationContext(),
                        "SD卡不存在或写保护!", 1).show();
            }

        }

        public void run() {
            try {
                // The listener is called from the download threads with the total downloaded so
                // far; it is only forwarded as a message so the UI changes happen on the main
                // thread.
                servcie.download(new DownloadListener() {
                    public void onDownload(int downloaded_size) {
                        Message message = new Message();
                        message.what = 1;

                        Bundle data = new Bundle();
                        data.putInt("size", downloaded_size);
                        message.setData(data);
                        handler.sendMessage(message);

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a stopped or broken connection, becomes message -1, which
                // re-enables the download button.
                handler.sendEmptyMessage(-1);
            }
        }
    }

    private final class UIHandler extends Handler {


        /**
         * Message 1 carries the total downloaded size. Example: 512000 of 2048000 bytes shows 25%,
         * 500K of 2000K.
         */
        public void handleMessage(Message msg) {
            if (msg.what == -1) {
                tv.setText("网络不给力，下载中断，请点击“下载”按钮重试...");
                clickDown = false;
                downButton.setEnabled(true);
                pauseButton.setEnabled(false);
            } else if (msg.what == 1) {
                int downloaded_size = msg.getData().getInt("size");
                progressBar.setProgress(downloaded_size);

                allsize = progressBar.getMax();//取得下载的文件的总大小
                int result = (int) ((((float) downloaded_size) / progressBar.getMax()) * 100);
                tv.setText(result + "%" + "已下载(" + downloaded_size / 1024 + "K/" + progressBar.getMax() / 1024 + "K) " + LeftTime(lastdown, downloaded_size));


                Log.i("70downloaded_size:" + downloaded_size, "getMax():" + progressBar.getMax() + "--getProgress()" + progressBar.getProgress());


                // setProgress clamps to the maximum, so a size at or past the total counts as
                // finished.
                if (progressBar.getMax() == progressBar.getProgress()) {

                    tv.setText("下载完成，正在解压缩数据包...");
                    downButton.setEnabled(true);
                    pauseButton.setEnabled(false);
                    //解压文件到指定路径
                    Log.i("75:" + getFileName(mapurl), "Unzip:" + Environment.getExternalStorageDirectory().getPath() + "/BaiduMapSdk/");


                    Handler handler = new Handler();

                    // Unpacking starts two seconds after the last progress update, on its own
                    // thread so the UI stays responsive.
                    handler.postDelayed(new Runnable() {

                        public void run() {

                            Thread t = new Thread(new UnzipRunnable());

                            t.start();

                        }
                    }, 2000);


                }
                // Updated after LeftTime, so the next update measures from this size.
                lastdown = downloaded_size;

            }
        }
    }

    /**
     * 从完整路径中取得文件名称
     */
    public String getFileName(String pathandname) {

        int start = pathandname.lastIndexOf("/");
        int end = pathandname.lastIndexOf(".");
        if (start != -1 && end != -1) {
            return pathandname.substring(start + 1, pathandname.length());
        } else {
            return null;
        }

    }

    public class PauseButton implements View.OnClickListener {

        /**
         * The running service reads isPause and stops. pauseDown lets hideMe resume the download
         * if the user later leaves the screen.
         */
        public void onClick(View v) {
            servcie.isPause = true;
            btn_hide.setVisibility(View.GONE);
            clickDown = false;
            pauseDown = true;
            v.setEnabled(false);
            downButton.setEnabled(true);
            tv.setText("暂停下载，可点击“下载”按钮继续下载");

        }
    }

    public class UnzipRunnable implements Runnable {

        /**
         * Reads the archive from the storage root and unpacks it into the map folder, then reports
         * 1 or 2 to UnZipHandler, which updates the text and notification on the main thread.
         */
        public void run() {

            if (Unzip(Environment.getExternalStorageDirectory().getPath() + "/" + getFileName(mapurl), Environment.getExternalStorageDirectory().getPath() + "/BaiduMapSdk/")) {
                isDOWN = true;


                Message msg = new Message();
                // 【通知主线程修改界面元素】
                msg.what = 1;


                UnZipHandler.sendMessage(msg);

            } else {
                isDOWN = false;


                Message msg = new Message();
                msg.what = 2;
                UnZipHandler.sendMessage(msg);

            }


        }

    }


}
