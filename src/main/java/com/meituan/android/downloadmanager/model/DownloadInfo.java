/*
 * A plain mutable holder that the constructor fills in one step, with public fields for callbacks
 * to read directly. The two byte counts give progress; for example, 512 downloaded of 2048 total
 * is a quarter done.
 */
package com.meituan.android.downloadmanager.model;

/**
 * What a download callback is told of a download: where it comes from and goes to, its state
 * and how far it got, in bytes.
 */
public class DownloadInfo {
    public String uuid;
    public String url;
    public String filePath;
    public int state;
    public long totalBytes;
    public long downloadedBytes;

    public DownloadInfo(String uuid, String url, String filePath, int state, long totalBytes, long downloadedBytes) {
        this.uuid = uuid;
        this.url = url;
        this.filePath = filePath;
        this.state = state;
        this.totalBytes = totalBytes;
        this.downloadedBytes = downloadedBytes;
    }
}
