/*
 * Lets a signed-in user change their password by entering the old one and a new one. Typing in the
 * old-password field is debounced through one Handler: each edit cancels the pending checkTask
 * and, if the field is non-empty, reposts it 800 ms later, so the server check runs only after
 * typing pauses. The save menu item checks both fields locally and then sends one change request.
 * When that request succeeds, it updates stored preferences, posts an event and closes the screen.
 * The forgot-password link leaves for VerifyPhoneActivity instead.
 */
package com.zallerex.mobikeapp.passport.activity

import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import com.zallerex.android.appResources
import com.zallerex.common.util.HttpStatusCodeException
import com.zallerex.common.util.MapBuilder
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.api.api
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.model.event.InfoCollected
import com.zallerex.mobikeapp.model.utils.NetworkUtils
import com.zallerex.mobikeapp.net.common.ApiStatusCodeException
import com.zallerex.mobikeapp.net.common.GloballyInterceptedException
import com.zallerex.mobikeapp.net.network.okhttp.ioRequest
import com.zallerex.mobikeapp.passport.R
import com.zallerex.mobikeapp.passport.databinding.ChangePasswordBinding
import com.zallerex.mobikeapp.ui.ErrorHandler.showErrorToast
import com.zallerex.mobikeapp.util.UserPreferences
import com.zallerex.rxjava.observeMain
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus
import org.snailya.kotlinparsergenerator.d
import java.io.IOException

class ResetPwdActivity : ZallerexActivity(true) {

    /**
     * Assigned in onCreate; checkTask and the request callbacks read it, so they depend on
     * onCreate having run first.
     */
    lateinit var ui: ChangePasswordBinding
    private val handler = Handler()

    /**
     * Returns the same Handler instance that holds the pending checkTask.
     */
    override fun createMainHandler(): Handler {
        return handler
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui = DataBindingUtil.setContentView<ChangePasswordBinding>(this, R.layout.activity_reset_pwd)
        ui.etPwdOld.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Debounce example: typing "a" and then "ab" 300 ms later removes the first post, so
            // only one check runs, 800 ms after the last edit, with "ab". Emptying the field
            // removes the pending check and posts none.
            override fun afterTextChanged(editable: Editable) {
                if (checkTask != null) {
                    handler.removeCallbacks(checkTask)
                }
                if (editable.isNotEmpty()) {
                    handler.postDelayed(checkTask, 800)
                }
            }
        })
        // Because this activity finishes here, pressing back from the verification screen does not
        // return to it.
        ui.tvForgetPwd.setOnClickListener { _ ->
            startActivity(Intent(this, VerifyPhoneActivity::class.java))
            finish()
        }
        val toolbar = ui.toolbar
        initToolbarAsActionBar(toolbar)
        setTitle(R.string.zallerex_activity_title_password)
    }

    /**
     * Created with the activity, before onCreate runs, but it reads the field text only when it
     * runs, so it checks whatever the field holds at that moment.
     */
    private val checkTask = Runnable { checkOldPassword(ui.etPwdOld.text.toString()) }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            // This branch does not return, so once the save request has started, the result of
            // super is returned.
            R.id.action_save ->

                //进行保存密码操作
                saveNewPassword()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Checks the old password before the new one and stops at the first invalid value, so each
     * attempt sets at most one field error; both errors are cleared only when both values pass.
     */
    private fun saveNewPassword() {
        val newPwd = ui.etPwdNew.text.toString()
        val oldPwd = ui.etPwdOld.text.toString()

        if (!NetworkUtils.isValidPassword(oldPwd)) {
            ui.tilPwdOld.error = getString(R.string.zallerex_password_formation_error)
            return
        }
        if (!NetworkUtils.isValidPassword(newPwd)) {
            ui.tilPwdNew.error = getString(R.string.zallerex_password_formation_error)
            return
        }
        ui.tilPwdNew.error = ""
        ui.tilPwdOld.error = ""
        // Both passwords go through NetworkUtils.encodePassword before sending, and the progress
        // dialog blocks the screen until the request completes.
        api
            .cacheCompletable(
                api.http.ioRequest(
                    "/api/user/usermgr/changeExtendInfo.do",
                    MapBuilder.buildMap(
                        "infoType", 2,
                        "userid", api.userSession.userId,
                        "changeInfo", NetworkUtils.encodePassword(newPwd),
                        "verifyType", 1,
                        "verifyInfo", NetworkUtils.encodePassword(oldPwd)
                    ),
                    d.d()
                ).observeMain().toCompletable()
            )
            .blockByProgressDialog()
            .subscribe(Action {
                // On success it confirms, records password state 1 in UserPreferences, posts an
                // InfoCollected PWD event on the default EventBus and then closes.
                showToast(com.zallerex.mobikeapp.model.R.string.user_completed_save_success)
                UserPreferences.getInstance().setPasswordState(this@ResetPwdActivity, 1)
                EventBus.getDefault().post(InfoCollected(InfoCollected.InfoCollectedType.PWD))
                this@ResetPwdActivity.finish()
            }, ErrorReporter)
    }

    /**
     * Failure handler for the save request; every error is shown through showErrorToast.
     */
    private object ErrorReporter : Consumer<Throwable> {
        private fun reportError(e: Throwable) {
            showErrorToast(e)
        }

        override fun accept(e: Throwable) {
            reportError(e)
        }
    }

    /**
     * Checks the old password with the server while the user types. The field error is cleared
     * first, success leaves it cleared, and only the failure handler sets it again.
     */
    private fun checkOldPassword(pwd: String) {
        ui.tilPwdOld.error = ""
        api
            .cacheCompletable(
                api.http.ioRequest(
                    "/api/user/usermgr/checkPassword.do",
                    MapBuilder.buildMap(
                        "userid", api.userSession.userId,
                        "oldPassword", NetworkUtils.encodePassword(pwd)
                    ),
                    d.d()
                ).observeMain().toCompletable()
            )
            .subscribe(Action {

            }, object : Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    var errorMessage: String? = null
                    // A GloballyInterceptedException or an unlisted error type leaves errorMessage
                    // null, which clears the field error. HTTP status errors and server-side API
                    // errors show the service-unavailable text, other API errors show their own
                    // message, and IO errors show the timeout text.
                    if (e !is GloballyInterceptedException) {
                        if (e is HttpStatusCodeException) {
                            errorMessage = appResources.getString(R.string.zallerex_service_unavailable)!!
                        } else if (e is ApiStatusCodeException) {
                            val apiEx = e
                            if (apiEx.isServerError()) {
                                errorMessage = appResources.getString(R.string.zallerex_service_unavailable)!!
                            } else {
                                errorMessage = apiEx.apiMessage
                                // An empty API message becomes null, so the field shows no error
                                // rather than an empty one.
                                if (errorMessage == null || errorMessage.length <= 0) {
                                    errorMessage = null
                                }
                            }
                        } else if (e is IOException) {
                            errorMessage = appResources.getString(R.string.zallerex_network_connect_timeout)!!
                        }
                    }
                    ui.tilPwdOld.error = errorMessage
                }
            })
    }
}
