/*
 * Adapts LoginActivity to the passport step interface: attachActivity opens the login screen,
 * forwards its success as a ZALLEREX login and reports its finish as onSuccess. setResultListener
 * must be called before these callbacks fire, since a callback that arrives with no listener set
 * does nothing.
 */
package com.zallerex.mobikeapp.passport.zallerex

import android.app.Activity
import com.zallerex.mobikeapp.data.LoginInfo
import com.zallerex.mobikeapp.passport.LoginType
import com.zallerex.mobikeapp.passport.PassportResultListener
import com.zallerex.mobikeapp.passport.PassportStepListener
import com.zallerex.mobikeapp.passport.activity.LoginActivity

class ZallerexLogin : PassportStepListener {
    private var listener: PassportResultListener? = null

    override fun attachActivity(activity: Activity) {
        LoginActivity.start(activity, object : LoginActivity.LoginListener {
            override fun onLoginSucceeded(userData: LoginInfo) {
                listener?.onLoginSucceeded(LoginType.ZALLEREX, userData)
            }

            override fun onLoginFinished() {
                listener?.onSuccess()
            }
        })
    }

    override fun setResultListener(listener: PassportResultListener) {
        this.listener = listener
    }
}
