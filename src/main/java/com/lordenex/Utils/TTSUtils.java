package com.lordenex.Utils;

import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.lordenex.driver.Log;
import com.lordenex.driver.MainApplication;

import java.util.Locale;

/**
 * Speaks order texts through Android's TextToSpeech, one engine for the whole app.
 *
 * When an utterance ends, it broadcasts "action.updateDdListUI" with FailACT "2" and the
 * utterance id as Tag: the order screens take that as "reading finished".
 * Speed is the step of QdSet's slider (saved as "TtsSuDu", 5 is normal speed).
 */
public class TTSUtils extends UtteranceProgressListener implements TextToSpeech.OnInitListener {
	private static final String TAG = "TTSUtils";
	private static final String ACTION_UPDATEUI = "action.updateDdListUI";
	private static TTSUtils instance;
	private TextToSpeech tts;

	private TTSUtils() {
	}

	public static synchronized TTSUtils getInstance() {
		if (instance == null) {
			instance = new TTSUtils();
		}
		return instance;
	}

	public synchronized void init() {
		if (tts != null) return;
		Context context = MainApplication.getContext();
		tts = new TextToSpeech(context, this);
		tts.setOnUtteranceProgressListener(this);
		int suDu = context.getSharedPreferences("awztaxi", 0).getInt("TtsSuDu", 6);
		tts.setSpeechRate(rate(suDu));
		Log.i(TAG, "init");
	}

	@Override
	public void onInit(int status) {
		Log.i(TAG, "onInit status=" + status);
		if (status == TextToSpeech.SUCCESS) {
			tts.setLanguage(Locale.CHINA);
		}
	}

	/**
	 * Stops what is being read and reads text; id comes back as Tag in the broadcast when done.
	 */
	public int speak(String text, String id) {
		if (tts == null) init();
		int ret = tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, id);
		Log.i(TAG, "speak " + id + " ret=" + ret + " " + text);
		return ret;
	}

	/**
	 * Returns 0 (TextToSpeech.SUCCESS) when the speech stopped or nothing was being read.
	 */
	public int stop() {
		if (tts == null) return TextToSpeech.SUCCESS;
		return tts.stop();
	}

	public void setSpeed(int suDu) {
		if (tts == null) init();
		tts.setSpeechRate(rate(suDu));
	}

	// Slider steps 0..9: 5 reads at normal speed, 0 at a sixth of it, 9 at 5/3 of it.
	private static float rate(int suDu) {
		return (suDu + 1) / 6.0f;
	}

	@Override
	public void onStart(String utteranceId) {
	}

	@Override
	public void onDone(String utteranceId) {
		sendReadFinish(utteranceId);
	}

	@Override
	public void onError(String utteranceId) {
		Log.e(TAG, "onError " + utteranceId);
		sendReadFinish(utteranceId);
	}

	private void sendReadFinish(String utteranceId) {
		Context context = MainApplication.getContext();
		Intent intentDdUi = new Intent();
		intentDdUi.setAction(ACTION_UPDATEUI);
		intentDdUi.putExtra("Tag", utteranceId);
		intentDdUi.putExtra("FailACT", "2");
		context.sendBroadcast(intentDdUi);
	}
}
