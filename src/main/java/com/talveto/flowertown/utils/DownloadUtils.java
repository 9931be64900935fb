/*
 * Downloads a URL to saveDir/fileName on a new thread, copying 8 KB chunks and reporting progress
 * after each one. A non-2xx status or any exception ends in onDownloadFailed. Otherwise a final
 * progress report with the finished flag set is followed by onDownloadSuccess. The connection is
 * disconnected in both cases.
 */
package com.talveto.flowertown.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import me.jessyan.progressmanager.body.ProgressInfo;

/**
 * 文件下载，回调在下载线程上
 */
public class DownloadUtils {
    private static final String TAG = "DownloadUtils";
    private static DownloadUtils instance;

    /**
     * Lazy synchronized singleton; the instance holds no state, so concurrent downloads share
     * nothing through it.
     */
    public static synchronized DownloadUtils getInstance() {
        if (instance == null) {
            instance = new DownloadUtils();
        }
        return instance;
    }

    public void download(final String url, final String saveDir, final String fileName, final OnDownloadListener listener) {
        new Thread(() -> {
            HttpURLConnection conn = null;
            long current = 0;
            long total;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                int status = conn.getResponseCode();
                // Any status outside 200 to 299, such as 404, is turned into an IOException so
                // that it takes the failure path.
                if (status < 200 || status >= 300) {
                    throw new IOException("HTTP 状态码 " + status);
                }
                // getContentLengthLong returns -1 when the server sends no length, and that -1 is
                // then the total in every progress report.
                total = conn.getContentLengthLong();
                File dir = new File(saveDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, fileName);
                if (file.exists()) {
                    file.delete();
                }
                try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        // current is the running byte count; after three full reads of 8192 bytes
                        // it is 24576.
                        current += len;
                        listener.onDownloading(new ProgressInfo(current, total, false));
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "下载失败: " + e);
                // The return skips the success calls below, and finally still disconnects.
                listener.onDownloadFailed();
                return;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // Reached only when the copy finished without an exception; this last report repeats
            // the final count with the finished flag set to true.
            listener.onDownloading(new ProgressInfo(current, total, true));
            listener.onDownloadSuccess();
        }).start();
    }

    public interface OnDownloadListener {
        void onDownloadSuccess();

        void onDownloading(ProgressInfo progressInfo);

        void onDownloadFailed();
    }
}
