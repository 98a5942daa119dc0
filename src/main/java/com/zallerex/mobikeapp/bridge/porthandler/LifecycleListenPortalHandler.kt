package com.zallerex.mobikeapp.bridge.porthandler

import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.bridge.input.PortalOutput
import com.zallerex.mobikeapp.web.CallbackInvoker

//生命周期
class LifecycleListenPortalHandler(private val webCallback: CallbackInvoker) : PortHandler {

    override var callback: BridgeResultCallback? = null

    /**
     * Only the invoke call can throw here, yet a failure is still reported as a decode error.
     */
    override fun handle(inputDef: String?, callback: BridgeResultCallback?) {
        try {
            this.callback = callback
            webCallback.invoke("listen.lifecycle", callback, false)

        } catch (e: Exception) {
            callback?.onResult(PortalOutput.Result2.decodeErrorCode(), "decode error", null)
        }
    }
}
