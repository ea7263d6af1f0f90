package com.lordenex.driver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

/**
 * Web 的“更多”菜单：复制链接、浏览器打开、刷新，可分享时再加分享。
 */
public class WebUrlRightDialog extends Activity {
	private String TITLE;
	private String URL;
	private boolean canShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weburl_right_dialog);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			TITLE = bundle.getString("TITLE");
			URL = bundle.getString("URL");
			canShare = bundle.getBoolean("canShare");
		}
		Button btn_share = (Button) findViewById(R.id.btn_share);
		btn_share.setVisibility(canShare ? View.VISIBLE : View.GONE);
	}

	// 复制链接
	public void copy_url(View v) {
		try {
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(URL);
			Toast.makeText(getApplicationContext(), "已复制到剪贴板", Toast.LENGTH_SHORT).show();
		} catch (Throwable e) {
			Toast.makeText(getApplicationContext(), "复制失败", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		finish();
	}

	// 在浏览器中打开
	public void open_browser(View v) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
			startActivity(intent);
		} catch (Throwable e) {
			Toast.makeText(getApplicationContext(), "请安装浏览器后再打开", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		finish();
	}

	// 刷新网页
	public void refresh(View v) {
		if (Web.instance != null) {
			Web.instance.GetWeb();
		}
		finish();
	}

	// 分享链接
	public void share(View v) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, TITLE);
			intent.putExtra(Intent.EXTRA_TEXT, TITLE + " " + URL);
			startActivity(Intent.createChooser(intent, "分享到"));
		} catch (Throwable e) {
			Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		finish();
	}

	public void cancel(View v) {
		finish();
	}
}
