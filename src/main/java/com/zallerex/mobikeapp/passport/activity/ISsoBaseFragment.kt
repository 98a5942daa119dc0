/*
 * Base for login fragments that turn third-party sign-in data and server login responses into
 * calls on the hosting PassportFormView. A LoginPresenter is created lazily through disposables.
 * It receives the activity results forwarded by dispatchActivityResult and calls back into this
 * view's methods. onAuthResult packs the sign-in map into SsoLoginWithPhoneData for the subclass.
 * showToast parses a login response, saves it on success and reports the result to the host, and
 * progress is shown and hidden through the host.
 */
package com.zallerex.mobikeapp.passport.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import com.zallerex.common.util.JsonUtils
import com.zallerex.infrastructure.basic.showToast as showToastMsg
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.app.ZallerexLazyFragment
import com.zallerex.mobikeapp.data.LoginDataInfo
import com.zallerex.mobikeapp.passport.R
import com.zallerex.mobikeapp.passport.presenter.IPresenter.PresenterEvents
import com.zallerex.mobikeapp.passport.presenter.IPresenter.PresenterView
import com.zallerex.mobikeapp.passport.presenter.LoginPresenter

abstract class ISsoBaseFragment: ZallerexLazyFragment(), PresenterView {


    private var presenter: PresenterEvents? = null

    protected var host: PassportFormView? = null

    /**
     * Returns presenter as it stands, so the result is null until disposables has been read once.
     */
    protected val reportPageDisappear: PresenterEvents?
        get() = presenter

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // If the context is not a PassportFormView, host stays null and every host call below does
        // nothing.
        if (context is PassportFormView) {
            host = context
        }
    }
    /**
     * Any field is null when the sign-in map lacks its key.
     */
    data class SsoLoginWithPhoneData(
            val unionid:String?,
            val source:String?,
            val userName:String?,
            val avatarUrl:String?,
            val ssoDesc:String? )

    abstract fun onSsoDataReady(data: SsoLoginWithPhoneData)

    override fun onAuthResult(data: Map<String, String>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDetached) {
            //已经 detach, 不再处理
            return
        }
        val unionid = data["unionid"]
        val source = data["source"]
        val screenname = data["screen_name"]
        val originAvatarUrl = data["profile_image_url"]

        /**
         * Builds ssoDesc from string resources. Source "QQ" gives desc1+desc4+desc2, "WX_APP"
         * gives desc1+desc3+desc2, any other non-empty source gives desc1+desc2, and an empty or
         * missing source gives an empty string.
         */
        val builder = StringBuilder()
        if (!TextUtils.isEmpty(source)) {
            builder.append(getString(R.string.zallerex_sso_login_desc1))
            if (source == "WX_APP") {
                builder.append(getString(R.string.zallerex_sso_login_desc3))
            } else if (source == "QQ") {
                builder.append(getString(R.string.zallerex_sso_login_desc4))
            }
            builder.append(getString(R.string.zallerex_sso_login_desc2))
        }

        onSsoDataReady( SsoLoginWithPhoneData(
                unionid,
                source,
                screenname,
                originAvatarUrl,
                builder.toString()))
    }


    /**
     * 登录结果处理
     * @param response String 服务器返回的数据
     */
    override fun showToast(response: String) {
        val dataInfo = JsonUtils.fromJson(response, LoginDataInfo::class.java)
        if (dataInfo != null) {
            //成功
            if (dataInfo.data != null && dataInfo.result ==0 ) {
                // The response is saved before loginInfo is read, so the info reflects this
                // login.
                val loginManager = InstanceHolderB.getInstance().loginManager
                loginManager.saveLogin(response, loginManager.cacheLoginInfo(response), false)
                val info = loginManager.loginInfo
                if (info != null) {
                    host?.onLoginSuccess(info)
                }
            } else if (!TextUtils.isEmpty(dataInfo.message)) {
                //错误
                showToastMsg(dataInfo.message)
            }
        } else
            showToastMsg(R.string.zallerex_login_fail)
        // Runs after every branch, so progress is hidden whether the login succeeded or failed.
        setLoading(false)
    }

    override fun setLoading(show: Boolean) {
        host?.showProgress(show)
    }

    /**
     * Called back when the sign-in SDK fails. It shows a generic error and hides progress.
     */
    override fun dismissDialog() {
        //回调错误
        showToastMsg(R.string.zallerex_sso_sdk_error)
        setLoading(false)
    }

    /**
     * Creates the LoginPresenter on first access and caches it in presenter, so later reads and
     * reportPageDisappear return the same instance.
     */
    protected val disposables: PresenterEvents
        get() {

            if (presenter == null) {
                presenter = LoginPresenter(this)
            }

            return presenter!!
        }

    /**
     * Meant to be called from the host activity's result handling. Reading disposables here
     * creates the presenter if it does not exist yet, so the result is not lost.
     */
    fun dispatchActivityResult(requestCode: Int,
                               resultCode: Int,
                               data: Intent?) {
        disposables.onActivityResult(requestCode, resultCode, data)
    }
}
