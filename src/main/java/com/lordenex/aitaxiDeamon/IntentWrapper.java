package com.lordenex.aitaxiDeamon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public class IntentWrapper {

	/**
	 * Back goes to the home screen instead of closing the activity, so the app keeps running.
	 */
	public static void onBackPressed(Activity activity) {
		Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
		launcherIntent.addCategory(Intent.CATEGORY_HOME);
		launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(launcherIntent);
	}

	/**
	 * Explains why the app must be left out of battery optimisation (reason is the title), then
	 * opens the system's battery optimisation list.
	 */
	public static void whiteListMatters(final Activity activity, String reason) {
		new AlertDialog.Builder(activity)
				.setCancelable(false)
				.setTitle(reason)
				.setMessage("为保证持续在线听单，请在接下来的[电池优化]列表中选择[所有应用]，找到本程序并设为[不优化]。")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
