/*
 * Runs a third-party authorization for a sign-in page and relays its progress and outcome to the
 * page's PresenterView. getRequestParams first tears down any earlier run, registers this
 * presenter with AuthListenerHolder, builds an AuthPresenter for the given type and starts it. The
 * run's callbacks then arrive through the AuthListener methods, and activity results must be
 * forwarded through onActivityResult while it is active. Success and failure both end with init,
 * which releases the AuthPresenter and clears the holder's listener.
 */
package com.zallerex.mobikeapp.passport.presenter

import android.content.Intent
import com.zallerex.mobikeapp.passport.presenter.IPresenter.PresenterEvents
import com.zallerex.mobikeapp.passport.presenter.IPresenter.PresenterView
import com.zallerex.mobikeapp.passport.presenter.auth.AuthFactory
import com.zallerex.mobikeapp.passport.presenter.auth.AuthListener
import com.zallerex.mobikeapp.passport.presenter.auth.AuthListenerHolder
import com.zallerex.mobikeapp.passport.presenter.auth.AuthPresenter

/**
 * The third-party sign-in of the sign-in pages: getRequestParams starts the WeChat or QQ
 * authorization, the page shows progress while it runs, and the account it brings back reaches
 * the page through onAuthResult; a failure through dismissDialog. It returns the parameters of the
 * last authorization that succeeded.
 */
class LoginPresenter(private val view: PresenterView) : PresenterEvents, AuthListener {

    /**
     * Set only in getRequestParams and cleared by init; it stays null when the factory built
     * nothing.
     */
    private var auth: AuthPresenter? = null
    /**
     * Replaced only in onSuccess. getRequestParams returns it right after starting, so a call
     * hands back the previous success's map, or an empty map the first time, not the result of the
     * run it just started.
     */
    private var params: Map<String, String> = emptyMap()

    /** Drops a running authorization; the page calls it when it goes away. */
    override fun init() {
        auth?.release()
        auth = null
        AuthListenerHolder.INSTANCE.setListener(null)
    }

    override fun getRequestParams(authType: Int): Map<String, String> {
        // Releases any earlier AuthPresenter before a new one replaces it.
        init()
        // Registered before start, so callbacks raised while starting already reach this
        // presenter.
        AuthListenerHolder.INSTANCE.setListener(this)
        val started = AuthFactory().createAuth(view.context, authType)
        auth = started
        // No AuthPresenter exists for this authType, so the page's dialog is closed and nothing is
        // started.
        if (started == null) {
            view.dismissDialog()
            return params
        }
        started.attach(view.context)
        started.start()
        return params
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        auth?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Any status value shows the loading state.
     */
    override fun onStatusChanged(status: Int) {
        view.setLoading(true)
    }

    /** A progress of -1 is a cancelled authorization. */
    override fun onProgress(total: Int, current: Int) {
        // Any negative current hides loading; 0 or more shows it.
        view.setLoading(current >= 0)
    }

    override fun onFailure(presenterId: Int, errorCode: Int, throwable: Throwable?) {
        view.dismissDialog()
        // The page is told first, then the run is released, so the same AuthPresenter is never
        // reused.
        init()
    }

    override fun onSuccess(presenterId: Int, transNo: Int, message: Map<String, String>?) {
        view.setLoading(false)
        // A null message is stored as an empty map, so the page always receives a non-null map.
        params = message ?: emptyMap()
        view.onAuthResult(params)
        init()
    }
}
