/*
 * Decodes a JSON navigation request, forwards it as "navi.set" and then reports success. On any
 * exception it sends "navi.set" with a null payload and reports a decode error instead.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import com.google.gson.Gson
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.bridge.input.NaviSetHandlerInput
import com.zallerex.mobikeapp.bridge.input.PortalOutput
import com.zallerex.mobikeapp.web.CallbackInvoker

class NaviSetPortHandler(private val webCallback: CallbackInvoker) : PortHandler {
    override var callback: BridgeResultCallback? = null

    override fun handle(data: String?, callback: BridgeResultCallback?) {
        try {
            val gson = Gson()
            val inputData = gson.fromJson(data, NaviSetHandlerInput::class.java)
            // The callback is stored only after parsing succeeds, so a decode failure leaves the
            // previous callback in place.
            this.callback = callback
            webCallback.invoke("navi.set", callback, inputData)
            callback?.onResult(PortalOutput.Result2.successCode(), "success", null)
        } catch (e: Exception) {
            // On any failure, including one thrown by the first invoke, "navi.set" is sent again
            // with a null payload.
            webCallback.invoke("navi.set", callback, null)
            callback?.onResult(PortalOutput.Result2.decodeErrorCode(), "decode error", null)
        }
    }
}
