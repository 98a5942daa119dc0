/*
 * Checks whether the terms of service have changed for a logged-in rider with a country chosen,
 * then opens a page through the listener or shows a blocking alert that leads to the consent
 * screen. Each rider-info emission that passes the filter starts a new fetch for the given
 * scenario. Failures are dropped without any message.
 */
package com.zallerex.mobikeapp.ui.maintab

import com.gojuno.koptional.Optional
import com.zallerex.android.app.MessageAction
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.api
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.data.RegisterInfo
import com.zallerex.mobikeapp.data.TosInfo
import com.zallerex.mobikeapp.ui.LoginGuards.isLoggedInAndCountrySelected
import com.zallerex.mobikeapp.ui.tos.TosChangedConsentActivity
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate

/**
 * Error handler for the terms check: any failure is swallowed, so the user sees nothing.
 */
private object NoOpErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
    }
}

/**
 * Ignores the emitted rider info and checks only the global login and country state.
 */
private object ValidUserFilter : Predicate<RegisterInfo> {
    override fun test(t: RegisterInfo): Boolean {
        return isLoggedInAndCountrySelected()
    }
}

interface TosPopupView: ModalHost {

    fun openUrl(url: String)

    fun checkTosChange(listener: MainTabListener?, scenario: String) {
        lifecycleProvider.beforeDestroy(lifecycleProvider.displayWhileStarted(api.riderApi
                .filter(ValidUserFilter))
                .flatMap {
                    api.mapApi.fetchTos(scenario).toObservable()
                }.subscribe(Consumer<Optional<TosInfo>> {
                    val tosInfo = it.toNullable()
                    if (tosInfo == null) {
                        return@Consumer
                    }
                    // A popup URL takes priority over the plain URL. When the user has read the
                    // terms but disagreed, neither branch runs and nothing is shown.
                    if (!tosInfo.readButDisagree && tosInfo.popUrl != null) {
                        listener?.let {
                            listener?.onTabSelected(tosInfo.popUrl ?: "")
                        }
                    } else if (!tosInfo.readButDisagree && tosInfo.url != null) {
                        // Back and outside touches can't dismiss this alert, so its only way out
                        // is the action that opens the consent screen with the fetched terms.
                        modalUiProvider.showAlert(tosInfo.dialogMessage, action = MessageAction(R.string.zallerex_tos_change_view_details) {
                            startActivity(TosChangedConsentActivity.createIntent(tosInfo))
                        }, cancelable = false, cancelOnTouchOutside = false)
                    }
                }, NoOpErrorConsumer)
        )
    }

}
