package com.Permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The app's page in the system settings, where its permissions are switched on.
 */
public final class PermissionSettingPage {

	private PermissionSettingPage() {
	}

	public static void start(Activity activity, boolean newTask) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
		if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
