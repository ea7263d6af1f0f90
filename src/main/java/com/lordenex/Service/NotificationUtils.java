package com.lordenex.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

/**
 * Posts the app's notifications. A channel's sound cannot change once it exists, so from
 * Android O on each sound gets its own channel, and a silent one is used when no sound is given.
 */
public class NotificationUtils {
	private final Context context;
	private final NotificationManager manager;

	public NotificationUtils(Context context) {
		this.context = context;
		this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void sendNotification(String title, String text, Uri sound, int id, PendingIntent intent) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId;
			NotificationChannel channel;
			if (sound == null) {
				channelId = "awztaxi_silent";
				channel = new NotificationChannel(channelId, "通知", NotificationManager.IMPORTANCE_DEFAULT);
				channel.setSound(null, null);
			} else {
				channelId = "awztaxi_" + sound.getLastPathSegment();
				channel = new NotificationChannel(channelId, "提示音通知" + sound.getLastPathSegment(), NotificationManager.IMPORTANCE_HIGH);
				channel.setSound(sound, new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
			}
			manager.createNotificationChannel(channel);
			builder = new Notification.Builder(context, channelId);
		} else {
			builder = new Notification.Builder(context);
			if (sound != null) builder.setSound(sound);
		}
		int icon = context.getApplicationInfo().icon;
		builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(intent)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true);
		manager.notify(id, builder.build());
	}
}
