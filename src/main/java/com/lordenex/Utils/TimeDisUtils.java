package com.lordenex.Utils;

import java.util.Calendar;

public class TimeDisUtils {

	/**
	 * Today's 00:00:00.000 in local time, in milliseconds since the epoch.
	 */
	public static long getTodayStartTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
}
