/*
 * Shows one web page in a WebView with a title bar and progress bar, taking the address, title and
 * share flag from intent extras. onCreate configures the window and WebView, attaches a JavaScript
 * bridge named "call" and clears the WebView caches. It then calls GetWeb, which reaches OpenUrl
 * to append the device location and install the link and progress callbacks. The page, title, flag
 * and views live in static fields shared by every instance, and the static instance lets other
 * screens close the current page before starting a new one. onDestroy releases the audio player
 * and clears the statics only while this object is still the current instance.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class Web extends Activity {
	/**
	 * Bound in onCreate and cleared in onDestroy; being static, they refer to the most recently
	 * created page's views.
	 */
	private static WebView wv;
	private static TextView textView;
	private static ProgressBar progressBar;
	private static ProgressDialog myDialog = null;
	// 标题控件
	private static TextView ivTitleName;
	// 标题文字
	private static String TITLE;

	/**
	 * When extras are present, getBoolean replaces this with the sent value, or with false if the
	 * key is missing.
	 */
	private static boolean canShare = true;
	// 实际的URL地址
	private static String URL;

	/**
	 * Set at the end of onCreate so other screens can finish this page; cleared in onDestroy.
	 */
	public static Web instance = null;

	/**
	 * The current audio player: each new playback releases the previous one, and onDestroy
	 * releases the last.
	 */
	private MediaPlayer player;

	private static final String APP_CACAHE_DIRNAME = "/webcache";

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (myDialog != null && myDialog.isShowing()) {
			myDialog.dismiss();
		}
		if (player != null) {
			player.release();
			player = null;
		}
		// A replacement page can finish its onCreate before this page's onDestroy runs; this check
		// keeps the old page from nulling the new page's views and instance.
		if (instance == this) {
			instance = null;
			wv = null;
			textView = null;
			progressBar = null;
			ivTitleName = null;
			myDialog = null;
		}
		super.onDestroy();
	}

	public void OpenUrl() {
		// Example: "path/a.php?x=1" becomes "path/a.php?x=1&webLat=..&webLng=..", while an address
		// without "?" gets "?webLat=" instead. Each call appends the pair again.
		if (URL.contains("?")) {
			URL = URL + "&webLat=" + CARURL.bdlat + "&webLng=" + CARURL.bdlng;

		} else {
			URL = URL + "?webLat=" + CARURL.bdlat + "&webLng=" + CARURL.bdlng;
		}
		wv.loadUrl(URL);

		wv.setWebViewClient(new WebViewClient() {
			// Sent as the Referer of the next payment-page request and then replaced by that
			// request's own URL, so each payment load names the previous one.
			String referer = "http://taxi.example";
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				view.getContentHeight();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					// These app schemes are handed to the system as VIEW intents. If no app
					// handles them, the exception makes this return false and the WebView tries
					// the URL itself.
					if (url.startsWith("weixin://")
							|| url.startsWith("alipays://")) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						startActivity(intent);
						return true;
					}
					// A link to another site opens in the browser, so only this page's own site
					// (and the payment page below) reaches the "call" bridge.
					String host = Uri.parse(url).getHost();
					// URL is refreshed to the current page's address on each completed load, so
					// the page's own site means the host of the last finished page. A URL with no
					// host falls through and loads here.
					if (host != null && !url.contains("https://wx.tenpay.com") && !host.equals(Uri.parse(URL).getHost())) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						return true;
					}
				} catch (Exception e) {
					return false;
				}
				// Payment pages load with an explicit Referer header taken from the field above.
				if (url.contains("https://wx.tenpay.com")) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", referer);
                    view.loadUrl(url, extraHeaders);
                    referer=url;
                    return true;
				}
				// Every other link is loaded in this WebView and reported as handled.
				view.loadUrl(url);
				return true;
			}
		});

		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				try {
					super.onProgressChanged(view, newProgress);
					// Progress 0 marks a new load, so the bar is shown again even after an earlier
					// load hid it.
					if (newProgress == 0) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(newProgress);
					progressBar.postInvalidate();
					// At 100 the address is saved back to URL, and the page's own title, shortened
					// to 20 width units by getSubString, replaces the title from the extras.
					if (newProgress == 100) {
						progressBar.setVisibility(View.GONE);
						URL = wv.getUrl();
						String tit = getSubString(wv.getTitle(), 20);
						ivTitleName.setText(tit);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Characters above code 256 count as two units and the rest as one. The string is cut only
	 * when it has more characters than length, even if its width is larger. With length 20 and 25
	 * ASCII characters, the width reaches 20 at index 19, giving the first 20 characters plus
	 * "..". With one ASCII letter followed by 24 wide characters, the width jumps from 19 to 21 at
	 * index 10, so the cut is made before that character, keeping 10 characters.
	 */
	public static String getSubString(String names, int length) {
		int BEGIN_INDEX = 0;
		int END_INDEX = 0;

		END_INDEX += length;
		int is2BSize = 0;
		char[] c = names.toCharArray();
		int size = c.length;
		if (size > END_INDEX) {
			for (int i = 0; i < c.length; i++) {
				if (c[i] > 256) {
					is2BSize += 2;
				} else {
					is2BSize++;
				}

				if (is2BSize == END_INDEX) { // 适当的截取

					return names.substring(BEGIN_INDEX, i + 1) + "..";
				} else if (is2BSize == END_INDEX + 1 && c[i] > 256) { // 超出且为全角,则在前一位截取

					return names.substring(BEGIN_INDEX, i) + "..";
				}
			}
		} else {
			return names;
		}
		return "";
	}

	/**
	 * Only delegates to OpenUrl, so it must run after wv and progressBar are bound.
	 */
	public void GetWeb() {
		OpenUrl();
	}

	public void init() {
	}

	public void clearWebViewCache() {
		// 清理单核（也就是默认的webview的缓存数据库）
		try {
			// Removes the WebView database files by name; a database that doesn't exist is simply
			// not deleted.
			this.deleteDatabase("webview.db");
			this.deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// WebView 缓存文件
		File appCacheDir = new File(this.getFilesDir().getAbsolutePath()
				+ APP_CACAHE_DIRNAME);

		// android 进程 默认的缓存会存到 cache 盘符下 data/data/package/cache/
		File webviewCacheDir = new File(this.getCacheDir().getAbsolutePath()
				+ "/webviewCache");

		// 删除webview 缓存目录
		if (webviewCacheDir.exists()) {
			deleteFile(webviewCacheDir);
		}
		// 删除webview 缓存 缓存目录
		if (appCacheDir.exists()) {
			deleteFile(appCacheDir);
		}
	}

	/**
	 * 递归删除 文件/文件夹
	 * 
	 * @param file
	 */
	public void deleteFile(File file) {
		// Children are removed first because a directory can only be deleted once it is empty; the
		// final delete also runs for plain files, where it has nothing left to remove.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Must come before setContentView, since window features can't be requested once
			// content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			final Window win = getWindow();
			// Lets the page appear over the lock screen, wake the display and keep it on while
			// shown.
			win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			getWindow().setFormat(PixelFormat.TRANSLUCENT);
			Configuration mConfiguration = this.getResources().getConfiguration();
			// ORIENTATION_LANDSCAPE = 2(2 = 横屏)
			int ori = mConfiguration.orientation;
			// 获取屏幕方向
			if (ori == mConfiguration.ORIENTATION_LANDSCAPE) {
				win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			setContentView(R.layout.weburl);
			Bundle bundle = this.getIntent().getExtras(); // 获取所有intent对象中所有值
			// With no extras, TITLE, URL and canShare keep the values the previous page left in
			// the static fields.
			if (bundle != null) {
				TITLE = bundle.getString("TITLE");// 标题名称
				URL = bundle.getString("URL"); // 网址
				canShare = bundle.getBoolean("canShare");
			}

			// 绑定标题
			ivTitleName = (TextView) findViewById(R.id.ivTitleName);

			progressBar = (ProgressBar) findViewById(R.id.htmlprogessbar);

			if (!"".equals(TITLE) && TITLE != null) {
				ivTitleName.setText(TITLE);
			}
			// 绑定html
			wv = (WebView) findViewById(R.id.wv);
			// 设置支持缩放
			wv.getSettings().setSupportZoom(true);
			// 设置是否出现放大缩小工具
			wv.getSettings().setBuiltInZoomControls(true);
			wv.getSettings().setUseWideViewPort(true);
			wv.setScrollBarStyle(0);

			wv.getSettings().setJavaScriptEnabled(true);
			// Page scripts reach the JavaScriptInterface methods marked @JavascriptInterface as
			// call.tel(...), call.sms(...) and so on.
			wv.addJavascriptInterface(new JavaScriptInterface(), "call");

			// Together with clearWebViewCache below, each open fetches the page from the network
			// rather than from a cache.
			wv.getSettings().setCacheMode(
					android.webkit.WebSettings.LOAD_NO_CACHE);

			wv.getSettings().setAllowFileAccess(true);
			
			//支持JS
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setDomStorageEnabled(true);

			progressBar.setVisibility(View.VISIBLE);
			clearWebViewCache();
			// Loading starts only after the settings and the bridge above are in place.
			GetWeb();
			instance = Web.this;
			PubUtils.addActivity(Web.this);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "界面异常，请截图反馈", Toast.LENGTH_LONG).show();
		}
	}

	public void setZoomControlGone(View view) {
		Class classType;
		Field field;
		try {
			classType = WebView.class;
			// Reaches a non-public WebView field by reflection and swaps in a controller whose
			// zoom buttons are hidden. If the field is missing or inaccessible, the error is only
			// printed and the built-in controls stay.
			field = classType.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
					view);

			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				field.set(view, mZoomButtonsController);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	public void btn_more(View v) {
		// The title passed on is the one from the extras, while URL may already be the address of
		// a page navigated to later.
		if (canShare) {
			Intent intent = new Intent();
			intent.setClass(Web.this, WebUrlRightDialog.class);
			intent.putExtra("TITLE", TITLE);
			intent.putExtra("URL", URL);
			intent.putExtra("canShare", canShare);
			startActivity(intent);
		} else {
			Toast.makeText(getApplicationContext(), "暂无扩展功能",
					Toast.LENGTH_SHORT).show();
		}

	}

	// 播放音频
	public void wavRead(String fname) {
		try {
			// Releasing first keeps only one player alive when pages call play repeatedly.
			if (player != null) {
				player.release();
			}
			final MediaPlayer mediaPlayer = new MediaPlayer();
			player = mediaPlayer;
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			mediaPlayer.setDataSource(fname);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Preparing asynchronously keeps this call from blocking; playback starts in the
			// prepared callback once the source is ready.
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mediaPlayer.start();
				}
			});
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "内部浏览器打开异常，请关闭客户端重试"+ e.toString(), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	public void btn_back(View v) {
		// Back steps through the WebView history first and closes the page only at its first
		// entry.
		if (wv.canGoBack()) {
			wv.goBack(); // goBack()表示返回WebView的上一页面
		} else {
			finish();
		}
	}

	public void btn_close(View v) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key follows the same rule as btn_back; other keys, and back at the
		// first entry, go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
			wv.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 提供一个可回调函数的对象 */
	final class JavaScriptInterface {
		// 拨打电话
		@JavascriptInterface
		public void tel(String Mob) {
			try {
				// ACTION_CALL places the call directly rather than opening the dialer. If the call
				// can't start, for example when calling isn't permitted, the Throwable catch shows
				// a toast instead.
				Intent phoneIntent = new Intent("android.intent.action.CALL",Uri.parse("tel:" + Mob));
				startActivity(phoneIntent);
			} catch (Throwable e) {
				Toast.makeText(getApplicationContext(),"请打开手机的电话程序拨打",Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}

		// 发送现有短信
		@JavascriptInterface
		public void sms(String Mob, String sms_body) {
			try {
				Uri smsToUri = Uri.parse("smsto:" + Mob);
				// SENDTO with an smsto: address opens a messaging app with the number and the
				// sms_body text filled in for the user to send.
				Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				mIntent.putExtra("sms_body", sms_body);
				startActivity(mIntent);
			} catch (Throwable e) {
				Toast.makeText(getApplicationContext(), "请打开短信程序发短信",Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}

		// 播放录音
		@JavascriptInterface
		public void play(String url) {
			try {
				// The string is given to MediaPlayer as its data source, so it can be a file path
				// or a network address.
				wavRead(url);
			} catch (Throwable e) {
				Toast.makeText(getApplicationContext(), "播放失败",Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
		
		//提示客户端
		@JavascriptInterface
		public void toast(String str) {
			Toast.makeText(getApplicationContext(), str,Toast.LENGTH_SHORT).show();
		}
		
		//复制
		@JavascriptInterface
		public void copy(String str) {
			try {
			// The service object is the content ClipboardManager, which extends this older text
			// ClipboardManager, so the cast succeeds.
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(str);
			Toast.makeText(getApplicationContext(), "已复制到剪贴板",Toast.LENGTH_SHORT).show();
			} catch (Throwable e) {
				Toast.makeText(getApplicationContext(), "复制失败",Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
		
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// A what of 0 runs init, which does nothing. Any other value, such as the 1 that
				// ExcuteRunnable sends when OpenUrl throws, shows a network-error toast.
				if (msg.what == 0) {
					init();
				}
				else{
					Toast.makeText(getApplicationContext(), "047网络连接异常，请检查网络",Toast.LENGTH_SHORT).show();
				}
			} catch (final Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "053网络连接异常，请检查网络",Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Runs OpenUrl on its own thread and reports a failure to the handler with message 1.
	 */
	class ExcuteRunnable extends Thread {
		private String dat;

		ExcuteRunnable(String dat) {
			this.dat = dat;
		}

		@Override
		public void run() {
			try {
				OpenUrl();
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
			}

		}
	}
}
