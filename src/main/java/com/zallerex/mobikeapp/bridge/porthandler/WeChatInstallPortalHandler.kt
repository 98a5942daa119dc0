/*
 * Checks whether WeChat is installed on the device and reports the answer synchronously as JSON,
 * with wechatInstallStatus set to 1 or 0. The check uses a WeChat API instance created with the
 * app id from SafeUtil. The result code is always success, so callers must read the status field
 * rather than the code.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import com.zallerex.common.util.JsonUtils
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.bridge.input.PortalOutput
import com.zallerex.mobikeapp.bridge.input.WeChatInstallOutput
import com.zallerex.mobikeapp.util.SafeUtil
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WeChatInstallPortalHandler(private val zallerexActivity: ZallerexActivity) : PortHandler {
    override var callback: BridgeResultCallback? = null

    override fun handle(inputDef: String?, callback: BridgeResultCallback?) {
        this.callback = callback
        val weChatInstallOutput = WeChatInstallOutput()
        val wxapi = WXAPIFactory.createWXAPI(zallerexActivity, SafeUtil.getWXID(), false)
        if (wxapi.isWXAppInstalled) {
            weChatInstallOutput.wechatInstallStatus = 1 // 已安装微信
        } else {
            weChatInstallOutput.wechatInstallStatus = 0 // 未安装微信
        }
        callback?.onResult(
            PortalOutput.Result2.successCode(), "success", JsonUtils.toJson(weChatInstallOutput)
        )
    }

}
