/*
 * Gates entry to the app: on every resume it checks that each entry in PERMISSIONS is granted,
 * asks for missing ones through XXPermissions, then requires GPS to be on and, on API 23 and
 * later, notifications to be enabled before opening MainActivity or Loading and finishing itself.
 * Each unmet condition shows a message, a dialog or a settings screen and stops there. When the
 * user comes back, onResume reruns doPermissions, which checks every condition again. The only
 * state shared between the steps is the status label tv.
 */
package com.lordenex.driver;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.Permission.OnPermission;
import com.Permission.Permission;
import com.Permission.PermissionUtilsGo;
import com.Permission.XXPermissions;
import com.Permission.rom.RomUtils;
import com.Utils.NotificationsUtils;
import com.daimajia.numberprogressbar.NumberProgressBar;

import java.util.List;

public class InitPermissions extends Activity {
    /**
     * Request code sent with the location settings intent in openGPSSettings.
     */
    private int GPS_REQUEST_CODE = 100;
    @Override
    public void setTheme(int resid) {
        super.setTheme(resid);
    }
    /**
     * Status label set in onCreate; doPermissions writes to it, so if onCreate failed before
     * assigning it, the setText calls throw and are caught by doPermissions' outer catch.
     */
    TextView tv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Any failure during setup only shows a toast, so the activity may stay partly built while
        // onResume still runs the permission chain.
        try {
            super.onCreate(savedInstanceState);
            // Android requires requestWindowFeature before setContentView, which both branches
            // below call.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window win = getWindow();
            //获取屏幕配置信息
            Configuration mConfiguration = getResources().getConfiguration();
            //区分横竖屏
            if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //全屏
                win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setTheme(R.style.LaunchThemeW);
                setContentView(R.layout.loadingw);
            } else {
                setTheme(R.style.LaunchTheme);
                setContentView(R.layout.loading);

            }


            tv = (TextView) findViewById(R.id.texitview2);
            tv.setText("权限检查...");


            // The progress bar is hidden, so this screen shows only the status text.
            NumberProgressBar bnp = (NumberProgressBar) findViewById(R.id.number_progress_bar);
            bnp.setVisibility(View.GONE);


