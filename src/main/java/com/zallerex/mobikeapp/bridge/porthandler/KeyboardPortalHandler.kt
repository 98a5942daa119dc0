/*
 * Decodes a keyboard request from JSON and forwards it to the web callback invoker under
 * "navi.keyboard". Any exception, whether from decoding or from the invoke call, is reported to
 * the callback as a decode error.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import com.google.gson.Gson
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.bridge.input.KeyBoardHandlerInput
import com.zallerex.mobikeapp.bridge.input.PortalOutput
import com.zallerex.mobikeapp.web.CallbackInvoker

//系统自带键盘逻辑桥
class KeyboardPortalHandler(private val webCallback: CallbackInvoker) : PortHandler {

    override var callback: BridgeResultCallback? = null

    override fun handle(inputDef: String?, callback: BridgeResultCallback?) {
        this.callback = callback
        try {

            val keyBoardHandlerInput = Gson().fromJson(inputDef, KeyBoardHandlerInput::class.java)
            webCallback.invoke("navi.keyboard", this.callback, keyBoardHandlerInput)

        } catch (e: Exception) {
            callback?.onResult(PortalOutput.Result2.decodeErrorCode(), "decode error", null)
        }
    }
}
