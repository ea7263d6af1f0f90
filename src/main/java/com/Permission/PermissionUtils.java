package com.Permission;

import android.app.Activity;

public class PermissionUtils {

	/**
	 * Opens the app's permission settings. The reflection exceptions are declared for the callers,
	 * which catch them.
	 */
	public static void toPermissionSetting(Activity activity) throws NoSuchFieldException, IllegalAccessException {
		PermissionSettingPage.start(activity, false);
	}
}
