/*
 * Decodes the request JSON into a GetBikeIdMode and forwards it as "open.qr.scanner" with the
 * caller's callback. A decode failure, or any exception thrown by invoke, is reported with the
 * scan-specific decode error code.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import com.google.gson.Gson
import com.zallerex.mobikeapp.bridge.GetBikeIdMode
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.bridge.input.PortalOutput
import com.zallerex.mobikeapp.web.CallbackInvoker

class OpenQrScannerPortHandler(private val webCallback: CallbackInvoker) : PortHandler {
    override var callback: BridgeResultCallback? = null

    override fun handle(data: String?, callback: BridgeResultCallback?) {
        this.callback = callback
        try{
            val mode = Gson().fromJson(data, GetBikeIdMode::class.java)
            webCallback.invoke("open.qr.scanner", callback, mode)
        }catch (e: Exception){
            callback?.onResult(PortalOutput.Result2.scanDecodeErrorCode(), "decode error", null)
        }
    }
}
