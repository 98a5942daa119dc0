/*
 * Coordinates the update dialogs for the whole process and is reached through instance. It keeps
 * at most one update dialog and one install-tip dialog, and replaces the old one on each new show.
 * It also keeps one download dialog that follows the download. startDownload shows progress in
 * that dialog for forced updates, or in a notification otherwise. updateProgress forwards byte
 * counts to the dialog, and notifyState passes states to every registered UpdateErrorListener.
 */
package com.zallerex.mobikeapp.update.ui

import android.app.Activity
import android.content.Context
import com.meituan.android.uptodate.model.VersionInfo
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.app.zallerexApp
import com.zallerex.mobikeapp.update.util.UpdateNotifier

class UpdateManager private constructor() {

    private var updateDialog: UpdateDialog? = null

    fun addListener(listener: UpdateErrorListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: UpdateErrorListener) {
        listeners.remove(listener)
    }

    fun showUpdateDialog(activity: Activity?, info: VersionInfo?, silent: Boolean) {
        info ?: return

        updateDialog?.dismiss()
        updateDialog = null

        // With a null Activity, the old dialog is still closed but no new one is made.
        activity?.let {
            updateDialog = UpdateDialog(activity)
            updateDialog?.showUpdateInfo(info, silent)
        }
    }

    private var downloadDialog: DownloadProgressDialog? = null

    fun showDownloadError(activity: Activity?, msg: String) {
        if (activity == null) return

        // This dialog has no VersionInfo, so later state callbacks leave it unchanged, and
        // showError(false) keeps retry and cancel visible.
        downloadDialog = DownloadProgressDialog(activity)
        downloadDialog?.showError(false, msg)
    }

    private var installTipDialog: InstallTipDialog? = null

    fun showInstallTip(activity: Activity?, info: VersionInfo?, silent: Boolean) {
        info ?: return

        if (installTipDialog != null) {
            installTipDialog?.dismiss()
            installTipDialog = null
        }

        activity?.let {
            installTipDialog = InstallTipDialog(activity)
            installTipDialog?.showInstallInfo(info, silent)
        }
    }

    fun startDownload(context: Context, state: Int, versionInfo: VersionInfo, progress: Int) {
        if (versionInfo.forceupdate == 1) {
            // 强制更新状态下显示Dialog
            if (downloadDialog == null) {
                downloadDialog = DownloadProgressDialog(context, versionInfo)
            }
            downloadDialog?.showDownloading(state, versionInfo, progress)
        } else {
            // 非强制更新状态更新Notification
            UpdateNotifier.Factory.notifier.setVersionInfo(versionInfo)
                    .notifyProgress(state, zallerexApp.getString(R.string.zallerex_update_download_start), progress)
        }
    }

    /**
     * notify error
     * @param state error state
     * @param stateMsg opt msg to be fetch
     */
    fun notifyState(state: Int, stateMsg: String) {
        listeners.forEach { it.onError(state, stateMsg) }
    }

    fun updateProgress(downloaded: Long, total: Long) {
        downloadDialog?.refreshProgress(downloaded, total)
    }

    companion object {

        /**
         * Shared by all callers; DownloadProgressDialog adds itself on show and removes itself on
         * dismiss.
         */
        private val listeners: MutableList<UpdateErrorListener> = mutableListOf()

        val instance: UpdateManager
            get() = SingletonHolder.instance
    }

    /**
     * Holder object: created on the first read of instance, once, through JVM class
     * initialisation.
     */
    private object SingletonHolder {
        val instance = UpdateManager()
    }

    fun refreshProgress(downloaded: Long, total: Long) = updateProgress(downloaded, total)

}
