/*
 * Copies data from a local file path, an app asset or a URL into a local file, and reports
 * progress to a listener. downloadFile resolves the source through UrlUtil and lets the listener
 * skip the copy. It then prepares the target path, picks the input stream from the source's prefix
 * and copies in 4 KB chunks. The cancelled field is reset at the start of each call and checked
 * after every chunk; when it is true, the copy stops with an exception. getInstance shares one
 * instance, while create and the constructor each make a new one with its own flag.
 */
package app.util2;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.SSLContext;

import net.UrlUtil;

import util.FileUtil;

/**
 * 文件下载
 */
public class FileDownloader {

    private static FileDownloader instance;
    private Context context;
    private Boolean cancelled = Boolean.FALSE;

    public FileDownloader(Context context) {
        this.context = context;
    }

    /**
     * Only the context from the first call is kept; later calls return the same instance whatever
     * context they pass.
     */
    public static FileDownloader getInstance(Context context) {
        if (instance == null) {
            synchronized (FileDownloader.class) {
                if (instance == null) {
                    instance = new FileDownloader(context);
                }
            }
        }

        return instance;
    }

    public static void trustAllCertificates() {
        // 使用系统默认的证书校验
        SSLContext sc;
        try {
            sc = SSLContext.getInstance("TLS");
            sc.init(null, null, null);
        } catch (Throwable e) {
            Log.e("OtherUtils", e.getMessage());
        }
    }

    public static FileDownloader create(Context context) {
        return new FileDownloader(context);
    }

    public long downloadFile(String url, String localFilePath, DownloadListener listener)
            throws Exception {
        cancelled = false;

        FileOutputStream fos;
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        trustAllCertificates();

        try {
            url = UrlUtil.resolve(url);
            //监听返回true时跳过下载
            if (listener.shouldDownload(localFilePath, new File(localFilePath).exists())) {
                return 0L;
            }

            FileUtil.prepareFile(localFilePath);
            //定义下载数据的临时存储区
            byte[] bytes = new byte[4096];
            long downSize = 0L;
            long totalSize = 0L;

            //本地文件
            if (url.startsWith("/")) {
                FileInputStream is = new FileInputStream(url);
                // available() stands in for the total; for an unread 10,000-byte file it gives
                // 10,000.
                totalSize = is.available();
                bis = new BufferedInputStream(is);
            }
            //assets文件
            else if (url.startsWith("assets/")) {
                // substring(7) drops the "assets/" prefix, so "assets/img/a.png" opens "img/a.png"
                // from the app's assets.
                InputStream is = context.getAssets().open(url.substring(7, url.length()));
                totalSize = is.available();
                bis = new BufferedInputStream(is);
            }
            //url文件
            else {
                URLConnection conn = new URL(url).openConnection();
                conn.setConnectTimeout(getConnectTimeout());
                conn.setReadTimeout(getReadTimeout());
                bis = new BufferedInputStream(conn.getInputStream());
                // getContentLength gives -1 when the server sends no length, and that value is
                // passed on to onProgress as the total.
                totalSize = conn.getContentLength();
            }

            fos = new FileOutputStream(localFilePath);
            bos = new BufferedOutputStream(fos);

            int i = -1;
            while ((i = bis.read(bytes)) != -1) {
                bos.write(bytes, 0, i);
                downSize += i;
                // The check runs after the chunk is written and counted, so on abort that chunk is
                // already in the file but its progress call is skipped.
                if (cancelled) {
                    throw new InterruptedException();
                }
                // Progress is cumulative; with full reads, a 10,000-byte source reports 4096,
                // 8192, then 10000.
                listener.onProgress(localFilePath, downSize, totalSize);
            }

            //输出时要刷新
            bos.flush();

            // 1 means the file was written, while the skip path above returns 0.
            return 1L;
        } catch (Throwable e) {
            e.printStackTrace();
            throw new Exception("下载出错！");
        } finally {
            try {
                if (bis != null)
                    bis.close();
                if (bos != null)
                    bos.close();
            } catch (IOException e) {
                throw new Exception("下载出错！");
            }
            // The flag ends true after every call, whether it succeeded or failed, and is reset
            // only when the next call starts.
            cancelled = true;
        }
    }

    /**
     * Both timeouts are 200,000 ms, which is 200 seconds.
     */
    private int getConnectTimeout() {
        return 200 * 1000;
    }

    private int getReadTimeout() {
        return 200 * 1000;
    }

    public static interface DownloadListener {

        /**
         * 返回true时不下载
         */
        public boolean shouldDownload(String localFilePath, boolean isExist);

        public void onProgress(String localFilePath, long currentPos, long totalSize);
    }
}
