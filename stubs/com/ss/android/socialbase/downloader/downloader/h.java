/*
 * Stand-in for the ad SDK's download engine (obfuscated, not served by any registry): a small
 * downloader that fetches files over HTTP (HttpURLConnection) on its own threads, resumes with a
 * Range request, retries, limits speed, waits for Wi-Fi when asked, and reports each state to the
 * download's listener, each with a copy of the record as it is then.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ss.android.socialbase.downloader.c.vv;
import com.ss.android.socialbase.downloader.h.u;
import com.ss.android.socialbase.downloader.uo.d;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class h {
    private static h instance;
    private final Map<Integer, com.ss.android.socialbase.downloader.h.b> infos = new ConcurrentHashMap<>();
    private final Map<Integer, Job> jobs = new ConcurrentHashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private volatile rf reserveWifiListener;

    private static class Job {
        final com.ss.android.socialbase.downloader.h.b info;
        final List<u> headers;
        final vv listener;
        final int retryCount;
        final int speedLimitKb;
        volatile boolean onlyWifi;
        volatile int stopStatus;

        Job(com.ss.android.socialbase.downloader.h.b info, List<u> headers, vv listener, boolean onlyWifi,
            int retryCount, int speedLimitKb) {
            this.info = info;
            this.headers = headers;
            this.listener = listener;
            this.onlyWifi = onlyWifi;
            this.retryCount = retryCount;
            this.speedLimitKb = speedLimitKb;
        }
    }

    public static synchronized h hc(Context context) {
        if (instance == null) {
            instance = new h();
        }
        b.context = context.getApplicationContext();
        return instance;
    }

    public com.ss.android.socialbase.downloader.h.b gb(int id) {
        return infos.get(id);
    }

    /** The last download of url, or null. */
    public com.ss.android.socialbase.downloader.h.b find(String url) {
        for (com.ss.android.socialbase.downloader.h.b info : infos.values()) {
            if (info.tc().equals(url)) return info;
        }
        return null;
    }

    /** Stops download id and forgets its record. */
    public void hc(int id) {
        stop(id, -4);
        infos.remove(id);
    }

    /** Stops download id and clears its progress, so the next start begins again. */
    public void tc(int id) {
        stop(id, -4);
        com.ss.android.socialbase.downloader.h.b info = infos.get(id);
        if (info != null) {
            info.setBytes(0, 0);
            info.setStatus(0);
        }
    }

    /**
     * Starts (or goes on with) the download of url into savePath/name and returns its id. The
     * per-download settings are taken from "download_setting" in extraJson; extra is kept with the
     * record.
     */
    public int start(String url, String savePath, String name, List<u> headers, vv listener, boolean onlyWifi,
                     int retryCount, int speedLimitKb, String extra, JSONObject extraJson) {
        int id = b.d(url, savePath);
        d.put(id, extraJson == null ? null : extraJson.optJSONObject("download_setting"));
        com.ss.android.socialbase.downloader.h.b info = infos.get(id);
        if (info == null || !name.equals(info.gb())) {
            info = new com.ss.android.socialbase.downloader.h.b(id, url, savePath, name, extra);
            infos.put(id, info);
        }
        Job running = jobs.get(id);
        if (running != null && running.stopStatus == 0) return id;
        Job job = new Job(info, headers, listener, onlyWifi, retryCount, speedLimitKb);
        jobs.put(id, job);
        pool.execute(() -> run(job));
        return id;
    }

    public void pause(int id) {
        stop(id, -2);
    }

    /** Starts a paused, waiting or failed download again from where it stopped. */
    public void resume(int id) {
        Job old = jobs.get(id);
        if (old == null || old.stopStatus == 0 && old.info.w() != 11) return;
        Job job = new Job(old.info, old.headers, old.listener, old.onlyWifi, old.retryCount, old.speedLimitKb);
        jobs.put(id, job);
        pool.execute(() -> run(job));
    }

    public void setReserveWifiListener(rf listener) {
        reserveWifiListener = listener;
    }

    public void setOnlyWifi(int id, boolean onlyWifi) {
        Job job = jobs.get(id);
        if (job != null) job.onlyWifi = onlyWifi;
    }

    private void stop(int id, int status) {
        Job job = jobs.get(id);
        if (job == null || job.stopStatus != 0) return;
        job.stopStatus = status;
        if (job.info.w() == 11) finish(job);
    }

    private boolean onWifi() {
        NetworkInfo network = ((ConnectivityManager) b.context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private void run(Job job) {
        com.ss.android.socialbase.downloader.h.b info = job.info;
        info.setStatus(1);
        job.listener.d(info.copy());
        if (job.onlyWifi && !onWifi()) {
            info.setStatus(11);
            job.listener.h(info.copy());
            rf wifiListener = reserveWifiListener;
            if (wifiListener != null) wifiListener.d(info.copy(), 11, 1);
            return;
        }
        info.setStatus(2);
        job.listener.hc(info.copy());
        Exception last = null;
        for (int attempt = 0; attempt <= job.retryCount && job.stopStatus == 0; attempt++) {
            try {
                if (transfer(job)) {
                    if (job.stopStatus == 0) {
                        info.setStatus(-3);
                        job.listener.u(info.copy());
                        return;
                    }
                    break;
                }
            } catch (Exception e) {
                last = e;
            }
        }
        if (job.stopStatus != 0) {
            finish(job);
        } else {
            job.stopStatus = -1;
            info.setStatus(-1);
            job.listener.d(info.copy(), new com.ss.android.socialbase.downloader.u.d("download failed", last));
        }
    }

    private void finish(Job job) {
        job.info.setStatus(job.stopStatus);
        if (job.stopStatus == -2) {
            job.listener.c(job.info.copy());
        } else {
            job.listener.an(job.info.copy());
        }
    }

    /** Copies the body into the file; false when stopped part way; throws when the body ends short. */
    private boolean transfer(Job job) throws Exception {
        com.ss.android.socialbase.downloader.h.b info = job.info;
        File file = new File(info.mk(), info.gb());
        file.getParentFile().mkdirs();
        long offset = file.isFile() && info.js() == file.length() ? file.length() : 0;
        HttpURLConnection connection = (HttpURLConnection) new URL(info.tc()).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        if (job.headers != null) {
            for (u header : job.headers) connection.setRequestProperty(header.name, header.value);
        }
        if (offset > 0) connection.setRequestProperty("Range", "bytes=" + offset + "-");
        int code = connection.getResponseCode();
        if (code != 200 && code != 206) throw new java.io.IOException("HTTP " + code);
        if (code == 200) offset = 0;
        long total = offset + connection.getContentLengthLong();
        long done = offset;
        long started = System.currentTimeMillis();
        long lastReport = 0;
        try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(file, offset > 0)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                info.setBytes(done, total);
                if (job.stopStatus != 0) return false;
                long now = System.currentTimeMillis();
                if (now - lastReport >= 100) {
                    lastReport = now;
                    info.setStatus(4);
                    job.listener.b(info.copy());
                }
                if (job.speedLimitKb > 0) {
                    long due = started + (done - offset) * 1000 / (job.speedLimitKb * 1024L);
                    if (due > now) Thread.sleep(due - now);
                }
            }
        } finally {
            connection.disconnect();
        }
        if (done < total) throw new java.io.IOException("body cut short: " + done + " of " + total);
        info.setBytes(done, done);
        info.setStatus(4);
        job.listener.b(info.copy());
        return true;
    }
}
