/*
 * Decodes a navigation-listen request and forwards its override value to the web callback invoker
 * under "listen.navi". A failure in either decoding or forwarding is reported as a decode error.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import com.google.gson.Gson
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.bridge.input.ListenNaviHandlerInput
import com.zallerex.mobikeapp.bridge.input.PortalOutput
import com.zallerex.mobikeapp.web.CallbackInvoker

class NaviListenPortalHandler(private val webCallback: CallbackInvoker) : PortHandler {
    override var callback: BridgeResultCallback? = null



    override fun handle(inputDef: String?, callback: BridgeResultCallback?) {
        try {
            val listenNaviHandlerInput = Gson().fromJson<ListenNaviHandlerInput>(inputDef, ListenNaviHandlerInput::class.java)
            // The callback is only stored after decoding succeeds, so a failed request leaves the
            // previous callback in place.
            this.callback = callback
            webCallback.invoke("listen.navi", callback, listenNaviHandlerInput.override)
        } catch (e: Exception) {
            callback?.onResult(PortalOutput.Result2.decodeErrorCode(), "decode error", null)

        }
    }
}
