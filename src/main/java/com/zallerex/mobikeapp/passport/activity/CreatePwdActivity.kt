/*
 * Runs a password-entry step whose Next button is enabled only once at least eight characters are
 * typed. Tapping Next logs a click, validates the password and posts its encoded form to
 * changeExtendInfo.do with infoType 2. On success, routeAfterPasswordSet marks the password as set
 * and picks the next screen from the stored profile email, the I18nStateSync state and the stored
 * register progress. Every path through it finishes this activity. The session's login info is
 * loaded in onCreate when absent, so that its isNew flag can be read during routing.
 */
package com.zallerex.mobikeapp.passport.activity

import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import com.zallerex.common.proto.FrontEnd
import com.zallerex.common.util.MapBuilder
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.api.api
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.data.I18nStateResponse
import com.zallerex.mobikeapp.event.sendButtonClick
import com.zallerex.mobikeapp.event.sendPageEvent
import com.zallerex.mobikeapp.model.event.InfoCollected
import com.zallerex.mobikeapp.model.utils.NetworkUtils
import com.zallerex.mobikeapp.net.network.okhttp.ioRequest
import com.zallerex.mobikeapp.passport.R
import com.zallerex.mobikeapp.passport.databinding.InputNextBinding
import com.zallerex.mobikeapp.passport.util.PassportUtils
import com.zallerex.mobikeapp.ui.ErrorHandler
import com.zallerex.mobikeapp.util.I18nStateSync
import com.zallerex.mobikeapp.util.UserPreferences
import com.zallerex.rxjava.observeMain
import zallerex.android.common.services.ServiceLocator
import org.greenrobot.eventbus.EventBus
import org.snailya.kotlinparsergenerator.d

class CreatePwdActivity : ZallerexActivity(false) {

    lateinit var ui: InputNextBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui = DataBindingUtil.setContentView(this, R.layout.activity_create_pwd)

        // The click is logged before validation, so rejected attempts are counted too.
        ui.btNext.setOnClickListener {
            sendButtonClick("PASSWORD_NEXT_BUTTON", FrontEnd.PageName.CREATE_PASSWORD_PAGE_INTL)
            savePassword()
        }

        ui.etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The button tracks length only: 7 characters leave Next disabled, while 8 enable it.
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    ui.btNext.isEnabled = (s.isNotEmpty() && s.length >= 8)
                }
            }
        })

        title = ""

        // Loaded here because routeAfterPasswordSet later reads loginInfo?.isNew.
        if (api.userSession.loginInfo == null) {
            api.userSession.loadLoginInfo()
        }

        initToolbarAsActionBar(ui.toolbar)
    }

    /**
     * Sent on every start, so coming back to this screen logs the page again.
     */
    override fun onStart() {
        super.onStart()
        sendPageEvent(FrontEnd.PageName.CREATE_PASSWORD_PAGE_INTL)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun savePassword() {
        val password = ui.etInput.text.toString()
        // This runs on every tap, separately from the length gate on the button, so
        // isValidPassword makes the final decision.
        if (!NetworkUtils.isValidPassword(password)) {
            showToast(R.string.zallerex_password_formation_error)
            return
        }

        // The password is encoded before sending, and verifyType 0 is paired with an empty
        // verifyInfo.
        api.cacheCompletable(api.http.ioRequest("/api/user/usermgr/changeExtendInfo.do",
                MapBuilder.of("infoType", 2, "userid", api.userSession.userId,
                        "changeInfo", NetworkUtils.encodePassword(password), "verifyType", 0, "verifyInfo", ""),
                d.d())
                .observeMain().toCompletable())
                .blockByProgressDialog()
                .subscribe({
                    // The i18n state is read when the request succeeds and may be null, which
                    // disables the email and membership branches.
                    routeAfterPasswordSet(I18nStateSync.getInstance().state)
                }, ErrorHandler::showErrorToast)
    }

    private fun routeAfterPasswordSet(i18nState: I18nStateResponse.I18nState?) {
        // Recorded before any branch, so every route treats the password as set.
        UserPreferences.getInstance().setPasswordState(this, 1)
        val userPreference = UserPreferences.getInstance()
        val emailState = userPreference.getProfileEmail(this)

        // With no stored email and email creation enabled, the user goes to
        // FirstBindEmailActivity, and the PWD event below is not posted on that path.
        if (TextUtils.isEmpty(emailState)) {
            if (i18nState != null && i18nState.emailCreateEnable()) {
                startActivity(Intent(this, FirstBindEmailActivity::class.java))
                this.finish()
                return
            }
        }

        EventBus.getDefault().post(InfoCollected(InfoCollected.InfoCollectedType.PWD))
        // The membership route returns early, skipping the onboarding report and the
        // register-progress routing.
        if (i18nState != null && i18nState.shouldPopupMembershipAcquireOnOB()) {

            val intent: Intent = ServiceLocator.get().routeProvider.routeForFirstBikeTutorialFlow(this)
            this.startActivity(intent)
            this.finish()

            return
        }

        // Reported only when both values are true; a null state or a null loginInfo makes the test
        // false.
        if (I18nStateSync.getInstance().state?.shouldReportOBFinish() == true &&
                api.userSession.loginInfo?.isNew == true) {
            api.serverTimeApi.reportObFinish()
        }

        // Example routing: progress 2 opens customer service, progress 3, 4 or 5 opens
        // IDCardVerifyActivity, and 0 or any other value only finishes.
        val requestStepState = UserPreferences.getInstance().getRegisterProgress(this)
        if (requestStepState != 0) {
            when (requestStepState) {
                2 -> {
                    PassportUtils.openCustomerService(this@CreatePwdActivity)
                }
                3, 4, 5 -> {
                    this@CreatePwdActivity.startActivity(Intent(this, IDCardVerifyActivity::class.java))
                }
            }
        }
        // Reached after every remaining branch, so this activity closes even when another screen
        // was started.
        this.finish()
    }
}
