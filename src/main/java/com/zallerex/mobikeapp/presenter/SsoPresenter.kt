/*
 * Drives a third-party authorization used for binding an account and reports to a PresenterView
 * typed by the auth type. getRequestParams registers this presenter with AuthListenerHolder,
 * releases any earlier AuthPresenter, then builds one for the type and starts it with loading
 * shown. Results come back through the AuthListener callbacks, and onActivityResult must be
 * forwarded while a run is active. Success and failure both hide loading, report to the view and
 * call release, which drops the AuthPresenter and clears the holder's listener.
 */
package com.zallerex.mobikeapp.presenter

import android.content.Intent
import com.zallerex.mobikeapp.passport.presenter.IPresenter.PresenterEvents
import com.zallerex.mobikeapp.passport.presenter.auth.AuthFactory
import com.zallerex.mobikeapp.passport.presenter.auth.AuthListener
import com.zallerex.mobikeapp.passport.presenter.auth.AuthListenerHolder
import com.zallerex.mobikeapp.passport.presenter.auth.AuthPresenter
import com.zallerex.mobikeapp.pay.presenter.IPresenter.PresenterView

/**
 * Signs in with a third-party account (WeChat or QQ) to bind it: getRequestParams starts the
 * authorization of that type, and the parameters it brings back reach the view through onParams.
 * A failed authorization reaches the view through onFailure with the auth type. getRequestParams
 * returns the parameters of the last authorization that succeeded.
 */
class SsoPresenter(private val view: PresenterView<Int>) : PresenterEvents, AuthListener {

    private var auth: AuthPresenter? = null
    /**
     * The type of the latest request, or -1 before any. onFailure reports it so the view knows
     * which binding failed.
     */
    private var authType: Int = -1
    /**
     * Replaced only on success. getRequestParams returns before its run finishes, so it hands back
     * the previous success's map, or an empty map the first time.
     */
    private var params: Map<String, String> = emptyMap()

    /**
     * Unlike release, this leaves any current AuthPresenter running.
     */
    override fun init() {
        AuthListenerHolder.INSTANCE.setListener(this)
    }

    override fun getRequestParams(authType: Int): Map<String, String> {
        init()
        // The earlier AuthPresenter is released, but the listener stays set because init has just
        // registered this presenter again.
        auth?.release()
        this.authType = authType
        auth = AuthFactory().createAuth(view.context, authType)
        val started = auth
        // No AuthPresenter exists for this type, so the view hears a failure and no loading is
        // shown; the listener stays registered.
        if (started == null) {
            view.onFailure(authType)
            return params
        }
        view.showLoading()
        started.attach(view.context)
        started.start()
        return params
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        auth?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onFailure(presenterId: Int, errorCode: Int, throwable: Throwable?) {
        view.hideLoading()
        view.onFailure(authType)
        release()
    }

    /**
     * Any status change hides loading, and any progress call shows it again.
     */
    override fun onStatusChanged(status: Int) {
        view.hideLoading()
    }

    override fun onProgress(total: Int, current: Int) {
        view.showLoading()
    }

    override fun onSuccess(presenterId: Int, transNo: Int, message: Map<String, String>?) {
        view.hideLoading()
        // A null message becomes an empty map, so onParams always gets a non-null map.
        params = message ?: emptyMap()
        view.onParams(params)
        release()
    }

    private fun release() {
        auth?.release()
        auth = null
        AuthListenerHolder.INSTANCE.setListener(null)
    }
}
