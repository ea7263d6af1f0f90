package com.lordenex.driver;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 权限检测器：是否缺少某些权限。
 */
public class PermissionsChecker {
	private final Context mContext;

	public PermissionsChecker(Context context) {
		mContext = context.getApplicationContext();
	}

	// 缺少任何一个权限时返回 true
	public boolean lacksPermissions(String... permissions) {
		for (String permission : permissions) {
			if (mContext.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
				return true;
			}
		}
		return false;
	}
}
