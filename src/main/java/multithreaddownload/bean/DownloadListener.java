/*
 * Single-method interface through which downloader code pushes integer progress updates to
 * listeners.
 */
package multithreaddownload.bean;

/**
 * 下载进度回调
 * */

public interface DownloadListener {
    void onDownload(int progress);
}
