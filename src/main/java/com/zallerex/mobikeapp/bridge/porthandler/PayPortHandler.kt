/*
 * Decodes a JSON payment request and forwards it to the web side as "pay" with the caller's
 * callback.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import com.google.gson.Gson
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.bridge.input.PayInput
import com.zallerex.mobikeapp.bridge.input.PortalOutput
import com.zallerex.mobikeapp.web.CallbackInvoker

class PayPortHandler(private val webCallback: CallbackInvoker) : PortHandler {

    override var callback: BridgeResultCallback? = null


    override fun handle(data: String?, callback: BridgeResultCallback?) {

        this.callback = callback
        var inputData: PayInput? = null
        try {
            val gson = Gson()
            inputData = gson.fromJson(data, PayInput::class.java)
        } catch (e: Exception) {
            callback?.onResult(PortalOutput.Result2.decodeErrorCode(), "decode error", null)


        }
        // A decode failure was already reported above, so the web side is skipped. Null or empty
        // data decodes to null without throwing, so it is skipped with no report.
        if (inputData != null) {
            webCallback.invoke("pay", callback, inputData)
        }

    }
}
