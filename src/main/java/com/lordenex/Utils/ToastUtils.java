package com.lordenex.Utils;

import android.widget.Toast;

import com.lordenex.driver.MainApplication;

/**
 * A short toast without a Context at hand: it uses the application context.
 */
public class ToastUtils {

	public static void show(String text) {
		Toast.makeText(MainApplication.getContext(), text, Toast.LENGTH_SHORT).show();
	}
}
