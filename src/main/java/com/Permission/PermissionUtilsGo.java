package com.Permission;

import android.app.Activity;

public class PermissionUtilsGo {

	/**
	 * Opens the app's permission settings. The reflection exceptions are declared for the callers,
	 * which catch them.
	 */
	public static void toPermissionSetting(Activity activity) throws NoSuchFieldException, IllegalAccessException {
		PermissionUtils.toPermissionSetting(activity);
	}
}
