package com.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Tells the driver how to let the app start by itself and run in the background, then opens the
 * app's details page in the system settings.
 */
public class OpenAutoBootSet {

	public static void startAlert(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle("自启动设置")
				.setMessage("请在打开的应用详情中允许本程序[自启动]和[后台运行]，确保持续在线听单。")
				.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
						activity.startActivity(intent);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
