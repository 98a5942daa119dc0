/*
 * Roaming view for the Mustang domain that drives UI on the main tab activity held by its factory.
 * It shows terms-of-service prompts and a blocking progress dialog while roaming runs. It
 * dismisses that dialog on success or failure, and also toasts on success.
 */
package com.zallerex.mobikeapp.ui.maintab

import com.zallerex.android.app.MessageAction
import com.zallerex.android.getAppResources
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.data.TosInfo
import com.zallerex.mobikeapp.dialog.DialogShower
import com.zallerex.mobikeapp.ui.tos.TosDialogFragment
import zallerex.android.mustang.domain.MustangDomain
import timber.log.Timber

class
RoamingCallback internal constructor(internal val factory: RoamingCallbackFactory): MustangDomain.RoamingView {
    override fun showTosDialog(tosInfo: TosInfo) {
        val popUrl = tosInfo.popUrl
        // With a pop URL, the terms are shown in a TosDialogFragment. Without one, a
        // non-cancelable alert offers a details button that opens the consent screen through
        // TosConsentLauncher.
        if (popUrl != null) {
            val dialogFragment = TosDialogFragment.newInstance(popUrl)
            with(factory.mainActivity) {
                locationServiceOpened = true
                DialogShower.show(this, dialogFragment)
            }
        } else {
            factory.mainActivity.alert(message = tosInfo.dialogMessage,
                    positiveAction = MessageAction(R.string.zallerex_tos_change_view_details,
                            TosConsentLauncher(this, tosInfo)),
                    cancelable = false,
                    cancelOnTouchOutside = false)
        }
    }

    // The progress value is only logged; the dialog text is a fixed string. Each call asks the
    // activity for a blocking progress dialog again.
    override fun showProgress(progress: Int) {
        Timber.d("show roaming progress: $progress")
        val msg = getAppResources().getString(R.string.zallerex_mutang_roaming_processing)!!
        factory.mainActivity.blockingProgressDialog(msg, true, true)
    }

    override fun onSucceeded() {
        showToast("roaming success")
        factory.mainActivity.dismissProgressDialog()
    }

    override fun onFailed() {
        factory.mainActivity.dismissProgressDialog()
    }
}
