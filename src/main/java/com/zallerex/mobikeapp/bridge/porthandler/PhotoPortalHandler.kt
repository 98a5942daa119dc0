/*
 * Checks login first. It then sends a DisplayConfig decoded from the parameter to the page-side
 * photo action when the mode is 1, 2 or 3. Otherwise it reports the unlogin code or the generic
 * error code to the callback.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import com.zallerex.common.util.JsonUtils
import com.zallerex.mobikeapp.bridge.DisplayConfig
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.bridge.input.PortalOutput
import com.zallerex.mobikeapp.web.CallbackInvoker
import zallerex.android.common.services.ServiceLocator

class PhotoPortalHandler(private val webCallback: CallbackInvoker) : PortHandler {
    override var callback: BridgeResultCallback? = null
    override fun handle(param: String?, callback: BridgeResultCallback?) {
        this.callback = callback
        if (!ServiceLocator.Companion.getAppServices().getLoginInfo().isLogin) {
            callback?.onResult(PortalOutput.Result2.unloginCode(), "unlogin", null)
        } else {
            val config = JsonUtils.fromJson(param, DisplayConfig::class.java)
            // A null config from a failed decode has a null mode, so it takes the error branch.
            if (config?.mode == 1 || config?.mode == 2 || config?.mode == 3) {
                webCallback.invoke("photo", callback, config)
            } else {
                callback?.onResult(PortalOutput.Result2.errorCode(), "error", null)
            }
        }
    }


}
