/*
 * Forwards "navi.reset" to the web side with no payload, ignoring the incoming data after storing
 * the callback.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.web.CallbackInvoker

class NaviResetPortHandler(private val webCallback: CallbackInvoker) : PortHandler {
    override var callback: BridgeResultCallback? = null

    override fun handle(data: String?, callback: BridgeResultCallback?) {
        this.callback = callback
        webCallback.invoke("navi.reset", this@NaviResetPortHandler.callback, null)
    }
}
