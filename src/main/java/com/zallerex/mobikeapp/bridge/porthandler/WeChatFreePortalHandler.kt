/*
 * Starts the WeChat no-auth auto-renew flow requested by the web page and reports whether it
 * opened. The input JSON holds a signPath string that is itself JSON. Its entrustNoauthUrl is
 * passed to WxNoAuthLoadingActivity, whose PayResultCallback maps each outcome to a result code
 * and an openResult value.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import android.content.Context
import com.zallerex.common.util.JsonUtils
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.bridge.input.PortalOutput
import com.zallerex.mobikeapp.bridge.input.WeChatFreeOutput
import com.zallerex.mobikeapp.car.pay.wxnoauth.WxNoAuthLoadingActivity
import org.json.JSONObject

class WeChatFreePortalHandler(private val context: Context) : PortHandler {
    override var callback: BridgeResultCallback? = null

    override fun handle(inputDef: String?, callback: BridgeResultCallback?) {
        // A null input returns before the callback is stored, so the caller gets no reply.
        if (inputDef == null) {
            return
        }
        this.callback = callback
        try {
            // A null input or a missing signPath makes JSONObject throw, and the catch below
            // reports it to the callback as a failure.
            val input = JsonUtils.fromJson(inputDef, WechatFreeInput::class.java)
            val jsonObject = JSONObject(input?.signPath)
            val url = jsonObject.getString("entrustNoauthUrl")
            val output = WeChatFreeOutput()
            WxNoAuthLoadingActivity.startAutoRenew(context, true, url ?: "", object : WxNoAuthLoadingActivity.PayResultCallback {
                override fun onFailed() {
                    // onFailed and onClosed both report the cancel code with openResult 2; only
                    // onOpened reports success, with 0.
                    output.setOpenResult(2)
                    callback?.onResult(PortalOutput.Result2.cancelCode(), "success", JsonUtils.toJson(output))
                }

                override fun onClosed() {
                    output.setOpenResult(2)
                    callback?.onResult(PortalOutput.Result2.cancelCode(), "cancel", JsonUtils.toJson(output))
                }

                override fun onOpened() {
                    output.setOpenResult(0)
                    callback?.onResult(PortalOutput.Result2.successCode(), "success", JsonUtils.toJson(output))
                }
            })

        } catch (e: Exception) {
            // Any parse error, including a missing entrustNoauthUrl key, ends here with the cancel
            // code and openResult 2.
            val output = WeChatFreeOutput()
            output.setOpenResult(2)
            callback?.onResult(PortalOutput.Result2.cancelCode(), "fail", JsonUtils.toJson(output))
        }

    }
}
