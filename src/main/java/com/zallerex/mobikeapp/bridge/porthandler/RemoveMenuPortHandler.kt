package com.zallerex.mobikeapp.bridge.porthandler

import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.bridge.input.PortalOutput
import com.zallerex.mobikeapp.web.CallbackInvoker

class RemoveMenuPortHandler(private val webCallback: CallbackInvoker) : PortHandler {
    override var callback: BridgeResultCallback? = null

    override fun handle(data: String?, callback: BridgeResultCallback?) {
        // Success is reported before the removal is dispatched, so the caller never learns what
        // invoke does.
        callback?.onResult(PortalOutput.Result2.successCode(), "success", null)
        this.callback = callback
        // The data string is ignored, and no payload goes with the call.
        webCallback.invoke("menu.remove", callback, null)
    }
}
