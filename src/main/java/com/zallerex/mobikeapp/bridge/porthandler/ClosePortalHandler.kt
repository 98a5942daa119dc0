/*
 * Forwards a "close" request with the value true to the web callback invoker; when no invoker was
 * given, nothing happens and the callback is never called.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import android.app.Activity
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.web.CallbackInvoker

//close
class ClosePortalHandler(activity: Activity, private val webCallback: CallbackInvoker?) : PortHandler {
    override var callback: BridgeResultCallback? = null

    override fun handle(inputDef: String?, callback: BridgeResultCallback?) {
        this.callback = callback
        webCallback?.invoke("close", callback, true)
    }
}
