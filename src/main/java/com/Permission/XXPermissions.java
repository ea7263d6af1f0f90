package com.Permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks and asks Android for permissions. SYSTEM_ALERT_WINDOW counts as held when the app may
 * draw over other apps.
 *
 * XXPermissions.with(activity).permission(perms).request(callback): when all are held the
 * callback's hasPermission(all, true) runs at once; otherwise Android is asked for the missing
 * ones, and the callback gets what is held (hasPermission) and what is missing (noPermission)
 * once the user has answered.
 */
public final class XXPermissions {
	private final Activity mActivity;
	private String[] mPermissions = new String[0];

	private XXPermissions(Activity activity) {
		mActivity = activity;
	}

	public static XXPermissions with(Activity activity) {
		return new XXPermissions(activity);
	}

	public XXPermissions permission(String... permissions) {
		mPermissions = permissions;
		return this;
	}

	public void request(OnPermission call) {
		List<String> missing = getDenied(mActivity, mPermissions);
		if (missing.isEmpty()) {
			call.hasPermission(getGranted(mActivity, mPermissions), true);
			return;
		}
		PermissionFragment.request(mActivity, mPermissions, missing.toArray(new String[0]), call);
	}

	public static boolean isHasPermission(Context context, String... permissions) {
		return getDenied(context, permissions).isEmpty();
	}

	/** Opens the app's page in the system settings, where permissions are switched on. */
	public static void gotoPermissionSettings(Activity activity) {
		PermissionSettingPage.start(activity, false);
	}

	static boolean isGranted(Context context, String permission) {
		if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
			return Settings.canDrawOverlays(context);
		}
		return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	static List<String> getGranted(Context context, String[] permissions) {
		List<String> granted = new ArrayList<>();
		for (String permission : permissions) {
			if (isGranted(context, permission)) granted.add(permission);
		}
		return granted;
	}

	static List<String> getDenied(Context context, String[] permissions) {
		List<String> denied = new ArrayList<>();
		for (String permission : permissions) {
			if (!isGranted(context, permission)) denied.add(permission);
		}
		return denied;
	}
}