            Log.i("InitPermissions", "权限检查..." + Build.VERSION.SDK_INT);
            PubUtils.addActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "界面异常，请截图反馈", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Runs on every onResume. It goes on to initViews only when all PERMISSIONS are granted;
     * otherwise it requests them and returns, and the next resume after the request or settings
     * screen checks again.
     */
    public void doPermissions() {
        try {

            if (XXPermissions.isHasPermission(this, PERMISSIONS)) {
                // The "permissions normal" text is shown only on API 23 and later; older devices
                // keep the initial checking text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    tv.setText("Android权限正常，请不要随意更改！");//这是版本判断，因为正常使用低版本的安卓的时候，就不提示了
                }

                initViews();//没有问题是才去初始化
            } else {
                Toast.makeText(this, "请打开程序所需要的权限才能正常抢单！", Toast.LENGTH_SHORT).show();
                tv.setText("请打开程序所需要的权限才能正常抢单！");
                // The inner catch gives request failures their own toast, tagged 73, apart from
                // the outer check's 78.
                try {
                    requestPermission();
                } catch (Exception e) {
                    Toast.makeText(this, "启动异常73  err:" + e.toString(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "启动异常78  err:" + e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }


    /**
     * Checks a fixed set of permissions one by one with PackageManager.checkPermission instead of
     * the PERMISSIONS array, then either continues to initViews or sends the user to a settings
     * screen.
     */
    public void doPermissionsBK() {
        try {
            boolean isHasPermission = true;
            PackageManager pm = getPackageManager();
            boolean permission1 = (PackageManager.PERMISSION_GRANTED ==
                    pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", getPackageName()));
            boolean permission2 = (PackageManager.PERMISSION_GRANTED ==
                    pm.checkPermission("android.permission.READ_PHONE_STATE", getPackageName()));

            boolean permission3 = (PackageManager.PERMISSION_GRANTED ==
                    pm.checkPermission("android.permission.CALL_PHONE", getPackageName()));
            boolean permission4 = (PackageManager.PERMISSION_GRANTED ==
                    pm.checkPermission("android.permission.ACCESS_FINE_LOCATION", getPackageName()));
            boolean permission5 = (PackageManager.PERMISSION_GRANTED ==
                    pm.checkPermission("android.permission.ACCESS_COARSE_LOCATION", getPackageName()));
            boolean permission5_2 = (PackageManager.PERMISSION_GRANTED ==
                    pm.checkPermission("android.permission.ACCESS_NETWORK_STATE", getPackageName()));
            boolean permission6 = (PackageManager.PERMISSION_GRANTED ==
                    pm.checkPermission("android.permission.SEND_SMS", getPackageName()));
            boolean permission7 = (PackageManager.PERMISSION_GRANTED ==
                    pm.checkPermission("android.permission.RECEIVE_BOOT_COMPLETED", getPackageName()));
            // permission8, permission11 and permission14 are fixed at true, so they never make the
            // combined result false.
            boolean permission8 = true;

            boolean permission10 = (PackageManager.PERMISSION_GRANTED ==
                    pm.checkPermission("android.permission.READ_EXTERNAL_STORAGE", getPackageName()));
            boolean permission11 = true;

            boolean permission12 = (PackageManager.PERMISSION_GRANTED ==
                    pm.checkPermission("android.permission.RECORD_AUDIO", getPackageName()));
            boolean permission13 = (PackageManager.PERMISSION_GRANTED ==
                    pm.checkPermission("android.permission.CAMERA", getPackageName()));

            boolean permission14 = true;

            // Non-short-circuit & evaluates every flag; the result is true only when all fourteen
            // are true.
            isHasPermission = permission1 & permission2 & permission3 & permission4 & permission5
                    & permission5_2 & permission6 & permission7 & permission8 & permission10 & permission11 & permission12 & permission13 & permission14;
            if (isHasPermission) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    tv.setText("Android权限正常，请不要随意更改！");//这是版本判断，因为正常使用低版本的安卓的时候，就不提示了
                }
                initViews();
            } else {
                Log.e("InitPermissions", "" + permission1 + " " + permission2 + " " + permission3 + " " + permission4 + " " + permission5 + " "
                        + permission5_2 + " " + permission6 + " " + permission7 + " " + permission8 + " "
                        + permission10 + " " + permission11 + " " + permission12 + " " + permission13 + " " + permission14);
                // Toast labels run 1 to 14 in evaluation order, so from label 6 on they shift from
                // the variable names: 6 shows permission5_2, 7 shows permission6, 8 shows
                // permission7.
                Toast.makeText(this, "请打开程序所需要的权限才能正常抢单！ 检测结果:"
                        + "1:" + permission1 + " 2:" + permission2 + " 3:" + permission3 + " 4:" + permission4 + " 5:" + permission5 + " 6:" + permission5_2 + " 7:" + permission6 + " 8:" + permission7 + " 9:" + permission8 + " 10:"
                        + permission10 + " 11:" + permission11 + " 12:" + permission12 + " 13:" + permission13 + " 14:" + permission14, Toast.LENGTH_SHORT).show();
                tv.setText("请打开程序所需要的权限才能正常抢单！");

                try {

                    // permission14 is always true here, so control takes the else branch to
                    // PermissionUtilsGo.toPermissionSetting.
                    if (!permission14) {
                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        startActivity(intent);

                    } else {
                        // The two checked reflection exceptions are only printed; the user then
                        // stays on this screen with the status text.
                        try {
                            PermissionUtilsGo.toPermissionSetting(this);
                        } catch (NoSuchFieldException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(this, "启动异常73  err:" + e.toString(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "启动异常78  err:" + e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Twelve permissions that doPermissions requires and requestPermission asks for, so any entry
     * added or removed here changes both the check and the request.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.SYSTEM_ALERT_WINDOW,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA};

    private int REQUEST_CODE_WRITE_SETTINGS = 1;
    private int REQUEST_CODE_ALERT = 2;

    /**
     * Both callbacks only show messages or open settings and never call initViews, so progress
     * depends on the next onResume rerunning doPermissions.
     */
    public void requestPermission() {

        /**
         * 申请多个危险权限
         */
        XXPermissions.with(this)
                .permission(PERMISSIONS)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // isAll separates a full grant from a partial one; a partial grant shows a
                        // toast, and the next check still fails on the missing ones.
                        if (isAll) {
                            Log.i("InitPermissions", "获取权限成功");
                        } else {
                            Toast.makeText(InitPermissions.this, "获取权限成功，部分权限未正常授予", Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // Both branches open the app's permission settings; quick only changes
                        // which message is shown.
                        if (quick) {
                            Toast.makeText(InitPermissions.this, "被永久拒绝授权，请手动授予权限", Toast.LENGTH_SHORT).show();
                            XXPermissions.gotoPermissionSettings(InitPermissions.this);
                        } else {
                            System.out.println("测试失败了");
                            XXPermissions.gotoPermissionSettings(InitPermissions.this);
                            Toast.makeText(InitPermissions.this, "获取权限失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }



    /**
     * 判断是否有这个权限
     */
    public boolean isHasPermission() {
        // Checks only the storage group, not the full PERMISSIONS list, and shows a toast for
        // either result.
        if (XXPermissions.isHasPermission(this, Permission.Group.STORAGE)) {
            Toast.makeText(this, "已经获取到权限，不需要再次申请了", Toast.LENGTH_SHORT).show();
            return true;
        } else {
            Toast.makeText(this, "还没有获取到权限或者部分权限未授予", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    public void gotoPermissionSettings() {
        /**
         * 跳转到权限设置界面
         */
        XXPermissions.gotoPermissionSettings(this);
    }

    /**
     * Non-cancelable dialog. Cancel goes straight to Loading and finishes, skipping the
     * MainActivity choice in initViews; Settings opens an app-details screen where notifications
     * can be enabled.
     */
    private void openNotify() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示")
                .setMessage("[爱打的]需要打开顶部通知权限可确保长时间在线听单。\n请点击\"设置\"允许所有通知并设为优先显示。")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(InitPermissions.this, Loading.class));

                        InitPermissions.this.finish();
                    }
                })
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            Intent localIntent = new Intent();
                            // NEW_TASK flag is set on the settings intent.
                            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // On API 26 and later on MIUI, the raw details action is sent without
                            // package data.
                            if (Build.VERSION.SDK_INT >= 26 && RomUtils.checkIsMiuiRom()) {
                                localIntent.setAction("android.settings.ACTION_APPLICATION_DETAILS_SETTINGS");
                            } else if (Build.VERSION.SDK_INT >= 9) {
                                localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                            } else if (Build.VERSION.SDK_INT <= 8) {
                                localIntent.setAction(Intent.ACTION_VIEW);
                                localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                                localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                            }
                            // On return, onResume reruns the full chain, which checks
                            // notifications again and shows this dialog again if they are still
                            // off.
                            startActivity(localIntent);///跳转之后再判断设置是否生效
                        } catch (Exception e) {
                            Toast.makeText(InitPermissions.this, "请手动打开设置界面开启通知权限。\n  err:" + e.toString(), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                            // If no activity could be started, it falls back to
                            // PermissionUtilsGo's settings screen.
                            permissionSet();
                        }
                    }
                }).setCancelable(false)
                .show();
    }

    /**
     * Reflection errors from PermissionUtilsGo are only printed, so nothing opens and the user
     * stays here.
     */
    public void permissionSet() {
        try {
            PermissionUtilsGo.toPermissionSetting(this);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order is fixed: GPS first, then notifications, then routing. Only the routing branch
     * finishes the activity; each dialog branch leaves it open for the next resume.
     */
    private void initViews() {
        try {
            if (!checkGPSIsOpen()) {
                openGPSSettings();
            } else {
                // Notification status is checked only on API 23 and later; earlier versions go
                // straight to routing.
                if (Build.VERSION.SDK_INT >= 23 && !NotificationsUtils.isNotificationEnabled(this)) {
                    openNotify();
                }
                else {
                    // Opens MainActivity when PubUtils.isServiceExisted reports true, otherwise
                    // Loading.
                    if (PubUtils.isServiceExisted(this)) {
                        startActivity(new Intent(this, MainActivity.class));

                    } else {
                        startActivity(new Intent(this, Loading.class));

                    }
                    // Finishing removes this gate from the back stack, so Back from the next
                    // screen does not return here.
                    this.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * doPermissions runs before super.onResume, on first start and on every return from a dialog
     * or settings screen.
     */
    @Override
    public void onResume() {

        Log.e("InitPermissions", "onResume() ");
        doPermissions();
        super.onResume();
    }


    public void myclick(View v) {
    }

    /**
     * Tests only the GPS provider, so a device with only network location enabled counts as off.
     */
    public boolean checkGPSIsOpen() {
        boolean isOpen;
        LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位
        isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        return isOpen;
    }

    public void openGPSSettings() {
        // Checks again so no dialog appears if GPS was turned on since initViews looked.
        if (!checkGPSIsOpen()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示")
                    .setMessage("[爱打的]需要打开定位功能才能使用。\n请点击\"设置\"打开GPS定位功能(点击\"高精确度\"或\"仅限设备\")。")
                    .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closing finishes the activity, and the app goes no further.
                            finish();
                        }
                    })
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // When the user comes back, onResume reruns the chain, and initViews
                            // checks GPS again.
                            startActivityForResult(intent, GPS_REQUEST_CODE);
                        }
                    }).setCancelable(false)
                    .show();
        }
    }


}
