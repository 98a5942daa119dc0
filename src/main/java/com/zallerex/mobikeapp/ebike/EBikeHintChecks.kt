/*
 * Defines the candidate hints for the e-bike screen. Each hint is a nested EBikeViewItem whose
 * matches(manager) tests one account or ride condition, read from app-wide singletons. When the
 * condition holds, matches fills enabled, label, description and clickListener on the item itself
 * and returns true. Otherwise it returns false and leaves those fields as they were. Click
 * handlers reach the screen through manager.provider, either to start an activity or to hand it to
 * a LoginGuards flow. Because matching writes the display fields, read them only from an item
 * whose matches just returned true.
 */
package com.zallerex.mobikeapp.ebike

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.webkit.URLUtil
import com.zallerex.android.app.AppContext
import com.zallerex.android.appResources
import com.zallerex.common.util.IntentUtils
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.ApiManager
import com.zallerex.mobikeapp.api.ServiceHolder
import com.zallerex.mobikeapp.data.EBikeRidingState
import com.zallerex.mobikeapp.model.utils.AppPreferences
import com.zallerex.mobikeapp.ui.LoginGuards
import com.zallerex.mobikeapp.ui.i18ncopy.formatCurrency
import com.zallerex.mobikeapp.util.AccountManager
import com.zallerex.mobikeapp.util.I18nTrialInfoHolder
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.mobikeapp.web.RideResultWebActivity
import zallerex.android.common.services.ServiceLocator
import zallerex.android.common.services.passport.IPassportStatus

/**
 * Serves only as a namespace for the checker classes and holds no state of its own.
 */
open class EBikeHintChecks {
    
    /**
     * Matches while the passport reports no login; the click starts the login flow from the
     * screen's lifecycle provider.
     */
    open class UnloginChecker : EBikeViewItem() {
        override fun matches(manager: EBikeHintManager): Boolean {
            if (!ServiceLocator.getInstance().passport.isLoggedIn()) {
                enabled = true

                label = appResources().getString(R.string.zallerex_hint_unlogin)!!
                description = appResources().getString(R.string.zallerex_sign_in)!!

                clickListener = {
                    LoginGuards.ensureLoggedIn(manager.provider.lifecycleProvider)
                }
                return true
            }
            return false
        }

    }

    open class CountrySelectChecker : EBikeViewItem() {
        override fun matches(manager: EBikeHintManager): Boolean {
            // Matches when the passport status asks for a country choice; the click reuses the
            // same ensureLoggedIn call as UnloginChecker.
            if (ServiceLocator.getInstance().passport.status == IPassportStatus.needSelectCountry) {
                enabled = true

                label = appResources().getString(R.string.zallerex_tip_unsupported_country)!!
                description = appResources().getString(R.string.zallerex_label_select_country)!!

                clickListener = {
                    LoginGuards.ensureLoggedIn(manager.provider.lifecycleProvider)
                }
                return true
            }
            return false
        }
    }

    /**
     * Matches while a ride is in progress or unlocking, but sets none of enabled, label,
     * description or clickListener, so the item keeps whatever those fields already hold; any
     * other state, Frozen included, returns false.
     */
    open class RidingStateChecker : EBikeViewItem() {
        override fun matches(manager: EBikeHintManager): (Boolean) {
            val state = ServiceHolder.getInstance().ridingState
            return state is EBikeRidingState.Riding || state is EBikeRidingState.Unlocking
        }
    }

    open class IdCardChecker : EBikeViewItem() {
        override fun matches(manager: EBikeHintManager): Boolean {
            if (ServiceLocator.getInstance().passport.status == IPassportStatus.needIdCard) {
                enabled = true

                // A loginState of -1 takes both the label and the description from
                // AccountManager's stored user-state strings; any other value uses the fixed
                // resources.
                label = if (AccountManager.getInstance().loginState == -1) {
                    AccountManager.getInstance().userStateMsg
                } else {
                    appResources().getString(R.string.zallerex_tip_status_user_not_verify)!!
                }

                description = if (AccountManager.getInstance().loginState == -1) {
                    AccountManager.getInstance().userStateIcon
                } else {
                    appResources().getString(R.string.zallerex_verify)!!
                }

                // The click asks for both login and verification, unlike the two hints above that
                // only ensure login.
                clickListener = {
                    LoginGuards.ensureLoggedInAndVerified(manager.provider.lifecycleProvider)
                }
                return true
            }
            return false
        }


    }

    class UnpaidOrderChecker : EBikeViewItem() {
        override fun matches(manager: EBikeHintManager): Boolean {
            if (LoginGuards.hasOutstandingDebt()) {
                enabled = true

                label = appResources().getString(R.string.zallerex_bus_unpay_order)!!
                description = appResources().getString(R.string.zallerex_payment_continue)!!
                // Opens the ride-result page for the unsettled order; the second argument is true
                // only when AccountManager reports no login.
                clickListener = {
                    manager.provider.startActivity(
                        RideResultWebActivity.launcher.buildRideResultIntent(
                            AccountManager.getInstance().userUnSettleOrderId,
                            !AccountManager.getInstance().hasLoggedIn()
                        )
                    )
                }
                return true
            }
            return false
        }
        

    }

    open class FreeUserChargeChecker : EBikeViewItem() {

