/*
 * Gates user actions behind account checks. Each guard returns true to let the caller go on, or
 * false after it has already shown the toast, dialog or screen for the failing condition. Every
 * call reads state fresh from the passport in ServiceLocator, from ApiManager values,
 * UserAccountManager and I18nStateSync, and keeps nothing between calls. The composite guards call
 * the simpler ones in a fixed order and stop at the first false, so the first failing check
 * decides which screen appears. ensureMembershipPrerequisites is the top-level entry: it picks the
 * international chain or the deposit-and-balance chain by login and region.
 */
package com.zallerex.mobikeapp.ui

import android.content.Context
import com.zallerex.android.app.AppContext
import com.zallerex.android.app.LifecycleHost
import com.zallerex.android.app.MessageAction
import com.zallerex.android.resources
import com.zallerex.common.proto.FrontEnd
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.activity.pay.I18nMembershipSelectActivity
import com.zallerex.mobikeapp.api.ApiManager
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.app.theme.ZallerexThemeActivity
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.model.utils.AppPreferences
import com.zallerex.mobikeapp.pay.deprecated.PayGuard
import com.zallerex.mobikeapp.ui.home.deprecated.CustomerServiceHelper
import com.zallerex.mobikeapp.ui.i18ncopy.formatCurrency
import com.zallerex.mobikeapp.util.UserAccountManager
import com.zallerex.mobikeapp.util.CommonUtils
import com.zallerex.mobikeapp.util.I18nStateSync
import com.zallerex.mobikeapp.util.WebViewConfig
import com.zallerex.mobikeapp.web.H5UrlBuilder
import zallerex.android.common.services.ServiceLocator
import zallerex.android.common.services.passport.IPassportStatus

