/*
 * Consent screen for changed terms, built from a TosInfo and tracked under the user agreement page
 * name. Agreeing calls tos.accept() behind a progress dialog and finishes with RESULT_OK only
 * after that succeeds. An error shows a toast and keeps the screen open. Disagreeing opens an
 * alert whose secondary action skips the terms through finishTos and closes the screen without
 * setting a result.
 */
package com.zallerex.mobikeapp.ui.tos

import android.app.Activity
import android.content.Intent
import com.zallerex.android.app.MessageAction
import com.zallerex.android.getAppResources
import com.zallerex.common.proto.FrontEnd
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.data.TosInfo
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.ui.ErrorHandler
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class TosChangedConsentActivity : TosConsentActivity() {
    companion object {
        fun createIntent(info: TosInfo): Intent {
            // A null url becomes an empty string, which makes TosConsentActivity finish itself in
            // onCreate.
            return TosConsentActivity.createIntent(info.url ?: "", TosChangedConsentActivity::class.java, info.pageTitle)
        }
    }

    override fun onStart() {
        super.onStart()
        EventReporter.trackPage(FrontEnd.PageName.USER_AGREEMENT_PAGE)
    }

    override fun onStop() {
        super.onStop()
        EventReporter.trackPageEntity(FrontEnd.PageName.USER_AGREEMENT_PAGE)
    }

    override fun onClickAgree() {
        trackEvent("AGREE_BUTTON")
        beforeDestroy(InstanceHolderB.getInstance().tos
                .accept()
                .blockByProgressDialog()
                .subscribe(Action {
                    setResult(Activity.RESULT_OK)
                    finish()
                }, Consumer { ErrorHandler.showErrorToast(it) }))
    }

    private fun trackEvent(eventName: String) {
        EventReporter.trackPageEvent(eventName, FrontEnd.PageName.USER_AGREEMENT_PAGE)
    }

    override fun onClickDisagree() {
        trackEvent("DISAGREE_BUTTON")
        modalUiProvider.showAlert(
                getAppResources().getString(R.string.zallerex_tos_change_disagree_toast, getTosTitle())!!,
                primaryAction = MessageAction(R.string.zallerex_tos_change_cancel) {
                    trackEvent("REREAD_BUTTON")
                },
                secondaryAction = MessageAction(R.string.zallerex_tos_change_skip) {
                    trackEvent("SKIP_BUTTON")
                    InstanceHolderB.getInstance().tos.finishTos()
                    finish()
                })
    }
}
