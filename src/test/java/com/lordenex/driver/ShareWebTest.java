package com.lordenex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Share and ShareCode, Driver_Info, and the web page screen Web with its JavaScript bridge and "more" menu. */
@RunWith(RobolectricTestRunner.class)
public class ShareWebTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = AppHost.prepare();
		AppHost.server().reset();
		CARURL.NEWURL = "http://taxi.example:81/awzdrv/";
	}

	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void shareOffersChooserWebSmsDialerAndQrScreen() throws Exception {
		Share share = AppHost.run(Share.class, new Intent());
		share.share_sina(null);
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("#在日照如何更快打车#"));
		share.share_QQ(null);
		Intent web = next();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString().startsWith("http://share.v.t.qq.com/index.php?c=share&a=index&title=%23"));
		share.share_sms(null);
		Intent sms = next();
		assertEquals("smsto:", sms.getDataString());
		assertEquals(share.share_msg, sms.getStringExtra("sms_body"));
		share.share_tel(null);
		assertEquals("android.intent.action.CALL_BUTTON", next().getAction());
		share.share_erweima(null);
		ShareCode code = (ShareCode) AppHost.run(next());
		code.btn_back(null);
		assertTrue(code.isFinishing());
		share.btn_back(null);
		assertTrue(share.isFinishing());
	}

	@Test
	public void driverInfoShowsTheRecordTheServerGives() throws Exception {
		String xml;
		try (InputStream in = new URL(CARURL.NEWURL + "GetDriverPost.php?telephone=13800000002").openStream()) {
			xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Intent i = new Intent().putExtra("DRVMOB", "13800000002").putExtra("DRVINFO", xml);
		Driver_Info info = AppHost.run(Driver_Info.class, i);
		assertEquals("司机姓名:李卫东\n车牌号:鲁L10002\n星级:5.0星\n电话:13800000002\n班次:夜班\n所属公司:日照示例出租汽车公司",
				((TextView) info.findViewById(R.id.display_info)).getText().toString());
		info.okbutton0(null);
		assertTrue(info.isFinishing());
	}

	@Test
	public void webShowsItsPageAndTitleAndItsBridgeActs() throws Exception {
		CARURL.bdlat = 35420000;
		CARURL.bdlng = 119530000;
		Intent i = new Intent().putExtra("URL", CARURL.NEWURL + "notice.php").putExtra("TITLE", "服务标准、隐私政策")
				.putExtra("canShare", false);
		Web web = AppHost.run(Web.class, i);
		WebView wv = web.findViewById(R.id.wv);
		assertEquals(CARURL.NEWURL + "notice.php?webLat=35420000&webLng=119530000", shadowOf(wv).getLastLoadedUrl());
		assertEquals("服务标准、隐私政策", ((TextView) web.findViewById(R.id.ivTitleName)).getText().toString());
		assertTrue(Web.instance == web);
		WebViewClient links = shadowOf(wv).getWebViewClient();
		assertTrue(links.shouldOverrideUrlLoading(wv, CARURL.NEWURL + "rule.php"));
		assertEquals(CARURL.NEWURL + "rule.php", shadowOf(wv).getLastLoadedUrl());
		assertTrue(links.shouldOverrideUrlLoading(wv, "http://news.example/a.html"));
		Intent outside = next();
		assertEquals(Intent.ACTION_VIEW + " http://news.example/a.html", outside.getAction() + " " + outside.getDataString());

		Object call = shadowOf(wv).getJavascriptInterface("call");
		Method tel = call.getClass().getMethod("tel", String.class);
		tel.invoke(call, "13800000001");
		Intent dial = next();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13800000001", dial.getDataString());
		call.getClass().getMethod("sms", String.class, String.class).invoke(call, "13800000002", "您好");
		Intent sms = next();
		assertEquals("smsto:13800000002", sms.getDataString());
		assertEquals("您好", sms.getStringExtra("sms_body"));
		call.getClass().getMethod("toast", String.class).invoke(call, "已接单");
		assertEquals("已接单", ShadowToast.getTextOfLatestToast());
		call.getClass().getMethod("copy", String.class).invoke(call, "鲁L10001");
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("鲁L10001", cm.getPrimaryClip().getItemAt(0).getText().toString());

		String voice = "http://v.example:81/voice/1.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaPlayer[] made = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> made[0] = player);
		call.getClass().getMethod("play", String.class).invoke(call, voice);
		AppHost.idle(100);
		assertTrue(made[0].isPlaying());
		ShadowMediaPlayer.setCreateListener(null);

		web.btn_more(null);
		assertEquals("暂无扩展功能", ShadowToast.getTextOfLatestToast());
		web.btn_back(null);
		assertTrue(web.isFinishing());
	}

	@Test
	public void moreOffersShareWhenTheCallerAllowsIt() throws Exception {
		Intent i = new Intent().putExtra("URL", "http://taxi.example/wx/a.php").putExtra("TITLE", "我的积分")
				.putExtra("canShare", true);
		Web web = AppHost.run(Web.class, i);
		web.btn_more(null);
		Intent more = next();
		assertEquals(WebUrlRightDialog.class.getName(), more.getComponent().getClassName());
		assertEquals("我的积分", more.getStringExtra("TITLE"));
		WebUrlRightDialog dlg = (WebUrlRightDialog) AppHost.run(more);
		assertTrue(AppHost.screen(dlg).contains("分享"));
		dlg.share(null);
		Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("我的积分 http://taxi.example/wx/a.php?webLat="));
		web.btn_close(null);
		assertTrue(web.isFinishing());
	}
}
