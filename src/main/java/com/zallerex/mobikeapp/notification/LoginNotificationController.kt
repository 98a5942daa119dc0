/*
 * Listens for login-state changes from the ApiHub user session and hands each change to the main
 * thread as a LoginStateRunnable. It also declares badge hooks and two HTTP callbacks for badge
 * requests.
 */
package com.zallerex.mobikeapp.notification

import android.os.Handler
import android.os.Looper
import com.zallerex.common.model.asynchttp.StringHttpHandler
import com.zallerex.mobikeapp.api.ApiHub
import io.reactivex.rxkotlin.subscribeBy
import mt.protect.MTProtect
import okhttp3.Headers

class LoginNotificationController(api: ApiHub) {
    @MTProtect(withInner = true)
    companion object {}

    init {
        // skip(1) drops the first emitted value, so only later values are posted; the Handler on
        // the main Looper makes run() execute on the UI thread.
        api.userSession.isLoggedInObservable.skip(1)
                .subscribeBy(onNext = { loggedIn ->
                    Handler(Looper.getMainLooper()).post(LoginStateRunnable(loggedIn))
                })
    }

    fun reload() {

    }

    fun update(count: Int, isPullDown: Boolean) {

    }

    /**
     * Returns false for every count.
     */
    fun hasBadge(count: Int): Boolean {
        return false
    }

    private fun clearBadge() {

    }

    private fun applyBadge(count: Int, visibility: Boolean, needDeletFlag: Boolean) {

    }

    private fun updateBadgeState(count: Int, isVisible: Boolean) {

    }

    /**
     * Starts at 0 and can be changed only from within this class.
     */
    var badgeCount: Int = 0
        private set

    class LoginStateRunnable(val loginState: Boolean) : Runnable {
        override fun run() {

        }
    }

    class BadgeHeadersCallback : StringHttpHandler() {
        override fun onSuccess(statusCode: Int, headers: Headers?, responseBody: String) {

        }


        override fun onFailure(statusCode: Int, headers: Headers?, responseBody: String, error: Throwable) {

        }
    }


    /**
     * Being inner, each instance keeps a reference to its controller, unlike BadgeHeadersCallback.
     */
    inner class BadgeRefreshCallback : StringHttpHandler() {
        override fun onSuccess(statusCode: Int, headers: Headers?, responseBody: String) {

        }

        override fun onFailure(statusCode: Int, headers: Headers?, responseBody: String, error: Throwable) {

        }
    }
}
