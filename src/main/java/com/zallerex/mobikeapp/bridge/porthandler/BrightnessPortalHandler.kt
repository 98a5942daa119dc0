/*
 * Parses the JSON bridge parameter and, when it has a value key, applies that number as screen
 * brightness to the window of the held activity. The activity is kept through a weak reference, so
 * the handler does not keep it alive.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import android.app.Activity
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.util.UiUtils
import com.zallerex.mobikeapp.web.CallbackInvoker
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

class BrightnessPortalHandler(activity: Activity, private val portalCallback: CallbackInvoker) : PortHandler {
    /**
     * 需要activity去动态设置屏幕亮度 局部亮度的原逻辑 去处理
     */
    private val activityRef: WeakReference<Activity> = WeakReference(activity)
    override var callback: BridgeResultCallback? = null

    override fun handle(p: String?, callback: BridgeResultCallback?) {
        this.callback = callback

        try {
            val jsonObject = JSONObject(p)
            if (jsonObject.has("value")) {
                // optDouble yields NaN for a value that is not numeric, and that NaN is passed on
                // as a float.
                val value = jsonObject.optDouble("value").toFloat()
                UiUtils.setScreenBrightness(value, activityRef.get()?.window)
            }

        } catch (ignore: JSONException) {
        }
    }


}
