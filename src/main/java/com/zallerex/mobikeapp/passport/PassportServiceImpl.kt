/*
 * Implements PassportService by reading login state and token from UserCenter, and session and
 * login info from the ApiHubHolder user session. Email, password state, country and registration
 * progress come from the rider API's register info. Screen-starting methods build intents for the
 * passport activities, adding FLAG_ACTIVITY_NEW_TASK when the context is not an Activity. The
 * registration flow follows getPassportStatus: country selection comes first, then progress values
 * 3 to 5 ask for ID verification, and startRegisterStep opens the matching screen.
 */
package com.zallerex.mobikeapp.passport

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.webkit.CookieManager
import com.meituan.android.common.statistics.Statistics
import com.meituan.passport.UserCenter
import com.zallerex.android.app.androidApp
import com.zallerex.mobikeapp.api.ApiHubHolder
import com.zallerex.mobikeapp.data.LoginInfo
import com.zallerex.mobikeapp.passport.activity.BikeFaceIdActivity
import com.zallerex.mobikeapp.passport.activity.CountrySelectActivity
import com.zallerex.mobikeapp.passport.activity.CreateEmailFromProfileActivity
import com.zallerex.mobikeapp.passport.activity.CreatePwdFromProfileActivity
import com.zallerex.mobikeapp.passport.activity.IDCardVerifyActivity
import com.zallerex.mobikeapp.passport.activity.LoginProxyActivity
import com.zallerex.mobikeapp.passport.activity.ResetEmailActivity
import com.zallerex.mobikeapp.passport.activity.ResetPwdActivity
import com.zallerex.mobikeapp.util.AccountManager
import io.reactivex.Observable
import zallerex.android.common.services.passport.IPassportStatus
import zallerex.android.common.services.passport.PassportService

class PassportServiceImpl : PassportService {
    override fun getSession(): String {
        return Statistics.getSession()
    }

    override fun isLoggedIn(): Boolean {
        return UserCenter.getInstance(androidApp).isLogin
    }

    /**
     * Web cookies are cleared before UserCenter logs out, so WebView-stored cookies are gone as
     * well.
     */
    override fun logout() {
        clearCookies()
        UserCenter.getInstance(androidApp).logout()
    }

    override fun hasSession(): Boolean {
        return ApiHubHolder.getInstance().userSession.hasSession()
    }

    /**
     * A logged-in UserCenter supplies the token; otherwise the stored login info's authToken is
     * used, and "" when there is none.
     */
    override fun getToken(): String {
        if (UserCenter.getInstance(androidApp).isLogin) {
            return UserCenter.getInstance(androidApp).token
        }
        // Reading the loginInfo property once keeps the cached-or-fresh lookup to a single call
        // per method.
        val loginInfo = loginInfo
        return loginInfo?.authToken ?: ""

    }

    override fun getMobileNo(): String {
        val loginInfo = loginInfo
        // Like the other getters here, gives "" when there is no login info or the field is null.
        return loginInfo?.mobileNo ?: ""

    }

    override fun getUserId(): String {
        val loginInfo = loginInfo
        return loginInfo?.userId ?: ""

    }

    override fun getMtUserId(): String {
        val loginInfo = loginInfo
        return  loginInfo?.mtUserId ?: ""

    }

    override fun getEmail(): String {
        return ApiHubHolder.getInstance().riderApi.getRegisterInfo().email
    }

    override fun hasPassword(): Boolean {
        // Only passwordstate 1 counts; 0 or any other value means no password.
        return ApiHubHolder.getInstance().riderApi.getRegisterInfo().passwordstate == 1
    }

