/*
 * Stand-in for the ad SDK's download engine (obfuscated, not served by any registry): the record of
 * one download. Members are the ones the app calls.
 */
package com.ss.android.socialbase.downloader.h;

import java.io.File;

public class b {
    final int id;
    final String url;
    final String savePath;
    final String name;
    volatile int status;
    volatile long current;
    volatile long total;
    private volatile boolean resetPending;
    private final String extra;

    public b(int id, String url, String savePath, String name, String extra) {
        this.id = id;
        this.url = url;
        this.savePath = savePath;
        this.name = name;
        this.extra = extra;
    }

    /** The record as it is now, for a listener on another thread. */
    public b copy() {
        b copy = new b(id, url, savePath, name, extra);
        copy.status = status;
        copy.current = current;
        copy.total = total;
        copy.resetPending = resetPending;
        return copy;
    }

    /** Download id. */
    public int h() {
        return id;
    }

    /** Status: 0 idle, 1 prepare, 2 start, 4 running, 11 waiting for Wi-Fi, -1 failed, -2 paused, -3 done, -4 cancelled. */
    public int w() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** Save directory. */
    public String mk() {
        return savePath;
    }

    /** File name. */
    public String gb() {
        return name;
    }

    /** Target file path. */
    public String k() {
        return new File(savePath, name).getAbsolutePath();
    }

    /** Download URL. */
    public String tc() {
        return url;
    }

    /** Extra text handed in with the task. */
    public String s() {
        return extra;
    }

    public long mb() {
        return total;
    }

    public long js() {
        return current;
    }

    public void setBytes(long current, long total) {
        this.current = current;
        this.total = total;
    }

    public void tt(boolean resetPending) {
        this.resetPending = resetPending;
    }

    public boolean xn() {
        return resetPending;
    }
}
