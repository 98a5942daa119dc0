/*
 * Collects an email address on a one-field screen, sends it to the server as an extended-info
 * change, and then moves the user on. The Next button is enabled only while the field has text. A
 * tap logs the click, checks the email format locally and posts the request; any failure is shown
 * as a toast through ErrorConsumer. On success, onEmailBound saves the email, posts an
 * InfoCollected event and chooses the next screen from the i18n state or the register progress,
 * and every path through it finishes this activity.
 */
package com.zallerex.mobikeapp.passport.activity

import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import com.zallerex.common.proto.FrontEnd
import com.zallerex.common.util.buildMap
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.api.api
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.data.I18nStateResponse
import com.zallerex.mobikeapp.event.sendButtonClick
import com.zallerex.mobikeapp.event.sendPageEvent
import com.zallerex.mobikeapp.model.utils.NetworkUtils
import com.zallerex.mobikeapp.net.network.okhttp.ioRequest
import com.zallerex.mobikeapp.passport.R
import com.zallerex.mobikeapp.passport.databinding.InputNextBinding
import com.zallerex.mobikeapp.passport.util.PassportUtils
import com.zallerex.mobikeapp.util.I18nStateSync
import com.zallerex.mobikeapp.util.UserPreferences
import com.zallerex.rxjava.observeMain
import zallerex.android.common.services.ServiceLocator
import org.snailya.kotlinparsergenerator.d

class FirstBindEmailActivity : ZallerexActivity(false) {
    /**
     * Set in onCreate before any listener is attached, so the listeners and callbacks can use it
     * without null checks.
     */
    lateinit var ui: InputNextBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui = DataBindingUtil.setContentView(this, R.layout.activity_first_bind_email)
        ui.btNext.setOnClickListener {
            sendButtonClick("EMAIL_NEXT_BUTTON", FrontEnd.PageName.EMAIL_PAGE_INTL)
            this.submitEmail()
        }
        ui.etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // A null Editable leaves the button in its current state.
                    ui.btNext.isEnabled = s.isNotEmpty()
                }
            }

        })
        // The elvis operator is used only for its side effect: login info is loaded only when none
        // is cached yet, and onEmailBound's isNew check reads it later.
        api.userSession.loginInfo ?: api.userSession.loadLoginInfo()
        initToolbarAsActionBar(ui.toolbar)
    }

    private fun submitEmail() {
        val email = ui.etInput.text.toString()
        // An invalid address only shows a toast, and no request is sent.
        if (!NetworkUtils.isValidEmail(email)) {
            showToast(R.string.zallerex_email_formation_error)
            return
        }

        val instance = api
        val retrofit = api.http
        // The email goes as changeInfo, together with the session's user id; toCompletable reduces
        // the result to either completion or an error.
        val responseC = retrofit.ioRequest(
                "/api/user/usermgr/changeExtendInfo.do",
                buildMap(
                        "infoType", 1,
                        "userid", api.userSession.userId,
                        "changeInfo", email,
                        "verifyType", 0,
                        "verifyInfo", ""
                ), d.d()).observeMain().toCompletable()
        // The request is passed through cacheCompletable and blockByProgressDialog, so repeated taps do not send
        // parallel bind calls.
        instance.cacheCompletable(responseC).blockByProgressDialog().subscribe(this::onEmailBound, ErrorConsumer)

    }

    private fun onEmailBound() {
        val userPreferences = UserPreferences.getInstance()
        val appCompatActivity = this
        // The saved email is read again from the input field, not carried over from submitEmail.
        userPreferences.setProfileEmail(appCompatActivity, ui.etInput.text.toString())
        org.greenrobot.eventbus.EventBus.getDefault().post(com.zallerex.mobikeapp.model.event.InfoCollected(com.zallerex.mobikeapp.model.event.InfoCollected.InfoCollectedType.EMAIL))
        val i18nInfo: I18nStateResponse.I18nState? = I18nStateSync.getInstance().state
        // The membership check runs first and returns early, which skips the time sync and the
        // progress routing; a null state fails both checks.
        if (i18nInfo?.shouldPopupMembershipAcquireOnOB() == true) {
            val intent = ServiceLocator.appServices().membershipRouter().intentFor(appCompatActivity)
            this.startActivity(intent)
            finish()
            return
        }

        if (i18nInfo?.shouldReportOBFinish() == true) {
            val loginInfo = api.userSession.loginInfo
            // Server time is synced only for a new login, and only when the state asks for the OB
            // finish report.
            if (loginInfo != null && loginInfo.isNew) {
                api.serverTimeApi.syncTime()
            }
        }
        // Progress 2 opens customer service and 3 to 5 open ID verification, so progress 4 leads
        // to IDCardVerifyActivity and then finish; any other value just closes the screen.
        when (UserPreferences.getInstance().getRegisterProgress(appCompatActivity)) {
            2 -> {
                PassportUtils.openCustomerService(this)
            }

            3, 4, 5 -> this.startActivity(Intent(this, IDCardVerifyActivity::class.java))
        }
        finish()
    }

    override fun onStart() {
        super.onStart()
        // The page event is sent on every onStart, so returning to this screen logs it again.
        sendPageEvent(FrontEnd.PageName.EMAIL_PAGE_INTL)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow closes the screen without submitting anything.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
