/*
 * Gates app start-up on permissions and GPS: onCreate shows the loading layout with a status text
 * and hides its spinner, and each onResume asks PermissionsChecker whether any entry of
 * PERMISSIONS is missing. If one is, PermissionsActivity is launched for a result, and a denied
 * result under REQUEST_CODE finishes this screen. Otherwise initViews checks the GPS provider and
 * either opens Loading and finishes, or shows a dialog that closes the screen or sends the user to
 * location settings. Because the check lives in onResume, coming back from either the permission
 * screen or the settings screen re-runs the whole gate.
 */
package com.lordenex.driver;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

/*
	 * 初始化权限
	 */
public class InitPermissionsBkk extends Activity {

	// 所需的全部权限
	static final String[] PERMISSIONS = new String[] { Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS };

	/**
	 * Created in onCreate, which runs before onResume reads it.
	 */
	private PermissionsChecker mPermissionsChecker; // 权限检测器
	TextView tv;
	/**
	 * Request code for the location settings screen; onActivityResult does not test it, so
	 * returning from settings is handled by the next onResume instead.
	 */
	private int GPS_REQUEST_CODE = 100;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.loading);
		mPermissionsChecker = new PermissionsChecker(this);
		tv = (TextView) findViewById(R.id.texitview2);
		tv.setText("权限检查...");
		ProgressBar spd = (ProgressBar) findViewById(R.id.progressBar1);
		spd.setVisibility(View.GONE);
		Log.i("InitPermissions", "权限检查..." + Build.VERSION.SDK_INT);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 缺少权限时, 进入权限配置页面
		if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
			startPermissionsActivity();
		} else {
			initViews();
		}
	}

	private void startPermissionsActivity() {
		// The result comes back through onActivityResult under REQUEST_CODE; a grant does nothing
		// there, and the following onResume checks the permissions again before moving on.
		PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
	}

	/*
	 * 权限请求页面回调函数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 拒绝时, 关闭页面, 缺少主要权限, 无法运行
		if (requestCode == REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
			finish();
		}

	}

	private static final int REQUEST_CODE = 0; // 请求码

	private void initViews() {
		// Only reached when no permission is missing; Loading is started and this screen finished
		// only when GPS is on, so Back from Loading does not return here.
		boolean gpsFlag = checkGPSIsOpen();
		if (!gpsFlag) {
			openGPSSettings();
		} else {
			startActivity(new Intent(InitPermissionsBkk.this, Loading.class));
			finish();
		}
	}

	public void myclick(View v) {
	}

	/**
	 * 判断GPS是否开启
	 * 
	 * @return true 表示开启
	 */
	public boolean checkGPSIsOpen() {
		boolean isOpen;
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		isOpen = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		return isOpen;
	}

	/**
	 * 跳转GPS设置
	 */
	public void openGPSSettings() {
		// Checks GPS again itself, so a call made while GPS is already on shows nothing.
		boolean gpsFlag = checkGPSIsOpen();
		if (!gpsFlag) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(InitPermissionsBkk.this);
			dialog.setTitle("提示").setMessage("[爱打的]需要打开定位功能才能使用。\n请点击\"设置\"打开GPS定位功能(点击\"高精确度\"或\"仅限设备\")。").setNegativeButton("关闭", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// With setCancelable(false) the back key cannot dismiss the dialog, so this
					// button and "设置" are the only ways out.
					InitPermissionsBkk.this.finish();
				}
			}).setPositiveButton("设置", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 转到手机设置界面，用户设置GPS
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					// When the user returns from settings, onResume runs again and re-checks GPS,
					// showing this dialog again if it is still off.
					startActivityForResult(intent, GPS_REQUEST_CODE); // 设置完成后返回到原来的界面
				}
			}).setCancelable(false).show();
		}
	}
}
