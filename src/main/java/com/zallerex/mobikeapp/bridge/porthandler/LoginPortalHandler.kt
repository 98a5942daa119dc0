/*
 * Reports the login state to the web page. When the user is logged in it sends true; otherwise it
 * starts the login flow and sends false right away, without waiting for the login to finish.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import android.app.Activity
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.web.CallbackInvoker
import zallerex.android.common.services.ServiceLocator
import java.lang.ref.WeakReference

//登录
class LoginPortalHandler(activity: Activity, private val webCallback: CallbackInvoker) : PortHandler {
    override var callback: BridgeResultCallback? = null
    private val activityRef: WeakReference<Activity> = WeakReference(activity)


    override fun handle(inputDef: String?, callback: BridgeResultCallback?) {
        this.callback = callback

        if (!ServiceLocator.getContainer().loginService.isLoggedIn()) {
            // The activity may already have been collected, in which case null is passed to login.
            ServiceLocator.getContainer().loginService.login(activityRef.get(), 1)
            webCallback.invoke("login", callback, false)
        } else {
            webCallback.invoke("login", callback, true)
        }
    }
}
