/*
 * Opens a link for a bridge request and reports whether it was dispatched. handle parses the JSON
 * data into OpenHandlerInput and passes link and title to ActivityLinkDispatcher.dispatchLink with
 * the weakly held activity. It then maps the Boolean result to a success or fail callback. The
 * class is open, so subclasses can override this flow.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import android.app.Activity
import com.google.gson.annotations.SerializedName
import com.zallerex.common.util.JsonUtils
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.bridge.input.PortalOutput
import com.zallerex.mobikeapp.linkdispatch.ActivityLinkDispatcher
import java.io.Serializable
import java.lang.ref.WeakReference

/**
 * Handler open link methods.
 */
open class OpenPortalHandler(activity: Activity) : PortHandler {

    private val activityRef = WeakReference<Activity>(activity)

    override var callback: BridgeResultCallback? = null

    override fun handle(data: String?, callback: BridgeResultCallback?) {

        this.callback = callback

        // When parsing yields null, handle returns with no callback at all.
        val parseData = JsonUtils.fromJson(data, OpenHandlerInput::class.java) ?: return

        if (activityRef.get() == null) {
            return
        }

        val activity = activityRef.get()
        // A missing link or title is passed as an empty string, and any false from dispatchLink
        // reports fail.
        if (activity != null && ActivityLinkDispatcher.dispatchLink(activity, parseData.link ?: "", parseData.title ?: "")) {
            if (callback != null) {
                callback.onResult(PortalOutput.Result2.successCode(), "success", null)
            }
        } else {
            if (callback != null) {
                callback.onResult(PortalOutput.Result2.errorCode(), "fail", null)
            }
        }
    }


    class OpenHandlerInput : Serializable {
        @SerializedName("link") var link: String? = null
        @SerializedName("title") var title: String? = null
        @SerializedName("parameters") var parameters: ParametersInput? = null
    }


    class ParametersInput : Serializable {
        @SerializedName("type") var type: String? = null
        @SerializedName("mode") var mode: String? = null
    }

}
