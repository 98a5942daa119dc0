/*
 * Dialog action that makes the main tab activity trigger auto-renew with the close status, using
 * the activity held by the given AutoRenewHandler.
 */
package com.zallerex.mobikeapp.ui.maintab

import com.zallerex.mobikeapp.ui.home.autorenew.AutoRenewStatus

internal class AutoRenewCancelAction(
        private val handler: AutoRenewHandler) : () -> Unit {
    override fun invoke() {
        cancelAutoRenew()
    }

    private fun cancelAutoRenew() {
        MainTabActivity._triggerAutoRenew(handler.mainActivity,
                AutoRenewStatus.CLOSE_AUTO_RENEW.value)
    }
}
