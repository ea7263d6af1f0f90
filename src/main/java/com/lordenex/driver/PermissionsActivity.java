package com.lordenex.driver;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 权限请求页面：向系统申请传入的权限，全部允许时返回 PERMISSIONS_GRANTED(0)，
 * 有拒绝时返回 PERMISSIONS_DENIED(1)。
 */
public class PermissionsActivity extends Activity {
	public static final int PERMISSIONS_GRANTED = 0;
	public static final int PERMISSIONS_DENIED = 1;

	private static final int PERMISSION_REQUEST_CODE = 0;
	private static final String EXTRA_PERMISSIONS = "com.lordenex.driver.permission.extra_permission";

	public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
		Intent intent = new Intent(activity, PermissionsActivity.class);
		intent.putExtra(EXTRA_PERMISSIONS, permissions);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
		requestPermissions(permissions, PERMISSION_REQUEST_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		int result = grantResults.length > 0 ? PERMISSIONS_GRANTED : PERMISSIONS_DENIED;
		for (int grant : grantResults) {
			if (grant != PackageManager.PERMISSION_GRANTED) {
				result = PERMISSIONS_DENIED;
			}
		}
		Log.i("PermissionsActivity", "result=" + result);
		setResult(result);
		finish();
	}
}
