package multithreaddownload.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lordenex.driver.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import multithreaddownload.bean.DBHelper;
import multithreaddownload.bean.DownloadListener;

/**
 * 多线程分块下载: the file at a URL is cut into threadNum blocks, each fetched with an HTTP Range
 * request on its own thread into its place in the file (saveDir/last part of the URL).
 * What each thread has written is kept in DBHelper's fileDownloading table, so a new
 * DownloadService for the same URL goes on where a paused one stopped; the rows are deleted when
 * the file is complete.
 *
 * The constructor reads the file size (fileSize). download() blocks until every block is done or
 * isPause / isStop is set, telling the listener the bytes downloaded so far about once a second
 * and once at the end.
 */
public class DownloadService {
    private static final String TAG = "DownloadService";
    private static final int TIMEOUT = 20000;

    public int fileSize;
    public volatile boolean isPause = false;
    public volatile boolean isStop = false;

    private final String downloadUrl;
    private final File saveFile;
    private final int threadNum;
    private final int block;
    private final int[] downLengths; // bytes written by thread i + 1
    private int downloadSize;
    private final DBHelper dbHelper;

    public DownloadService(String downloadUrl, File fileSaveDir, int threadNum, Context context) throws Exception {
        this.downloadUrl = downloadUrl;
        this.threadNum = threadNum;
        this.dbHelper = new DBHelper(context);
        this.saveFile = new File(fileSaveDir, downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1));
        this.fileSize = readFileSize();
        this.block = (fileSize + threadNum - 1) / threadNum;
        this.downLengths = new int[threadNum];

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT threadId,downLength FROM fileDownloading WHERE downPath=?",
                new String[]{downloadUrl});
        int rows = 0;
        while (cursor.moveToNext()) {
            int threadId = cursor.getInt(0);
            if (threadId >= 1 && threadId <= threadNum) {
                downLengths[threadId - 1] = cursor.getInt(1);
                rows++;
            }
        }
        cursor.close();
        // Start over when the saved parts do not fit this download or the file is gone.
        if (rows != threadNum || !saveFile.exists()) {
            db.execSQL("DELETE FROM fileDownloading WHERE downPath=?", new Object[]{downloadUrl});
            for (int i = 0; i < threadNum; i++) {
                downLengths[i] = 0;
                db.execSQL("INSERT INTO fileDownloading(downPath, threadId, downLength) VALUES(?,?,?)",
                        new Object[]{downloadUrl, i + 1, 0});
            }
        }
        db.close();
        for (int len : downLengths) downloadSize += len;
        Log.i(TAG, "fileSize=" + fileSize + " downloaded=" + downloadSize + " file=" + saveFile);
    }

    // The caller builds this on the UI thread, where Android forbids network use, so the request
    // runs on its own thread and is waited for.
    private int readFileSize() throws Exception {
        final int[] size = {0};
        final Exception[] error = {null};
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code);
                    size[0] = conn.getContentLength();
                    if (size[0] <= 0) throw new IOException("Unknown file size");
                } catch (Exception e) {
                    error[0] = e;
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }
        });
        thread.start();
        thread.join();
        if (error[0] != null) throw error[0];
        return size[0];
    }

    public void download(DownloadListener listener) throws Exception {
        RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
        file.setLength(fileSize);
        file.close();

        DownloadThread[] threads = new DownloadThread[threadNum];
        for (int i = 0; i < threadNum; i++) {
            threads[i] = new DownloadThread(i + 1);
            threads[i].start();
        }
        boolean running = true;
        while (running) {
            Thread.sleep(900);
            running = false;
            for (DownloadThread thread : threads) {
                if (thread.isAlive()) running = true;
            }
            saveProgress();
            listener.onDownload(getDownloadSize());
        }
        for (DownloadThread thread : threads) {
            if (thread.error != null) throw thread.error;
        }
        if (getDownloadSize() >= fileSize) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL("DELETE FROM fileDownloading WHERE downPath=?", new Object[]{downloadUrl});
            db.close();
            Log.i(TAG, "finished " + saveFile);
        }
    }

    private synchronized int getDownloadSize() {
        return downloadSize;
    }

    private synchronized void append(int threadId, int length) {
        downLengths[threadId - 1] += length;
        downloadSize += length;
    }

    private void saveProgress() {
        int[] lengths;
        synchronized (this) {
            lengths = downLengths.clone();
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < threadNum; i++) {
                db.execSQL("UPDATE fileDownloading SET downLength=? WHERE downPath=? AND threadId=?",
                        new Object[]{lengths[i], downloadUrl, i + 1});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    private final class DownloadThread extends Thread {
        private final int threadId;
        private volatile Exception error;

        DownloadThread(int threadId) {
            this.threadId = threadId;
        }

        @Override
        public void run() {
            int start;
            synchronized (DownloadService.this) {
                start = block * (threadId - 1) + downLengths[threadId - 1];
            }
            int end = Math.min(block * threadId, fileSize) - 1;
            if (start > end) return;
            HttpURLConnection conn = null;
            RandomAccessFile file = null;
            try {
                conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
                int code = conn.getResponseCode();
                // Only a partial answer holds just this block.
                if (code != HttpURLConnection.HTTP_PARTIAL) throw new IOException("HTTP " + code);
                InputStream in = conn.getInputStream();
                file = new RandomAccessFile(saveFile, "rw");
                file.seek(start);
                byte[] buffer = new byte[8192];
                int len;
                while (!isPause && !isStop && (len = in.read(buffer)) != -1) {
                    file.write(buffer, 0, len);
                    append(threadId, len);
                }
                in.close();
                Log.i(TAG, "thread " + threadId + (isPause || isStop ? " paused" : " done"));
            } catch (Exception e) {
                Log.e(TAG, "thread " + threadId + " " + e.toString());
                error = e;
            } finally {
                try {
                    if (file != null) file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (conn != null) conn.disconnect();
            }
        }
    }
}
