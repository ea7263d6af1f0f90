package com.Utils;

import com.lordenex.driver.CARURL;
import com.lordenex.driver.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Asks the dispatch server to send a verification code to a mobile by SMS.
 *
 * POST CARURL.NEWURL + "sendsms.php" with mob, code, t (13-digit time) and
 * sig = md5(mob + code + "ajh" + t) characters 5 to 9, the same key and cut as UserChgMob.php.
 * The server answers JSON: code "OK" (sent), "upmsg" (the phone must send an upstream SMS:
 * retcode is the text to send, upnum the number to send it to, msg the hint) or anything else
 * with msg saying why.
 *
 * The call is synchronous, so it runs on the caller's worker thread.
 */
public class teleSms {
	private static final String TAG = "teleSms";

	public static String sendSms(String mob, String code) {
		try {
			long t = System.currentTimeMillis();
			String sig = Md5.md5(mob + code + "ajh" + t).substring(5, 10);
			FormBody.Builder params = new FormBody.Builder();
			params.add("mob", mob);
			params.add("code", code);
			params.add("t", t + "");
			params.add("sig", sig);
			OkHttpClient okHttpClient = new OkHttpClient.Builder()
					.connectTimeout(10, TimeUnit.SECONDS)
					.readTimeout(20, TimeUnit.SECONDS)
					.build();
			Request request = new Request.Builder()
					.url(CARURL.NEWURL + "sendsms.php").post(params.build()).build();
			Response response = okHttpClient.newCall(request).execute();
			try {
				if (!response.isSuccessful()) {
					Log.e(TAG, "sendSms HTTP " + response.code());
					return errorJson("HTTP " + response.code());
				}
				String retStr = response.body().string();
				Log.i(TAG, "retStr:" + retStr);
				return retStr;
			} finally {
				response.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "sendSms " + e.toString());
			return errorJson(e.toString());
		}
	}

	private static String errorJson(String msg) {
		try {
			JSONObject json = new JSONObject();
			json.put("code", "err");
			json.put("msg", msg);
			return json.toString();
		} catch (Exception e) {
			return "{\"code\":\"err\",\"msg\":\"\"}";
		}
	}
}