    override fun startLogin(context: Context?) {
        if (context != null) {
            val intent = Intent(context, LoginProxyActivity::class.java)
            // Starting an activity from a non-Activity context such as the Application requires a
            // new task; assigning flags also replaces any set before.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }

    /**
     * A null activity starts nothing, so no result comes back for requestCode.
     */
    override fun startLoginForResult(activity: Activity?, requestCode: Int) {
        if (activity != null) {
            val intent = Intent(activity, LoginProxyActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun getLoginObservable(): Observable<Boolean> {
        return ApiHubHolder.getInstance().userSession.isLoggedInObservable
    }

    override fun needSelectCountry(): Boolean {
        return ApiHubHolder.getInstance().riderApi.getRegisterInfo().needSelectCountry
    }

    /**
     * Returns whether the screen was started, false only for a null context.
     */
    override fun startCountrySelect(context: Context?): Boolean {
        if (context != null) {
            val intent = Intent(context, CountrySelectActivity::class.java)
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
            return true
        }
        return false
    }

    /**
     * True for any nonzero progress: progress 1 makes this true while getPassportStatus reports
     * AllOver, and startRegisterStep then opens nothing.
     */
    override fun needRegisterStep(): Boolean {
        val status = ApiHubHolder.getInstance().riderApi.getRegisterInfo().registerProgress
        return needSelectCountry() || status != 0
    }

    override fun startRegisterStep(context: Context?) {
        if (context != null) {
            val status = getPassportStatus()
            if (status == IPassportStatus.needSelectCountry) {
                val intent = Intent(context, CountrySelectActivity::class.java)
                if (context !is Activity) {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context.startActivity(intent)
            } else if (status === IPassportStatus.needIdCard) {
                val manager = AccountManager.getInstance()
                // userState -1 leads to face verification; any other state, or missing login info,
                // leads to ID card verification, as in getIdCardIntent.
                val cardIntent: Intent =
                    if (ApiHubHolder.getInstance().userSession.loginInfo?.userState == -1) BikeFaceIdActivity.buildIntent(
                        context
                    ) else Intent(context, IDCardVerifyActivity::class.java)
                if (context !is Activity) {
                    cardIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context.startActivity(cardIntent)
            }
        }

    }

    /**
     * Country selection wins over progress. Examples: needSelectCountry true gives
     * needSelectCountry; otherwise progress 4 gives needIdCard, and 0 or 2 give AllOver.
     */
    override fun getPassportStatus(): IPassportStatus {
        if (needSelectCountry()) {
            return IPassportStatus.needSelectCountry
        }
        val status = ApiHubHolder.getInstance().riderApi.getRegisterInfo().registerProgress
        if (status != 0) {
            when (status) {
                3, 4, 5 -> return IPassportStatus.needIdCard
                else -> return IPassportStatus.AllOver
            }
        }
        return IPassportStatus.AllOver
    }

    /**
     * An existing password leads to the reset screen, otherwise to the create screen; unlike
     * startLogin, no new-task flag is added.
     */
    override fun startPasswordReset(context: Context?) {
        if (hasPassword()) {
            if (context != null) {
                context.startActivity(Intent(context, ResetPwdActivity::class.java))
            }
        } else if (context != null) {
            context.startActivity(Intent(context, CreatePwdFromProfileActivity::class.java))
        }
    }

    /**
     * A null or empty email leads to the create-email screen, any other email to the reset screen.
     */
    override fun startEmailReset(context: Context?) {
        if (!TextUtils.isEmpty(getEmail())) {
            if (context != null) {
                context.startActivity(Intent(context, ResetEmailActivity::class.java))
            }
        } else if (context != null) {
            context.startActivity(Intent(context, CreateEmailFromProfileActivity::class.java))
        }
    }

    override fun getIdCardIntent(context: Context): Intent {
        val manager = AccountManager.getInstance()
        return if (ApiHubHolder.getInstance().userSession.loginInfo?.userState == -1) BikeFaceIdActivity.buildIntent(
            context
        ) else Intent(context, IDCardVerifyActivity::class.java)
    }

    override fun clearCookies() {

        val cookieManager = CookieManager.getInstance()
        // From API 21 the async removals are used with no completion callback; older versions use
        // the older synchronous calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null)
            cookieManager.removeSessionCookies(null)
        } else {
            cookieManager.removeSessionCookie()
            cookieManager.removeAllCookie()
        }
    }
    /**
     * Prefers the cached login info and falls back to the session's loginInfo; it is looked up
     * anew on each read.
     */
    private val loginInfo: LoginInfo?
        get() {
            val loginInfo = ApiHubHolder.getInstance().userSession.getCachedLoginInfo()
            return loginInfo ?: ApiHubHolder.getInstance().userSession.loginInfo
        }
}
