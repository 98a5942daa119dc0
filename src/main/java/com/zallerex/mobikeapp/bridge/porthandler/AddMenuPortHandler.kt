/*
 * Parses a JSON add-menu request and rejects it when it has neither an icon nor a title. Otherwise
 * it forwards the decoded input to the web side as "menu.add" with the caller's callback, which is
 * also kept on the handler.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import android.text.TextUtils
import com.google.gson.Gson
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.bridge.input.AddMenuHandlerInput
import com.zallerex.mobikeapp.bridge.input.PortalOutput
import com.zallerex.mobikeapp.web.CallbackInvoker

class AddMenuPortHandler(private val webCallback: CallbackInvoker) : PortHandler {
    override var callback: BridgeResultCallback? = null

    override fun handle(data: String?, callback: BridgeResultCallback?) {
        this.callback = callback
        var inputData: AddMenuHandlerInput? = null
        try {
            val gson = Gson()
            inputData = gson.fromJson(data, AddMenuHandlerInput::class.java)
        } catch (e: Exception) {
            callback?.onResult(PortalOutput.Result2.decodeErrorCode(), "decode error", null)
        }
        // Either an icon or a title is required
        if (inputData == null || TextUtils.isEmpty((inputData.icon ?: "") + (inputData.title ?: ""))) {
            callback?.onResult(PortalOutput.Result2.emptyDataCode(), "Empty data", null)
            return
        }
        webCallback.invoke("menu.add", callback, inputData)
    }
}
