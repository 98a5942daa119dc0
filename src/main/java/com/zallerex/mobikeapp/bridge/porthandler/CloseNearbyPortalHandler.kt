/*
 * Forwards a close-nearby-service request to the web callback invoker with no payload, ignoring
 * the input and passing the callback on to the invoker.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.web.CallbackInvoker

//关闭附近服务
class CloseNearbyPortalHandler(private val webCallback: CallbackInvoker) : PortHandler {
    override var callback: BridgeResultCallback? = null

    override fun handle(inputDef: String?, callback: BridgeResultCallback?) {
        this.callback = callback
        webCallback.invoke("close.nearby.service", this.callback, null)
    }
}
