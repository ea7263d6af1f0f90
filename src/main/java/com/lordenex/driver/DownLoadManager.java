package com.lordenex.driver;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包到外部存储根目录，下载中更新进度条。
 */
public class DownLoadManager {

	// 外部存储不可用时返回 null
	public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return null;
		}
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		// 文件大小
		pd.setMax(conn.getContentLength());
		InputStream is = conn.getInputStream();
		String name = path.substring(path.lastIndexOf("/") + 1);
		if (name.contains("?")) name = name.substring(0, name.indexOf("?"));
		if ("".equals(name)) name = "update.apk";
		File file = new File(Environment.getExternalStorageDirectory(), name);
		FileOutputStream fos = null;
		BufferedInputStream bis = new BufferedInputStream(is);
		byte[] buffer = new byte[1024];
		int len;
		int total = 0;
		boolean ok = false;
		try {
			fos = new FileOutputStream(file);
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				// 当前下载量
				pd.setProgress(total);
			}
			fos.close();
			ok = true;
		} finally {
			if (!ok && fos != null) {
				try { fos.close(); } catch (IOException ignored) { }
				file.delete();
			}
			try { bis.close(); } catch (IOException ignored) { }
			conn.disconnect();
		}
		Log.i("DownLoadManager", file.getAbsolutePath() + " " + total);
		return file;
	}
}
