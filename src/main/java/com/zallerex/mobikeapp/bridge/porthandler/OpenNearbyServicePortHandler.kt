/*
 * Forwards "open.nearby.service" to the web side with no payload, ignoring the incoming data after
 * storing the callback.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.web.CallbackInvoker

class OpenNearbyServicePortHandler(private val webCallback: CallbackInvoker) : PortHandler {
    override var callback: BridgeResultCallback? = null

    override fun handle(data: String?, callback: BridgeResultCallback?) {
        this.callback = callback
        webCallback.invoke("open.nearby.service", this.callback, null)
    }
}
