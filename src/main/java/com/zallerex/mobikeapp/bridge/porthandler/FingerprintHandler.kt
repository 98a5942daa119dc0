/*
 * Answers a bridge request with the device fingerprint from KnbAppEnvironment's provider, always
 * reporting success with a JSON object holding one fingerprint field.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import com.google.gson.annotations.SerializedName
import com.zallerex.common.util.JsonUtils
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.bridge.input.PortalOutput
import com.sankuai.meituan.android.knb.KnbAppEnvironment
import java.io.Serializable

class FingerprintHandler : PortHandler {
    override var callback: BridgeResultCallback? = null

    override fun handle(data: String?, callback: BridgeResultCallback?) {
        this.callback = callback
        val output = FingerprintOutPut()
        // A missing provider or a null fingerprint both yield an empty string, so this request
        // never fails.
        output.fingerprint = KnbAppEnvironment.getProvider()?.getFingerprint() ?: ""

        if (null != callback) {
            callback.onResult(PortalOutput.Result2.successCode(), "success", JsonUtils.toJson(output))
        }
    }

    class FingerprintOutPut : Serializable {
        @SerializedName(value = "fingerprint")
        var fingerprint: String = ""
    }
}
