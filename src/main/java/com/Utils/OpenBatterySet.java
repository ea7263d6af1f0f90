package com.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Tells the driver how to exempt the app from battery optimisation, then opens the system's
 * battery optimisation list.
 */
public class OpenBatterySet {

	public static void startAlert(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle("省电设置")
				.setMessage("请在打开的[电池优化]列表中选择[所有应用]，找到本程序并设为[不优化]，防止听单时被系统关闭。")
				.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
						activity.startActivity(intent);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
