/*
 * Connects the Meituan passport login to the app's passport step flow. attachActivity resumes an
 * existing Meituan session or starts a new login through MeituanLoginManager. The outcome goes to
 * the PassportResultListener stored by setResultListener. That listener has to be set before a
 * login finishes: every callback reads it through a safe call and drops the result when it is
 * null. A successful login goes through handleLoginInfo, which sends the user to country selection
 * or consent collection, or restores the session.
 */
package com.zallerex.mobikeapp.passport.meituan

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.zallerex.mobikeapp.api.ApiManager
import com.zallerex.mobikeapp.data.LoginInfo
import com.zallerex.mobikeapp.passport.LoginType
import com.zallerex.mobikeapp.passport.PassportResultListener
import com.zallerex.mobikeapp.passport.PassportStepListener
import com.zallerex.mobikeapp.passport.activity.ConsentCollectionActivity
import com.zallerex.mobikeapp.passport.activity.CountrySelectActivity

internal class MeituanLoginHandler(context: Context) : PassportStepListener {

    private val loginManager = MeituanLoginManager(context)
    private var loginListener: PassportResultListener? = null

    /**
     * Resumes when the user center holds a signed-in user, otherwise starts a fresh
     * login; both paths share the same callbacks.
     */
    override fun attachActivity(context: Activity) {
        if (loginManager.userCenter.isLogin) {
            loginManager.resumeLogin(object : MeituanLoginManager.MtLoginListener {
                override fun onLoginSuccess(loginInfo: LoginInfo) {
                    handleLoginInfo(context, loginInfo)
                }

                override fun onCancel() {
                    // A cancelled Meituan login is reported as onSuccess, not onFailure, so the
                    // step ends without an error.
                    loginListener?.onSuccess()
                }

                override fun onError(code: Int, message: String) {
                    loginListener?.onFailure(code, message)

                }
            })
        } else {
            loginManager.startLogin(context, object : MeituanLoginManager.MtLoginListener {
                override fun onLoginSuccess(loginInfo: LoginInfo) {
                    handleLoginInfo(context, loginInfo)
                }

                override fun onCancel() {
                    loginListener?.onSuccess()
                }

                override fun onError(code: Int, message: String) {
                    loginListener?.onFailure(code, message);
                }
            })

        }
    }

    /**
     * The checks run in order, so a missing country takes priority over missing consent. Both of
     * those branches open another screen and report only onSuccess. Only when neither flag is set
     * is the session restored and the login reported as a Meituan login that carries the
     * LoginInfo.
     */
    private fun handleLoginInfo(activity: Activity, loginInfo: LoginInfo) {
        when {
            loginInfo.countrySelect -> {                 //如果用户没有国家
                activity.startActivity(Intent(activity, CountrySelectActivity::class.java))
                loginListener?.onSuccess()
            }
            loginInfo.needCollectConsent -> {     //如果用户没有同意协议
                activity.startActivity(ConsentCollectionActivity.createIntent(true))
                loginListener?.onSuccess()
            }
            else -> {
                // The session is restored before the listener hears of the login.
                ApiManager.getInstance().userSession.restoreSession(true)
                loginListener?.onLoginSucceeded(LoginType.MEITUAN, loginInfo)
            }
        }
    }

    override fun setResultListener(loginListener: PassportResultListener) {
        this.loginListener = loginListener
    }
}
