/*
 * Records a close-button click with UpdateTracker, passing the force-update flag, each time the
 * attached dialog is cancelled.
 */
package com.zallerex.mobikeapp.update.ui

import android.content.DialogInterface

import com.meituan.android.uptodate.model.VersionInfo

internal class CloseListener(private val info: VersionInfo) : DialogInterface.OnCancelListener {

    override fun onCancel(di: DialogInterface) {
        UpdateTracker.trackClick(info.forceupdate, "b_mobaidanche_CLOSE_BUTTON_AUTO_MC")
    }
}
