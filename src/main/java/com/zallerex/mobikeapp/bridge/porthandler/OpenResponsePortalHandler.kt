/*
 * Opens a link that is expected to send a result back, instead of answering directly. handle never
 * calls the callback; it only stores it and starts the dispatch with request code 10086. The reply
 * is read later from the returned Intent through getResponseExtra.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import android.app.Activity
import android.content.Intent
import com.google.gson.annotations.SerializedName
import com.zallerex.common.util.JsonUtils
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.linkdispatch.ActivityLinkDispatcher
import java.io.Serializable
import java.lang.ref.WeakReference

/**
 * Handler open link methods with response.
 */
class OpenResponsePortalHandler(activity: Activity) : PortHandler {

    private val activityRef = WeakReference<Activity>(activity)

    override var callback: BridgeResultCallback? = null

    override fun handle(data: String?, callback: BridgeResultCallback?) {

        this.callback = callback

        // A null parse does not stop the request; the link and title then fall back to empty
        // strings.
        val parseData = JsonUtils.fromJson(data, OpenResponseInput::class.java)

        val activity = activityRef.get() ?: return

        ActivityLinkDispatcher.dispatchLinkForResult(activity, parseData?.link ?: "", parseData?.title
                ?: "", requestCode = 10086)
    }

    companion object {
        /**
         * Reads the open_for_response string extra, giving null when the Intent lacks it.
         */
        fun getResponseExtra(data: Intent): String? {
            return data.getStringExtra("open_for_response")
        }
    }

    class OpenResponseInput : Serializable {
        @SerializedName("link") var link: String? = null
        @SerializedName("title") var title: String? = null
        @SerializedName("parameters") var parameters: ParametersInput? = null
    }


    class ParametersInput : Serializable {
        @SerializedName("type") var type: String? = null
        @SerializedName("mode") var mode: String? = null
    }


}
