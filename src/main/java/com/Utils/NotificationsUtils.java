package com.Utils;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Whether the user lets this app post notifications.
 */
public class NotificationsUtils {

	public static boolean isNotificationEnabled(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		return manager.areNotificationsEnabled();
	}
}
