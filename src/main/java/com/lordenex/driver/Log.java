package com.lordenex.driver;

/**
 * The app's log: hands each line on to android.util.Log. BuildConfigDEBUG tells the SDKs
 * (printable, setDebugMode) whether this is a debug build.
 */
public class Log {

	public static boolean BuildConfigDEBUG = false;

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, msg);
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, msg);
	}
}
