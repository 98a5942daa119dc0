/*
 * Decodes title bar settings from JSON and forwards them to the web callback invoker under
 * "setTitleBar". Decoding errors and a null result are both dropped silently, so the callback gets
 * no reply in those cases.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import android.app.Activity
import com.google.gson.Gson
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.bridge.input.TitleBarInput
import com.zallerex.mobikeapp.web.CallbackInvoker
import java.lang.ref.WeakReference

//标题栏目设置
class TitleBarPortalHandler(activity: Activity, private val webCallback: CallbackInvoker) : PortHandler {
    override var callback: BridgeResultCallback? = null
    private val activityRef: WeakReference<Activity> = WeakReference(activity)


    override fun handle(inputDef: String?, callback: BridgeResultCallback?) {
        this.callback = callback
        try {
            val titleBar = Gson().fromJson<TitleBarInput>(inputDef, TitleBarInput::class.java)
            if (titleBar != null) {
                webCallback.invoke("setTitleBar", callback, titleBar)
            }
        } catch (e: Exception) {
        }
    }
}
