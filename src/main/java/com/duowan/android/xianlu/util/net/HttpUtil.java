/*
 * Downloads a URL to a file with HttpURLConnection. It writes the body through FileUtil.copyFile
 * and deletes the target file whenever the download does not complete.
 */
package com.duowan.android.xianlu.util.net;

import com.duowan.android.xianlu.util.file.FileUtil;
import com.duowan.android.xianlu.util.log.Log;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
    private static final String tag = HttpUtil.class.getName();
    /**
     * 30 seconds, used for both connecting and reading, so a stalled transfer fails instead of
     * hanging.
     */
    private static final int TIMEOUT = 30 * 1000;

    /**
     * GET url 并保存到 dest (全路径), 会先创建所在的文件夹. 失败时删除写了一半的文件.
     *
     * @return 是否下载成功
     */
    public static boolean httpDownload(String url, String dest) {
        boolean success = false;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Any status other than 200, including redirects the connection does not follow,
            // counts as a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(tag, "httpDownload failed, code=" + conn.getResponseCode() + ", url=" + url);
                return false;
            }
            // copyFile creates the target folder and closes the connection's input stream.
            success = FileUtil.copyFile(conn.getInputStream(), dest);
        } catch (IOException e) {
            Log.e(tag, "httpDownload failed, url=" + url, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // Runs on every failure path, including the early return for a bad status, so no
            // partial or stale file is left at dest.
            if (!success) {
                new File(dest).delete();
            }
        }
        return success;
    }
}
