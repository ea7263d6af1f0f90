package com.lordenex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.ProgressBar;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import multithreaddownload.bean.DBHelper;

/** DownLoadMap (Info's 离线地图): the offline map from the stand-in in ranged parts, pause, continue, background, stop, unzip. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapTest {

	private static final String ZIP = "http://203.0.113.10:8001/download/map/RiZhao_l_baidu.zip";

	@Before
	public void setUp() throws Exception {
		AppHost.prepare();
		// the phone's shared storage: mounted, 1 GB free
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
	}

	@After
	public void release() {
		AppHost.server().holdZipParts(false);
	}

	private static DownLoadMap open() throws Exception {
		AppHost.run(Info.class, new Intent()).downmap(null);
		return (DownLoadMap) MapRun.next();
	}

	private static ProgressBar bar(Activity a) {
		return (ProgressBar) a.findViewById(R.id.progressBar);
	}

	private static String notice() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence("android.text").toString();
	}

	@Test
	public void downloadsInPartsAndUnzips() throws Exception {
		DownLoadMap d = open();
		assertEquals("存储卡剩余空间:1024M,可以下载离线地图", MapRun.text(d, R.id.texitviewtv));
		d.testfbl(null);
		assertEquals("手机分辨率为470*320，请下载低分辨率离线地图。", shadowOf(MapRun.dialog()).getMessage());
		int before = AppHost.server().zipParts().size();
		MapRun.click(d, R.id.downButton);
		assertEquals("离线地图正在下载", notice());
		assertEquals("下载完成，正在解压缩数据包...", MapRun.awaitText(d, R.id.texitviewtv, "获取到离线地图数据包65941字节", 5000));
		assertEquals(65941, bar(d).getMax());
		assertEquals(65941, bar(d).getProgress());
		assertEquals(3, AppHost.server().zipParts().size() - before);
		AppHost.advance(2000);
		String unzip = MapRun.awaitText(d, R.id.texitviewtv, "下载完成，正在解压缩数据包...", 5000);
		for (int i = 0; i < 20 && (unzip.startsWith("解压缩文件") || unzip.startsWith("创建文件")); i++) {
			unzip = MapRun.awaitText(d, R.id.texitviewtv, unzip, 5000); // the unzip names each file as it goes
		}
		assertEquals("解压缩数据包完成，请重新打开本程序即可载入离线地图", unzip);
		File readme = new File(Environment.getExternalStorageDirectory(), "BaiduMapSdk/vmp/RiZhao_l_baidu/readme.txt");
		assertEquals("offline map RiZhao_l_baidu from dispatchstub\n", new String(Files.readAllBytes(readme.toPath()), "UTF-8"));
		assertEquals("离线地图下载完成", notice());
		assertTrue(d.getSharedPreferences("awztaxi", 0).getBoolean("OFMap", false));
		assertEquals("系统检测到您已经下载过离线地图。存储卡剩余空间:1024M,可以下载离线地图", MapRun.text(open(), R.id.texitviewtv));
	}

	@Test
	public void pauseContinueBackgroundAndStop() throws Exception {
		AppHost.server().holdZipParts(true);
		DownLoadMap d = open();
		MapRun.click(d, R.id.downButton);
		for (int i = 0; i < 100 && bar(d).getProgress() == 0; i++) {
			AppHost.idle(50);
		}
		assertEquals(21981, bar(d).getProgress()); // the first of three parts is in
		MapRun.click(d, R.id.pauseButton);
		assertEquals("暂停下载，可点击“下载”按钮继续下载", MapRun.text(d, R.id.texitviewtv));
		assertTrue(d.findViewById(R.id.downButton).isEnabled());
		AppHost.server().holdZipParts(false);
		AppHost.idle(1500);
		Cursor c = new DBHelper(d).getReadableDatabase().rawQuery(
				"SELECT sum(downLength), count(*) FROM fileDownloading WHERE downPath=?", new String[] {ZIP});
		c.moveToFirst();
		assertEquals(21981, c.getInt(0));
		assertEquals(3, c.getInt(1));
		c.close();
		assertEquals("系统检测到有未下载完成的离线地图，可点击“下载”按钮继续下载。存储卡剩余空间:1024M,可以下载离线地图",
				MapRun.text(open(), R.id.texitviewtv));

		int before = AppHost.server().zipParts().size();
		MapRun.click(d, R.id.downButton);
		MapRun.click(d, R.id.btn_hide);
		Intent main = AppHost.awaitStartedActivity(1000);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("离线地图正在下载", notice());
		assertEquals("下载完成，正在解压缩数据包...", MapRun.awaitText(d, R.id.texitviewtv, MapRun.text(d, R.id.texitviewtv), 5000));
		List<String> parts = AppHost.server().zipParts().subList(before, AppHost.server().zipParts().size());
		assertEquals(2, parts.size()); // only the two parts not yet in
		assertFalse(parts.toString(), parts.toString().contains("bytes=0-"));

		d.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		MapRun.press(DialogInterface.BUTTON_NEGATIVE); // 转至后台
		assertEquals(Intent.CATEGORY_HOME, AppHost.awaitStartedActivity(500).getCategories().iterator().next());
		d.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		MapRun.press(DialogInterface.BUTTON_POSITIVE); // 停止下载
		assertEquals(MainActivity.class.getName(), AppHost.awaitStartedActivity(500).getComponent().getClassName());
		assertTrue(d.isFinishing());
	}
}
