package com.meituan.android.downloadmanager.callback;

import com.meituan.android.downloadmanager.model.DownloadInfo;

/**
 * Callback for one download's lifecycle; start failures and transfer failures arrive on separate
 * methods and carry only the exception.
 */
public interface DownloadCallback {
    /**
     * 下载开始
     * @param downloadInfo
     */
    void onStart(DownloadInfo downloadInfo);
    /**
     * 下载开始错误
     */
    void onStartError(Exception e);
    /**
     * 下载成功
     * @param downloadInfo
     */
    void onSuccess(DownloadInfo downloadInfo);
    /**
     * 下载失败
     */
    void onFailure(Exception e);
    /**
     * 下载暂停
     * @param downloadInfo
     */
    void onPause(DownloadInfo downloadInfo);
}
