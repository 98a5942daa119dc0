/*
 * Receives update-library callbacks and routes them onward. Status codes from the state callback
 * go to UpdateManager dialogs, download start or state notices, or to the UpdateNotifier
 * notification. Byte counts from the progress callback become either an UpdateManager progress
 * refresh or a percentage notification. The force_update value read through e.a(activity).b, with
 * default 0, picks between these two paths. progressPercent is the only shared state: the progress
 * callback writes it, and state 4 passes its last value to startDownload.
 */
package com.zallerex.mobikeapp.update.ui

import android.app.Activity
import com.meituan.android.downloadmanager.model.HttpResponseException
import com.meituan.android.uptodate.model.VersionInfo
import com.meituan.android.uptodate.util.e
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.app.zallerexApp
import com.zallerex.mobikeapp.update.util.UpdateNotifier
import timber.log.Timber
import java.net.UnknownHostException

/**
 * activity may be null, and both acting callbacks then return at once. silent is only forwarded to
 * the install tip and the update dialog.
 */
class UpdateCallback(
    private val activity: Activity?,
    private val silent: Boolean
) : com.meituan.android.uptodate.interfac.c {

    /**
     * Last percentage, 0..100, computed on the non-forced progress path; it stays 0 until that
     * path has run.
     */
    private var progressPercent = 0

    override fun a(): Boolean {
        return true
    }

    override fun a(state: Int, versionInfo: VersionInfo?, exception: Exception?) {
        // Callbacks that arrive after the activity is gone or finishing are dropped, so no dialog
        // or getString call touches a dead activity.
        if (activity == null || activity.isFinishing) return
        Timber.d("state------->$state")

        when (state) {
            11 -> {
                UpdateManager.instance.notifyState(state, "")
            }
            2 -> {
                UpdateManager.instance.showInstallTip(activity, versionInfo, silent)
            }
            3 -> {
                UpdateManager.instance.showUpdateDialog(activity, versionInfo, silent)
            }
            4 -> {
                // State 4 requires versionInfo; the !! throws NullPointerException if the callback
                // passes null.
                UpdateManager.instance.startDownload(activity, state, versionInfo!!, progressPercent)
            }
            14 -> {
                // 下载完成
                val msg = activity.getString(R.string.zallerex_update_download_finish)
                // The notifier is re-enabled first because notifyProgress cancels instead of
                // posting while disabled. The finished notice is then shown at 100 percent.
                if (e.a(activity).b("force_update", 0) == 0) {
                    UpdateNotifier.Factory.notifier.setEnabled(true).notifyProgress(state, msg, 100)
                } else {
                    UpdateManager.instance.notifyState(state, msg)
                }
            }
            8 -> {
                val exceptionMessage: String
                // UnknownHostException gives the network text. HttpResponseException, a null
                // exception or any other message gives the server text. Only a message containing
                // "No space" gives the storage text.
                when (exception) {
                    is UnknownHostException ->
                        exceptionMessage = activity.getString(R.string.zallerex_update_download_error_net)
                    is HttpResponseException ->
                        exceptionMessage = activity.getString(R.string.zallerex_update_download_error_server)
                    else -> {
                        exceptionMessage = if (exception != null && exception.message?.contains("No space") == true) {
                            activity.getString(R.string.zallerex_update_download_error_no_space)
                        } else {
                            activity.getString(R.string.zallerex_update_download_error_server)
                        }
                    }
                }

                Timber.d("dialog------->${versionInfo?.forceupdate}")
                // With force_update 0, the progress notification is removed and an error dialog is
                // shown; any other value hands state 8 and the message to UpdateManager.
                if (e.a(activity).b("force_update", 0) == 0) {
                    Timber.d("dialog------->非强制$exceptionMessage")
                    UpdateNotifier.Factory.notifier.cancel()
                    UpdateManager.instance.showDownloadError(activity, exceptionMessage)
                } else {
                    Timber.d("dialog------->强制$exceptionMessage")
                    UpdateManager.instance.notifyState(state, exceptionMessage)
                }
            }
            9 -> {
                val downloadError = activity.getString(R.string.zallerex_update_download_error_server)
                UpdateNotifier.Factory.notifier.cancel()
                UpdateManager.instance.notifyState(state, downloadError)
            }
            10 -> {
                // 下载没有存储空间
                val noSpace = activity.getString(R.string.zallerex_update_download_nosd)
                // A null versionInfo skips the cancel, so only a known non-forced version clears
                // the notification; the notice is sent in every case.
                if (versionInfo != null && versionInfo.forceupdate != 1) {
                    UpdateNotifier.Factory.notifier.cancel()
                }
                UpdateManager.instance.notifyState(state, noSpace)
            }
            12 -> {
                UpdateManager.instance.notifyState(state, "")
            }
            else -> {
            }
        }
    }

    override fun a(downloadSize: Long, totalSize: Long) {
        if (activity == null || activity.isFinishing) return

        if (e.a(activity).b("force_update", 0) == 1) {
            UpdateManager.instance.refreshProgress(downloadSize, totalSize)
        } else {
            // Example: 512 of 2048 bytes gives 25; 3000 of 2048 is clamped to 2048 and gives 100;
            // a total of 0 or less gives 0, and a negative downloaded size counts as 0.
            val updatePercent = if (totalSize > 0) {
                val downloaded = if (downloadSize < 0) 0L else downloadSize
                val total = if (totalSize < 0) 0L else totalSize
                val finalDownloaded = if (downloaded > total) total else downloaded

                if (total > 0) {
                    ((finalDownloaded.toFloat() / total.toFloat()) * 100).toInt()
                } else {
                    0
                }
            } else {
                0
            }
            progressPercent = updatePercent
            val rawText = zallerexApp.resources.getString(R.string.zallerex_update_download_loading)
            // Always posted under state 4, which notifyProgress also uses as the request code of
            // its pending intents.
            UpdateNotifier.Factory.notifier.notifyProgress(4, "$rawText$updatePercent%", updatePercent)
        }
    }
}
