/*
 * Shows the download progress of an update and its failures in one dialog. UpdateManager creates
 * it and drives it through showDownloading, refreshProgress and showError. While it is shown, it
 * sits in UpdateManager's shared listener list, so notifyState reaches onError and handleState.
 * handleState then picks between the error view, the install tip or a dismiss. show adds the
 * dialog to that list and dismiss removes it, so it gets state callbacks between those two calls.
 */
package com.zallerex.mobikeapp.update.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.meituan.android.uptodate.UpdateAgent
import com.meituan.android.uptodate.model.VersionInfo
import com.zallerex.common.util.MarketUtils
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.app.zallerexApp
import com.zallerex.utils.DeviceIdSource
import timber.log.Timber

class DownloadProgressDialog : BaseDialog, UpdateErrorListener {
    /**
     * 升级版本信息
     */
    private var versionInfo: VersionInfo? = null

    constructor(context: Context) : super(context, R.style.Update_Dialog) {
    }

    /**
     * Only dialogs built with a VersionInfo react in handleState; with null, every state callback
     * is ignored.
     */
    constructor(context: Context, versionInfo: VersionInfo?) : this(context) {
        this.versionInfo = versionInfo
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.update_download_progress)
        bindClickListeners()
    }

    /**
     * 为dialog上的不同布局设置点击事件
     */
    private fun bindClickListeners() {
        // All three buttons are wired once here; showError only changes which ones are visible.
        // Retry restarts the download in the foreground and closes this dialog.
        val marketButton = findViewById<FrameLayout>(R.id.market)!!
        marketButton.setOnClickListener {
            MarketUtils.openMarket(context)
        }
        val cancelButton = findViewById<FrameLayout>(R.id.cancel_layout)!!
        cancelButton.setOnClickListener { dismissIfShowing() }

        val retryButton = findViewById<FrameLayout>(R.id.retry)!!
        retryButton.setOnClickListener {
            UpdateAgent.getInstance(context).download(false, DeviceIdSource.getUnionId())
            dismissIfShowing()
        }
    }

    /**
     * state and progress are not read, so the title starts at 0% until updateProgress runs. A
     * non-null info stops the back key and outside touches from closing the dialog.
     */
    fun showDownloading(state: Int, info: VersionInfo?, progress: Int) {
        show()
        // Stop if BaseDialog declined to show, because the layout is then not set and the
        // findViewById calls below would fail.
        if (!this.isShowing) {
            return
        }

        info?.let {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }

        val title = findViewById<TextView>(R.id.title_update)!!
        title.text = String.format(zallerexApp.getString(R.string.zallerex_updating), 0)

        val count = findViewById<TextView>(R.id.percent_count)!!
        count.visibility = View.VISIBLE

        val viewAnimatorDownload = findViewById<LinearLayout>(R.id.progress_container)!!
        viewAnimatorDownload.visibility = View.VISIBLE

        if (!this.isShowing) {
            this.show()

        }
    }

    /**
     * Switches to the error view with msg as its description, hides every progress widget and
     * always makes the dialog non-cancelable. With showMarket true, cancel and retry are hidden,
     * so the market button is the only action left.
     */
    fun showError(showMarket: Boolean, msg: String) {
        if (!this.isShowing) {
            this.show()
        }
        if (!this.isShowing) {
            return
        }
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        val error = findViewById<LinearLayout>(R.id.ll_error)!!
        error.visibility = View.VISIBLE

        val title = findViewById<TextView>(R.id.title_update)!!
        title.text = zallerexApp.getString(R.string.zallerex_download_error)

        val count = findViewById<TextView>(R.id.percent_count)!!
        count.visibility = View.GONE

        val downloadError = findViewById<TextView>(R.id.tv_download_error)!!
        downloadError.visibility = View.VISIBLE

        val error_desp = findViewById<TextView>(R.id.dwonload_error)!!
        error_desp.text = msg

        val downloading = findViewById<TextView>(R.id.downloading)!!
        downloading.visibility = View.GONE

        val percent = findViewById<TextView>(R.id.percent_count)!!
        percent.visibility = View.GONE

        val bar = findViewById<ProgressBar>(R.id.pb_update)!!
        bar.visibility = View.GONE

        if (showMarket) {
            // 只保留跳转应用市场的入口
            val cancel = findViewById<FrameLayout>(R.id.cancel_layout)!!
            cancel.visibility = View.GONE
            val retry = findViewById<FrameLayout>(R.id.retry)!!
            retry.visibility = View.GONE
            val marketBtn = findViewById<FrameLayout>(R.id.market)!!
            marketBtn.visibility = View.VISIBLE
        }
        if (!this.isShowing) {
            this.show()
        }
    }

    /**
     * 升级进度状态处理。控制弹窗的展示与隐藏
     * @param state state
     * @param msg exception msg
     */
    private fun handleState(state: Int, msg: String?) {
        val context = getDialogContext()
        val versionInfo = this.versionInfo ?: return

        // States 8, 9 and 16 show the error view, with only the market button for a forced update.
        // State 14 shows the install tip, closes this dialog and starts the install. Any other
        // state just dismisses.
        when (state) {
            8, 9, 16 -> {
                showError(versionInfo.forceupdate == 1, msg ?: "")
            }
            14 -> {
                // 弹窗展示安装tip提示～
                Timber.d("state----->" + this.versionInfo)
                // The dialog's context must be an Activity here; any other context makes this cast
                // throw.
                UpdateManager.instance.showInstallTip(context as Activity, versionInfo, true)
                dismiss()
                UpdateAgent.getInstance(context).install(context)
            }
            else -> {
                dismiss()
            }
        }
    }

    /**
     * Clamps both values to zero or more and downloaded to at most total, then shows the percent
     * and the megabytes rounded to two decimals. Example: 1572864 of 3145728 bytes gives 50, 1.5
     * and 3.0. With total 0 the progress stays 0 instead of dividing by zero.
     */
    fun updateProgress(downloaded: Long, total: Long) {
        var downloaded = downloaded
        var total = total

        if (downloaded < 0) {
            downloaded = 0L
        }
        if (total < 0) {
            total = 0
        }
        if (downloaded > total) {
            downloaded = total
        }

        var progress = 0
        if (total > 0 && downloaded >= 0) {
            // Truncates toward zero: 999 of 1000 bytes gives 99.
            progress = (1.0f * downloaded / total * 100).toInt()
        }

        val totalsize = (total * 1.0f / 1024 / 1024)
        val downloadedsize = (downloaded * 1.0f / 1024 / 1024)

        val executedownloadedsize = (Math.round(downloadedsize * 100)) / 100.0f
        val executetotalsize = (Math.round(totalsize * 100)) / 100.0f

        val title = findViewById<TextView>(R.id.title_update)!!
        title.text = String.format(zallerexApp.getString(R.string.zallerex_updating), progress)

        val count = findViewById<TextView>(R.id.percent_count)!!
        count.text = String.format(zallerexApp.getString(R.string.zallerex_downloaded), executedownloadedsize.toString(), executetotalsize.toString())

        val bar = findViewById<ProgressBar>(R.id.pb_update)!!
        bar.progress = progress
    }

    fun dismissIfShowing() {
        if (isShowing) {
            dismiss()
        }
    }

    fun refreshProgress(downloaded: Long, total: Long) = updateProgress(downloaded, total)

    override fun show() {
        super.show()
        UpdateManager.instance.addListener(this)
    }

    override fun dismiss() {
        super.dismiss()
        UpdateManager.instance.removeListener(this)
    }

    /**
     * Reached from UpdateManager.notifyState while this dialog is registered.
     */
    override fun onError(state: Int, msg: String?) {
        handleState(state, msg)
    }


}
