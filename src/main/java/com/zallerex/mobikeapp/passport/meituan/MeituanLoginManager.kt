/*
 * Wraps the Meituan passport UserCenter. Construction sets up the plugin manager, registers an
 * OAuth plugin and a network plugin, and subscribes to the user center's login events. startLogin
 * or resumeLogin stores a single MtLoginListener. Then either a login event or the already
 * signed-in user leads to loginWithToken, which exchanges the Meituan user id and token for the
 * app's LoginInfo. The listener serves one attempt only: it is cleared after success, error or
 * cancel.
 */
package com.zallerex.mobikeapp.passport.meituan

import android.content.Context
import com.meituan.passport.UserCenter
import com.meituan.passport.plugins.PluginManager
import com.meituan.passport.pojo.User
import com.zallerex.app.repo.base.BaseRepository
import com.zallerex.android.app.AppContext
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.mobikeapp.api.ApiManager
import com.zallerex.mobikeapp.data.LoginInfo
import com.zallerex.mobikeapp.net.common.ApiCodeException
import com.zallerex.mobikeapp.passport.mtpass.QqIdProvider
import com.zallerex.mobikeapp.passport.mtpass.RiskParamNetFactory
import zallerex.android.common.services.ServiceLocator

class MeituanLoginManager(context: Context) : BaseRepository() {
    val userCenter: UserCenter = UserCenter.getInstance(context)
    /**
     * Holds the caller of the current attempt only; a later startLogin or resumeLogin replaces it.
     */
    private var listener: MtLoginListener? = null


    init {
        PluginManager.getInstance().init(context)
        PluginManager.getInstance().registerOAuthPlugin(QqIdProvider())
        PluginManager.getInstance().registerNetworkPlugin(RiskParamNetFactory(context))
        // A login event starts the token exchange. A cancel event notifies the listener once and
        // then clears it. Every other event type is ignored.
        userCenter.loginEventObservable().subscribe { t ->
            when ((t as UserCenter.LoginEvent).type) {
                UserCenter.LoginEventType.login -> loginWithToken(t.user)
                UserCenter.LoginEventType.cancel -> {
                    listener?.onCancel()
                    listener = null
                }
                else -> Unit
            }
        }
    }

    fun startLogin(context: Context, mtLoginListener: MtLoginListener) {
        listener = mtLoginListener
        userCenter.startLogin(context)
    }

    fun resumeLogin(mtLoginListener: MtLoginListener?) {
        listener = mtLoginListener
        // Uses the user the user center already holds; MeituanLoginHandler calls this only after
        // isLogin reports true.
        loginWithToken(userCenter.user)
    }

    private fun loginWithToken(user: User) {
        // With no listener, no request is sent, so a login event that arrives after an attempt has
        // finished does nothing.
        if (listener != null) {
            requestLoginInfo(user.id.toString(), user.token).subscribe({ loginInfo ->
                listener?.onLoginSuccess(loginInfo)
                listener = null
            }, { t ->
                if (t is ApiCodeException) {
                    // These codes also reset the local and the Meituan login state
                    if (t.code == 555 || t.code == 250) {
                        ServiceLocator.Companion.get().userService().logout()
                        UserCenter.getInstance(AppContext.get()).logout()
                        listener?.onError(t.code, (t.message ?: ""))
                    } else {
                        listener?.onError(t.code, (t.message ?: ""))
                    }
                } else {
                    // Any failure that is not an ApiCodeException is reported as onCancel, not
                    // onError.
                    listener?.onCancel()
                }
                listener = null
            })
        }
    }

    /**
     * Sends the current city code, or "010" when none is set, with the last known latitude and
     * longitude. Each coordinate falls back to 0.0, so with no location fix the request carries
     * 0.0 and 0.0.
     */
    private fun requestLoginInfo(userId: String, token: String) = ApiManager.getInstance().userSession.fetchAdapterLogin(userId, token, ApiManager.getInstance().currentCityCode ?: "010", LocationServices.locationProvider.locationStream.getValue()?.latitude
            ?: 0.0,
            LocationServices.locationProvider.locationStream.getValue()?.longitude
                    ?: 0.0)

    /**
     * Each attempt invokes at most one of these callbacks, because the manager drops its listener
     * right after calling one.
     */
    interface MtLoginListener {
        fun onLoginSuccess(loginInfo: LoginInfo)
        fun onCancel()

        fun onError(code: Int, message: String)
    }

}
