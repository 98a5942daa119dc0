/*
 * Verifies the account's phone number by SMS before a password is created. Tapping the send button
 * requests a code for the number held by the account service. On success it starts a 60-second
 * countdown that disables the button and relabels it each second. Once six or more digits are
 * entered in the code view, the code is checked with the server. On success the timer is stopped
 * and CreatePwdFromProfileActivity is opened with the code. The finish override cancels the timer
 * before closing.
 */
package com.zallerex.mobikeapp.passport.activity

import android.content.Intent
import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.os.Bundle
import android.os.CountDownTimer
import android.text.InputType
import android.text.TextUtils
import android.view.MenuItem
import com.zallerex.common.util.MapBuilder
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.api.api
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.net.common.ApiStatusCodeException
import com.zallerex.mobikeapp.net.network.okhttp.ioRequest
import com.zallerex.mobikeapp.passport.R
import com.zallerex.mobikeapp.passport.databinding.SendSmsBinding
import com.zallerex.mobikeapp.ui.PasswordView
import com.zallerex.mobikeapp.ui.ErrorHandler.showErrorToast
import com.zallerex.rxjava.observeMain
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import zallerex.android.common.services.ServiceLocator
import org.snailya.kotlinparsergenerator.d

class VerifyPhoneActivity : ZallerexActivity(true) {

    lateinit var ui: SendSmsBinding
    /**
     * Non-null from a successful send until cancelTimer runs; onFinish does not clear it.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Set by the timer's ticks and cleared in onFinish; read only to decide whether to show the
     * waiting toast.
     */
    private var countingDown: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui = DataBindingUtil.setContentView<ViewDataBinding>(this, R.layout.activity_verify_phone) as SendSmsBinding
        val toolbar = ui.toolbar
        initToolbarAsActionBar(toolbar)
        setTitle(R.string.zallerex_activity_title_verify_phone)

        ui.btSendSms.setOnClickListener {
            if (countingDown) {
                showToast(R.string.zallerex_waiting_verify_code)
            }
            // The same account-service number shown in tvPhoneNumber is the one the code is
            // requested for.
            sendVerifyCode(ServiceLocator.instance().accountService().phoneNumber())
        }
        // Accepts digits only and shows them masked.
        ui.inputVerifyCode1.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)
        ui.inputVerifyCode1.listener = (object : PasswordView.OnLengthChangedListener {
            override fun onLengthChanged(length: Int) {
                // Every length change at or past six starts a new check, so lengths 6 and 7 each
                // send a request.
                if (length >= 6) {
                    checkVerifyCode(ui.inputVerifyCode1.getText())
                }
            }
        })
        ui.tvPhoneNumber.text = ServiceLocator.instance().accountService().phoneNumber()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The null check means a second call, as when checkVerifyCode is followed by finish, does
     * nothing.
     */
    private fun cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
            countDownTimer = null
        }
    }

    /**
     * Cancels the timer so that onTick and onFinish stop updating the button once the activity
     * closes.
     */
    override fun finish() {
        cancelTimer()
        super.finish()
    }

    private fun sendVerifyCode(phone: String) {
        api
            .cacheCompletable(
                api.http.ioRequest(
                    "/api/user/usermgr/getverifycode.do",
                    MapBuilder.buildMap(
                        "bizType", 1,
                        "userid", api.userSession.userId,
                        "isredpacket", 0,
                        "isvoice", 0,
                        "mobileNo", phone
                    ),
                    d.d()
                ).observeMain().toCompletable()
            )
            .blockByProgressDialog()
            .subscribe(Action {
                // Runs 60,000 ms in total with 1,000 ms ticks; a tick with 59,500 ms left shows 59
                // because of integer division.
                countDownTimer = object : CountDownTimer(60 * 1000, 1000) {

                    override fun onTick(millisUntilFinished: Long) {
                        ui.btSendSms.text = String.format(
                            resources.getString(R.string.zallerex_get_verify_code_countdown_text),
                            millisUntilFinished / 1000
                        )
                        ui.btSendSms.setEnabled(false)
                        countingDown = true
                    }

                    override fun onFinish() {
                        ui.btSendSms.setText(R.string.zallerex_get_verify_code_again)
                        ui.btSendSms.setEnabled(true)
                        countingDown = false
                    }
                }.start()
                showToast(R.string.zallerex_sent_verify_code_success)
            }, Consumer<Throwable> {
                // The button is re-enabled on every failure. Only an ApiStatusCodeException gets a
                // message, either the server's message when it is non-empty or showErrorToast
                // otherwise; other errors show nothing.
                ui.btSendSms.isEnabled = true
                if (it is ApiStatusCodeException) {
                    val apiEx = it
                    val errorCode = apiEx.code
                    val apiMessage = apiEx.apiMessage
                    if (!TextUtils.isEmpty(apiMessage)) {
                        showToast(apiMessage)
                    } else {
                        showErrorToast(it)
                    }
                }
            })
    }

    /**
     * Failure handler for checkVerifyCode; shows each error through showErrorToast.
     */
    private object ErrorReporter : Consumer<Throwable> {
        private fun reportError(e: Throwable) {
            showErrorToast(e)
        }

        override fun accept(e: Throwable) {
            reportError(e)
        }
    }

    private fun checkVerifyCode(verifyCode: String) {
        api
            .cacheCompletable(
                api.http.ioRequest(
                    "/api/user/usermgr/checkVerifyCode.do",
                    MapBuilder.buildMap(
                        "bizType", 1,
                        "userid", api.userSession.userId,
                        "capt", verifyCode
                    ),
                    d.d()
                ).observeMain().toCompletable()
            )
            .blockByProgressDialog()
            .subscribe(Action {
                // Stops the countdown before leaving; the finish call below runs cancelTimer
                // again, which then finds the field null and does nothing.
                this@VerifyPhoneActivity.cancelTimer()
                val createIntent = Intent(this@VerifyPhoneActivity, CreatePwdFromProfileActivity::class.java)
                // Passes the accepted code to the next activity as the "verifyCode" extra.
                createIntent.putExtra("verifyCode", verifyCode)
                startActivity(createIntent)
                finish()
            }, ErrorReporter)
    }
}
