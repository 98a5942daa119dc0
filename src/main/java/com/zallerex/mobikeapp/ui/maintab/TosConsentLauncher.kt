/*
 * Opens the terms-changed consent activity for the given terms info. It is started for a result
 * with the activity's TERMS_REQUEST_CODE, so the main tab activity receives the outcome.
 */
package com.zallerex.mobikeapp.ui.maintab

import com.zallerex.mobikeapp.data.TosInfo
import com.zallerex.mobikeapp.ui.tos.TosChangedConsentActivity

internal class TosConsentLauncher(
        private val roamingCallback: RoamingCallback,
        private val tosInfo: TosInfo) : () -> Unit {
    override fun invoke() {
        roamingCallback.factory.mainActivity.startActivityForResult(
                TosChangedConsentActivity.createIntent(tosInfo),
                roamingCallback.factory.mainActivity.TERMS_REQUEST_CODE)
    }
}
