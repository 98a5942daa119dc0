/*
 * Offers a new version and starts its download. UpdateManager.showUpdateDialog creates a dialog
 * per call and runs showUpdateInfo, which fills the view from VersionInfo and wires the buttons.
 * The update button starts a foreground download. Cancelling may start a background download when
 * canUpdateInBackground allows it; that covers the close icon, and the back key or outside touch
 * when the update is not forced. The companion's isUpdateAllowed only exposes that private check.
 */
package com.zallerex.mobikeapp.update.ui

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.meituan.android.common.statistics.Statistics
import com.meituan.android.uptodate.UpdateAgent
import com.meituan.android.uptodate.model.VersionInfo
import com.meituan.android.uptodate.util.UpdateUtils
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.app.zallerexApp
import com.zallerex.mobikeapp.app.modelApp
import com.zallerex.mobikeapp.model.utils.AppPreferences
import com.zallerex.mobikeapp.update.util.UpdateNotifier
import com.sankuai.common.utils.NetworkUtils

class UpdateDialog(mContext: Context) : BaseDialog(mContext, R.style.Update_Dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.update_dialog_default)
    }

    fun showUpdateInfo(info: VersionInfo?, silent: Boolean) {
        info ?: return

        // Shown when UpdateTracker.shouldShowDialog allows it for the update keys, or always when
        // silent is true.
        if (UpdateTracker.shouldShowDialog(info.forceupdate, "auto_update_time", "update_count") || silent) {

            // show runs before any findViewById so that onCreate has set the layout.
            show()
            UpdateTracker.trackPopupView(info.forceupdate, "b_mobaidanche_UPDATE_POP_WINDOW_mv")
            val title = findViewById<TextView>(R.id.title_update)!!
            title.text = zallerexApp.getString(
                    if (info.forceupdate == 0)
                        R.string.zallerex_find_new_version
                    else
                        R.string.zallerex_current_version_low
            )

            val contentTextView = findViewById<TextView>(R.id.content)!!

            // A null or empty change log becomes empty text instead of being passed to
            // Html.fromHtml.
            contentTextView.text =
                    if (TextUtils.isEmpty(info.changeLog)) ""
                    else Html.fromHtml(info.changeLog)

            // A forced update (forceupdate 1) cannot be closed by the back key or an outside
            // touch, and below it also loses the close icon.
            setCanceledOnTouchOutside(info.forceupdate != 1)
            setCancelable(info.forceupdate != 1)

            val cancel = findViewById<TextView>(R.id.btn_update)!!
            cancel.text = modelApp.getString(R.string.zallerex_update_now)

            //不强制就展示关闭按键
            if (info.forceupdate != 1) {
                val closeLayout = findViewById<LinearLayout>(R.id.ll_close)!!
                closeLayout.visibility = View.VISIBLE
            } else {
                val closeLayout = findViewById<LinearLayout>(R.id.ll_close)!!
                closeLayout.visibility = View.GONE
            }

            (findViewById<AppCompatImageView>(R.id.iv_btn_close)!!).setOnClickListener {
                cancel()
            }

            // Every cancel path ends here. The close is tracked, then a background download starts
            // with an empty id, but only if the network, the notification permission and the
            // auto-update preference all allow it.
            setOnCancelListener {
                UpdateTracker.trackClick(info.forceupdate, "b_mobaidanche_CLOSE_UPDATE_BUTTON_mc")
                if (isUpdateAllowed(this@UpdateDialog)) {
                    UpdateAgent.getInstance(context).download(true, "")
                }
            }

            val btnUpdate = findViewById<TextView>(R.id.btn_update)!!
            btnUpdate.setOnClickListener {
                UpdateTracker.trackButtonClick(info.forceupdate, "b_mobaidanche_UPDATE_NOW_BUTTON_mc")
                // Starts a foreground download. For a non-forced update (forceupdate 0), the user
                // also gets a toast and a progress notification. The dialog closes in every case.
                UpdateAgent.getInstance(getDialogContext()).download(false, Statistics.getUnionId())

                // Notifications
                if (info.forceupdate == 0) {
                    Toast.makeText(getDialogContext(), zallerexApp.getString(R.string.zallerex_update_download_start),
                            Toast.LENGTH_LONG).show()
                    UpdateNotifier.Factory.notifier.
                            setEnabled(true).
                            notifyWithResId(4,
                                    R.string.zallerex_update_download_start, 0)
                }
                dismiss()
            }

            // Tries show again in case the earlier call did not display the dialog.
            if (!isShowing) {
                this@UpdateDialog.show()
            }
        }
    }

    /**
     * Checks network, system notification permission and the auto-update
     * preference, all of which must be true.
     */
    private fun canUpdateInBackground(): Boolean {
        // Example: with the network and notifications on but auto-update off, this returns false,
        // and closing the dialog starts nothing.
        val isNetworkAlive = NetworkUtils.isNetworkAvailable(context)
        val isSystemNotifyAlive = UpdateUtils.isNotificationEnabled()
        val isAutoUpdate = AppPreferences.getInstance().isAutoUpdate()
        return isNetworkAlive && isSystemNotifyAlive && isAutoUpdate
    }

    companion object {

        /**
         * 关闭弹窗时是否可以在后台开始更新
         */
        fun isUpdateAllowed(d: UpdateDialog): Boolean {
            return d.canUpdateInBackground()
        }
    }
}
