/*
 * Asks the user to install an update that is already downloaded. UpdateManager.showInstallTip
 * builds the dialog and calls showInstallInfo, which fills the title, change log and buttons from
 * VersionInfo. For a forced update (forceupdate 1), the dialog has no close icon and cannot be
 * cancelled. It also stays open after the install button is pressed.
 */
package com.zallerex.mobikeapp.update.ui

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.meituan.android.uptodate.UpdateAgent
import com.meituan.android.uptodate.model.VersionInfo
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.app.zallerexApp

class InstallTipDialog : BaseDialog {

    constructor(context: Context) : super(context, R.style.Update_Dialog) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.update_dialog_install_tip)
    }

    fun showInstallInfo(info: VersionInfo?, silent: Boolean) {
        info ?: return

        // Runs when UpdateTracker.shouldShowDialog allows it for the install keys, or always when
        // silent is true; otherwise nothing is shown.
        if (UpdateTracker.shouldShowDialog(info.forceupdate, "auto_install_time", "install_count") || silent) {

            // show comes first so that onCreate sets the layout before the findViewById calls
            // below.
            show()

            if (info.forceupdate == 1) {
                val closeLayout = findViewById<LinearLayout>(R.id.ll_close)!!
                closeLayout.visibility = View.GONE
            } else {
                val closeLayout = findViewById<LinearLayout>(R.id.ll_close)!!
                closeLayout.visibility = View.VISIBLE
            }

            val title = findViewById<TextView>(R.id.title_update)!!
            title.text = zallerexApp.getString(
                    if (info.forceupdate == 0)
                        R.string.zallerex_find_new_version
                    else
                        R.string.zallerex_current_version_low)
            setCanceledOnTouchOutside(info.forceupdate != 1)
            setCancelable(info.forceupdate != 1)

            val contentTextView = findViewById<TextView>(R.id.content)!!
            contentTextView.text = Html.fromHtml(info.changeLog)
            UpdateTracker.trackPopupView(info.forceupdate, "b_mobaidanche_UPDATE_POP_WINDOW_AUTO_mv")

            (findViewById<TextView>(R.id.btn_ok)!!).setOnClickListener {
                UpdateAgent.getInstance(context).install(context)
                UpdateTracker.trackButtonClick(info.forceupdate, "b_mobaidanche_UPDATE_NOW_BUTTON_AUTO_MC")
                //            强制更新时安装弹窗点击安装不消失
                if (info.forceupdate != 1) {
                    dismiss()
                }
            }

            // The close icon calls cancel(), which fires this listener to record the close. The
            // back key and outside touch do the same, but only for non-forced updates, since only
            // those are cancelable.
            setOnCancelListener(CloseListener(info))

            (findViewById<AppCompatImageView>(R.id.iv_btn_close)!!).setOnClickListener {
                cancel()
            }

            val contentTouchLu = findViewById<TextView>(R.id.content)!!
            contentTouchLu.text = Html.fromHtml(info.changeLog)
            show()
        }
    }
}
