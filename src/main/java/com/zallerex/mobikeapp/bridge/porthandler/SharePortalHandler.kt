/*
 * Handles share requests from the page. The decoded ShareHandlerInput is kept on the handler, so a
 * later shareOnPlatform call can share it to a chosen platform through WebShareHelper. Input with
 * bit 128 set in mask is shared as text at once. Anything else goes to the page-side share action.
 * A decode failure reports a decode error.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import android.app.Activity
import com.google.gson.annotations.SerializedName
import com.zallerex.common.util.JsonUtils
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.bridge.input.PortalOutput
import com.zallerex.mobikeapp.web.CallbackInvoker
import com.zallerex.mobikeapp.web.WebShareHelper
import com.zallerex.share.SharePlat
import java.io.Serializable
import java.lang.ref.WeakReference

class SharePortalHandler(activity: Activity, private val webCallback: CallbackInvoker,private val shareHelper :WebShareHelper ) : PortHandler
{

    private val activityRef: WeakReference<Activity> = WeakReference(activity)
    override var callback: BridgeResultCallback? = null
    private var shareInput:ShareHandlerInput? = null

    override fun handle(p: String?, callback: BridgeResultCallback?) {

        // This is set before decoding, so the helper holds this request's callback even when
        // decoding fails.
        shareHelper.setCallback(callback)
        this.callback = callback
        shareInput = JsonUtils.fromJson(p,ShareHandlerInput::class.java)

        if (shareInput == null) {
            callback?.onResult(PortalOutput.Result2.decodeErrorCode(), "decode error", null)
            return
        }
        shareInput?.let {
            if (it.mask > 0 && (it.mask and 128) > 0) {
                shareHelper.shareText(it)
            } else {
                webCallback.invoke("share", callback, it)
            }
        }
    }



    // Returns false until a handle call has stored decoded input. After that it shares the latest
    // stored input and returns true.
    fun shareOnPlatform(platform: SharePlat):Boolean{
        if(shareInput != null){
            shareHelper.share(platform,shareInput!!)
            return true
        }
        return false
    }

    class BusinessConfigOutPut : Serializable {
        /**
         * 故障报修类型.
         */
        @SerializedName("faultreporttype")
        var faultReport = 1
    }
}