        override fun matches(manager: EBikeHintManager): Boolean {
            if (!LoginGuards.hasNonNegativeBalance()) {
                enabled = true

                val accountInfo = ApiManager.getInstance().accountRepo.accountInfo
                val currency = accountInfo.currency

                // The amount shown is the negation of pollCount, so a value of -500 is formatted
                // as 500 in the account's currency.
                label = appResources().getString(
                    R.string.zallerex_tip_status_free_user_have_not_charge_china,
                    formatCurrency(currency, -AccountManager.getInstance().pollCount.toLong(), false)
                )!!
                description = appResources().getString(R.string.zallerex_recharge_go)!!
                clickListener = {
                    LoginGuards.ensureBalanceOrRecharge(manager.provider, false)
                }
                return true
            }
            return false
        }

    }

    open class StatusBarMessageChecker : EBikeViewItem() {
        override fun matches(manager: EBikeHintManager): Boolean {
            val msg = AppPreferences.getInstance().getString("com.zallerex.ebike.status.bar.msg", null)
            val btnText = AppPreferences.getInstance().getString("com.zallerex.ebike.status.bar.btn.text", null)
            val clickUrl = AppPreferences.getInstance().getString("com.zallerex.ebike.status.bar.click.url", null)

            // All three preference strings must be non-empty, otherwise the hint does not match.
            if (TextUtils.isEmpty(msg) || TextUtils.isEmpty(btnText) || TextUtils.isEmpty(clickUrl)) {
                return false
            }

            // Only app deep links and web URLs lead to a clickable hint
            val intent = when {
                clickUrl.startsWith("zallerex://") -> Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl))
                URLUtil.isNetworkUrl(clickUrl) -> BaseWebViewActivity.createIntent("", clickUrl)
                else -> null
            }

            // Dropping the hint when no activity can handle the intent keeps it from offering a
            // link that nothing installed can open.
            if (intent == null || !IntentUtils.canResolveIntent(AppContext.getInstance(), intent)) {
                return false
            }

            // This is the only hint in the China list that sets enabled to false.
            enabled = false

            label = msg
            description = btnText

            // The listener captures the intent built above, so the same Intent object is started
            // on every click.
            clickListener = {
                manager.provider.startActivity(intent)
            }

            return true
        }
    }

    open class DepositChecker : EBikeViewItem() {
        override fun matches(manager: EBikeHintManager): Boolean {
            // Matches whenever LoginGuards says membership onboarding may not be skipped.
            if (!LoginGuards.shouldSkipMembershipOnboarding()) {
                enabled = true

                label = appResources().getString(R.string.zallerex_tip_status_user_not_deposit)!!
                description = appResources().getString(R.string.zallerex_pay)!!
                clickListener = {
                    LoginGuards.ensureMembershipOrShowSelect(manager.provider)
                }
                return true
            }
            return false
        }
    }

    open class RechargeChecker : EBikeViewItem() {
        override fun matches(manager: EBikeHintManager): Boolean {
            // Matches when the top-up state is not valid, and shows a recharge prompt whose click
            // goes to the membership check.
            if (!LoginGuards.hasValidTopupState()) {
                enabled = true

                label = appResources().getString(R.string.zallerex_tip_status_free_user_have_not_charge)!!
                description = appResources().getString(R.string.zallerex_recharge_go)!!
                clickListener = {
                    LoginGuards.ensureMembershipValid(manager.provider)
                }
                return true
            }
            return false
        }
    }

    open class FrozenChecker : EBikeViewItem() {
        override fun matches(manager: EBikeHintManager): Boolean {
            val state = ServiceHolder.getInstance().ridingState

            // Only the Frozen riding state matches; the hint gets an empty description and a click
            // listener that does nothing.
            if (state is EBikeRidingState.Frozen) {
                enabled = true

                label = appResources().getString(R.string.zallerex_user_locked_text)!!
                description = ""
                clickListener = {

                }

                return true
            } else {
                return false
            }
        }
    }

    open class TrialChecker : EBikeViewItem() {
        override fun matches(manager: EBikeHintManager): Boolean {
            // Uses the same condition as RechargeChecker but shows the remaining trial period and
            // sets enabled to false.
            if (!LoginGuards.hasValidTopupState()) {
                val trialInfo = I18nTrialInfoHolder.getInstance().trialInfo

                enabled = false

                // A remainTime of exactly 1 picks the last-day text; any other value, for example
                // 3, is formatted into the general trial text.
                label = if (trialInfo.remainTime == 1) {
                    appResources().getString(R.string.zallerex_tip_i18n_wallet_bottom_trail_last_day)!!
                } else {
                    appResources().getString(R.string.zallerex_tip_i18n_wallet_bottom_trail, trialInfo.remainTime)!!
                }
                description = appResources().getString(R.string.zallerex_bt_i18n_wallet_bottom_trail)!!
                clickListener = {
                    LoginGuards.ensureMembershipSelected(manager.provider)
                }
                return true
            }
            return false
        }
    }

    open class FencePenaltyChecker : EBikeViewItem() {
        override fun matches(manager: EBikeHintManager): Boolean {
            // Matches while LoginGuards reports a fence penalty; the click opens the penalty page.
            if (!LoginGuards.hasNoFencePenalty()) {
                enabled = true

                label = appResources().getString(R.string.zallerex_tip_status_user_not_fence_penalty)!!
                description = appResources().getString(R.string.zallerex_renew_pay)!!
                clickListener = {
                    LoginGuards.showFencePenaltyPage(manager.provider.lifecycleProvider)
                }
                return true
            }
            return false
        }
    }
}