object LoginGuards {

/**
 * True only when the passport reports a login and the rider data does not ask for a country;
 * unlike the ensure guards, it starts no UI.
 */
fun isLoggedInAndCountrySelected(): Boolean {
    if (!ServiceLocator.getInstance().passport.isLoggedIn()) {
        return false
    }
    return !ApiManager.getInstance().riderApi.getValue().needSelectCountry
}

/**
 * Login is checked before registration, so an incomplete registration is continued only for a user
 * who is already logged in; activityOrNull is passed on as is, possibly null.
 */
fun ensureLoggedIn(provider: LifecycleHost): Boolean {
    if (!ServiceLocator.getInstance().passport.isLoggedIn()) {
        ServiceLocator.getInstance().passport.startLogin(provider.activityOrNull)
        return false
    }
    if (ServiceLocator.getInstance().passport.isRegistrationIncomplete()) {
        ServiceLocator.getInstance().passport.continueRegistration(provider.activityOrNull)
        return false
    }
    return true
}

/**
 * Runs the same two checks as the LifecycleHost overload, for callers that hold only a Context.
 */
fun ensureLoggedIn(context: Context): Boolean {
    if (!ServiceLocator.getInstance().passport.isLoggedIn()) {
        ServiceLocator.getInstance().passport.startLogin(context)
        return false
    }
    if (ServiceLocator.getInstance().passport.isRegistrationIncomplete()) {
        ServiceLocator.getInstance().passport.continueRegistration(context)
        return false
    }
    return true
}

/**
 * needsVerification is consulted only after ensureLoggedIn passes, so a logged-out user is sent to
 * login, never to verification.
 */
fun ensureLoggedInAndVerified(provider: LifecycleHost): Boolean {
    if (!ensureLoggedIn(provider)) {
        return false
    }
    if (ServiceLocator.getInstance().passport.needsVerification()) {
        ServiceLocator.getInstance().passport.startVerification(provider.activityOrNull)
        return false
    }
    return true
}

/**
 * Passes when the passport status is needDeposit with depositStatus 2, when the user is a VIP
 * member, has a secret key or has depositStatus 1, or when depositStatus is 2 and isPolling is
 * set. Example: a non-VIP user with no key, depositStatus 0 gets the no-deposit toast, the pay
 * activity opens with argument 2, and the result is false.
 */
fun ensureDepositPaid(activity: ModalHost): Boolean {
    if (!ensureLoggedInAndVerified(activity.lifecycleProvider)) {
        return false
    }
    val registerProgress = ApiManager.getInstance().riderApi.getValue().registerProgress
    val account = UserAccountManager.getInstance()
    val depositStatus = account.depositStatus
    if (ServiceLocator.getInstance().passport.status == IPassportStatus.needDeposit && depositStatus == 2) {
        return true
    }
    if (!UserAccountManager.getInstance().isVipMember) {
        val account2 = UserAccountManager.getInstance()
        if (!account2.hasSecretKey() && depositStatus != 1) {
            // depositStatus 2 without isPolling falls through to the same toast and pay screen as
            // any other status.
            if (depositStatus == 2) {
                val account3 = UserAccountManager.getInstance()
                if (account3.isPolling) {
                    return true
                }
            }
            showToast(R.string.zallerex_unlock_no_deposit)
            CommonUtils.startPayActivity(AppContext.getContext(), 2)
            return false
        }
    }
    return true
}

/**
 * A null state counts as skip, so membership selection is never forced before I18nStateSync has a
 * state.
 */
fun shouldSkipMembershipOnboarding(): Boolean {
    val state = I18nStateSync.getInstance().state
    return state == null || !state.shouldPopupMembershipAcquireOnOB()
}

fun ensureMembershipOrShowSelect(activity: ModalHost): Boolean {
    if (shouldSkipMembershipOnboarding()) {
        return true
    }
    // The banner event is reported only on the path that actually opens the selection screen.
    EventReporter.trackPageEvent("MAP_BANNER_GO_BUTTON", FrontEnd.PageName.MAIN_PAGE, entityType = FrontEnd.EntityType.BANNER)
    activity.startActivity(I18nMembershipSelectActivity.createIntent(activity.lifecycleProvider.activity))
    return false
}

/**
 * Zero counts as non-negative, so a pollCount of 0 passes here.
 */
fun hasNonNegativeBalance(): Boolean {
    val account = UserAccountManager.getInstance()
    return account.pollCount >= 0
}

/**
 * Debt needs both a positive ageGroup and a negative pollCount; with ageGroup 0, a pollCount of
 * -500 still returns false.
 */
fun hasOutstandingDebt(): Boolean {
    val account = UserAccountManager.getInstance()
    if (account.ageGroup > 0) {
        val account2 = UserAccountManager.getInstance()
        if (account2.pollCount < 0) {
            return true
        }
    }
    return false
}

/**
 * The balance and debt guards share promptRechargeOrPay, so both reach PayGuard or the recharge
 * sheet by the same rules.
 */
fun ensureBalanceOrRecharge(provider: ModalHost, showDialog: Boolean = true): Boolean {
    if (hasNonNegativeBalance()) {
        return true
    }
    promptRechargeOrPay(provider, showDialog)
    return false
}

fun ensureNoOutstandingDebt(provider: ModalHost, showDialog: Boolean = true): Boolean {
    if (hasOutstandingDebt()) {
        promptRechargeOrPay(provider, showDialog)
        return false
    }
    return true
}

/**
 * With the dialog requested, a config with weChatNoAuthPayOn in the China region routes to
 * PayGuard and returns without the recharge dialog; PayGuard starts only on a ZallerexThemeActivity
 * host.
 */
private fun promptRechargeOrPay(provider: ModalHost, showDialog: Boolean) {
    if (showDialog) {
        val config = ApiManager.getInstance().operationConfigApi.getValue()
        if (config != null && config.weChatNoAuthPayOn && ApiManager.getInstance().isChinaUser()) {
            if (provider.lifecycleProvider.activity is ZallerexThemeActivity) {
                PayGuard(provider.lifecycleProvider).start()
            }
            return
        }
    }
    // Reached when no dialog is requested or the PayGuard conditions fail; with showDialog false,
    // this opens the pay activity at once.
    showRechargeDialog(provider, showDialog)
}

/**
 * openRecharge negates pollCount for the pay amount: a pollCount of -300 opens the pay activity
 * with argument 1 and amount 300. The lambda reads pollCount when it runs, so the sheet's recharge
 * button uses the value at tap time.
 */
private fun showRechargeDialog(provider: ModalHost, showDialog: Boolean) {
    val openRecharge = {
        val activity = provider.lifecycleProvider.activity
        val account = UserAccountManager.getInstance()
        CommonUtils.startPayActivity(activity, 1, -account.pollCount.toLong())
    }
    if (showDialog) {
        // The message shows pollCount formatted in the rider's currency as it stood when the sheet
        // was built; cancel only dismisses.
        provider.modalUiProvider.bottomSheet(
            resources.getString(R.string.zallerex_balance_insufficient_dialog_title)!!,
            resources.getString(R.string.zallerex_balance_insufficient_dialog_message,
                formatCurrency(ApiManager.getInstance().riderApi.getValue().currency,
                    UserAccountManager.getInstance().pollCount.toLong()))!!,
            positive = MessageAction(R.string.zallerex_recharge) { openRecharge() },
            negative = MessageAction(R.string.zallerex_cancel)
        )
    } else {
        openRecharge()
    }
}

/**
 * Returns true when there is no fence penalty. Otherwise it opens the illegal-parking page without
 * a title and returns false, even when no activity is there to open it.
 */
fun showFencePenaltyPage(lifecycleProvider: LifecycleHost): Boolean {
    if (!hasNoFencePenalty()) {
        val info = ApiManager.getInstance().riding.getFencePenaltyStore().current().toNullable()
        val activityOrNull = lifecycleProvider.activityOrNull
        if (activityOrNull != null) {
            val orderId = info?.lastPenaltyOrderId ?: ""
            activityOrNull.startActivity(
                WebViewConfig.builderForUrl(H5UrlBuilder.buildIllegalParkingUrl(orderId))
                    .withNoTitle()
                    .build())
        }
        return false
    }
    return true
}

/**
 * Passes when loginState is 1 or lower; above that, it opens linkUrl in a web view if an activity
 * exists and returns false.
 */
fun openLinkUnlessSingleAccount(provider: ModalHost, linkUrl: String): Boolean {
    val account = UserAccountManager.getInstance()
    if (account.loginState > 1) {
        val activityOrNull = provider.lifecycleProvider.activityOrNull
        if (activityOrNull != null) {
            activityOrNull.startActivity(WebViewConfig.builderForUrl(linkUrl).build())
        }
        return false
    }
    return true
}

/**
 * Because showDialog is false, a failed top-up check skips the sheet and opens the pay activity
 * directly.
 */
fun ensureMembershipValid(activity: ModalHost): Boolean {
    if (hasValidTopupState()) {
        return true
    }
    showRechargeDialog(activity, false)
    return false
}

/**
 * A missing current penalty record counts as no penalty.
 */
fun hasNoFencePenalty(): Boolean {
    val info = ApiManager.getInstance().riding.getFencePenaltyStore().current().toNullable() ?: return true
    return !info.shouldShowPenaltyBanner()
}

/**
 * A positive pollCount always passes, exactly 0 passes only when a state exists that does not ask
 * for the top-up page, and a negative value never passes. Example: pollCount 0 with a null state
 * returns false.
 */
fun hasValidTopupState(): Boolean {
    val state = I18nStateSync.getInstance().state
    val account = UserAccountManager.getInstance()
    val balance = account.pollCount
    return balance > 0 || balance == 0 && state != null && !state.shouldPopTopupPage()
}

/**
 * A null state turns the check off; the password screen opens only when the state enables password
 * creation and the passport has no password.
 */
fun ensurePasswordCreated(activity: ModalHost): Boolean {
    val state = I18nStateSync.getInstance().state
    if (state != null && state.pwdCreateEnable() && !ServiceLocator.getInstance().passport.hasPassword()) {
        ServiceLocator.getInstance().passport.startCreatePassword(activity.lifecycleProvider.activityOrNull)
        return false
    }
    return true
}

/**
 * Follows the same null-state rule as ensurePasswordCreated, but binding starts with
 * lifecycleProvider.activity rather than activityOrNull.
 */
fun ensureEmailBound(activity: ModalHost): Boolean {
    val state = I18nStateSync.getInstance().state
    if (state != null && state.emailCreateEnable() && ServiceLocator.getInstance().passport.email.length == 0) {
        ServiceLocator.getInstance().passport.startBindEmail(activity.lifecycleProvider.activity)
        return false
    }
    return true
}

/**
 * Uses the same top-up test as ensureMembershipValid, but a failure opens membership selection
 * instead of the pay activity.
 */
fun ensureMembershipSelected(activity: ModalHost): Boolean {
    if (hasValidTopupState()) {
        return true
    }
    activity.startActivity(I18nMembershipSelectActivity.createIntent(activity.lifecycleProvider.activity))
    return false
}

fun ensureUserInfoCollected(activity: ModalHost): Boolean {
    val state = I18nStateSync.getInstance().state
    if (state != null && state.shouldAskForUserInfoCollection()) {
        val urls = H5UrlBuilder.buildAppendUserInfoUrl(false)
        // The page opens with no title and no back or finish icon.
        activity.startActivity(WebViewConfig.builderForTitledUrl(urls, null).withNoTitle().withoutBackOrFinishIc().build())
        return false
    }
    return true
}

/**
 * Applies only when idVerificationSwitch is 2: userIdVerificationState 0 opens the
 * name-verification page, 2 opens the result page, and any other value passes. Any other switch
 * value or a null state skips the check.
 */
fun ensureIdVerified(activity: ModalHost): Boolean {
    val state = I18nStateSync.getInstance().state
    if (state != null && state.idVerificationSwitch == 2) {
        if (state.userIdVerificationState == 0) {
            val urls = H5UrlBuilder.buildGoAuthNameUrl()
            activity.startActivity(WebViewConfig.builderForTitledUrl(urls, null).withNoTitle().withoutBackOrFinishIc().build())
            return false
        }
        if (state.userIdVerificationState == 2) {
            val urls = H5UrlBuilder.buildResultAuthNameUrl()
            activity.startActivity(WebViewConfig.builderForTitledUrl(urls, null).withNoTitle().withoutBackOrFinishIc().build())
            return false
        }
    }
    return true
}

/**
 * Each step runs only after all earlier ones pass. This chain uses ensureLoggedIn, not
 * ensureLoggedInAndVerified, so passport verification is not checked here, and the fence penalty
 * page is reached only after membership, top-up and user info are settled.
 */
fun ensureAllChecksPassed(activity: ModalHost): Boolean {
    if (!ensureLoggedIn(activity.lifecycleProvider)) {
        return false
    }
    if (!ensurePasswordCreated(activity)) {
        return false
    }
    if (!ensureEmailBound(activity)) {
        return false
    }
    if (!ensureMembershipOrShowSelect(activity)) {
        return false
    }
    if (!ensureMembershipValid(activity)) {
        return false
    }
    if (!ensureUserInfoCollected(activity)) {
        return false
    }
    if (!showFencePenaltyPage(activity.lifecycleProvider)) {
        return false
    }
    return ensureIdVerified(activity)
}

/**
 * Deposit comes first, then the free-ride limit, then balance, which shows the dialog by default,
 * then the fence penalty. The penalty page is checked only when balance passes.
 */
private fun ensureMonthlyPassFreeRide(activity: ModalHost, code: Int?): Boolean {
    if (!ensureDepositPaid(activity)) {
        return false
    }
    val info = ApiManager.getInstance().wallet.memberInfoSubject.getValue().toNullable()
    // The free-ride limit applies only when the wallet has neither an mvp cardDetail nor an
    // mvpUserConfig.
    if ((info?.mvp?.cardDetail ?: info?.mvp?.mvpUserConfig) == null) {
        val account = UserAccountManager.getInstance()
        // The stored count defaults to 1, so a user with no saved value passes; only a stored 0
        // with depositStatus 1 shows the limit dialog.
        if (account.depositStatus == 1 &&
            AppPreferences.getInstance().getInt("com.zallerex.pref.monthly_pass_rest_free_ride_count", 1) == 0
        ) {
            CustomerServiceHelper.showFreeUserLimitDialog(activity.lifecycleProvider)
            return false
        }
    }
    return if (ensureBalanceOrRecharge(activity)) {
        showFencePenaltyPage(activity.lifecycleProvider)
    } else {
        false
    }
}

fun ensureMembershipPrerequisites(activity: ModalHost, code: Int? = null): Boolean {
    // Logged-in users outside the China region go through the international checks
    if (ServiceLocator.getInstance().passport.isLoggedIn() && !ApiManager.getInstance().isChinaUser()) {
        return ensureAllChecksPassed(activity)
    }
    // Logged-out users of any region also take this chain, where the login step inside
    // ensureDepositPaid starts login.
    return ensureMonthlyPassFreeRide(activity, code)
}
}
