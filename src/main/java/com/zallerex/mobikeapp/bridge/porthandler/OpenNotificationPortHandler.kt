/*
 * Opens the notification settings through the weakly held activity, then sends "openNotifition"
 * with a true payload. The message is sent even when the activity is gone and nothing was opened.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import android.app.Activity
import com.zallerex.common.extentions.openNotificationSettings
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.web.CallbackInvoker
import java.lang.ref.WeakReference

class OpenNotificationPortHandler(activity: Activity, private val webCallback: CallbackInvoker) : PortHandler {
    override var callback: BridgeResultCallback? = null
    private val activityRef: WeakReference<Activity> = WeakReference(activity)

    override fun handle(data: String?, callback: BridgeResultCallback?) {
        this.callback = callback
        activityRef.get()?.openNotificationSettings(flags)
        webCallback.invoke("openNotifition", callback, true)
    }

    companion object {
        /**
         * This is a getter, so the value is recomputed on each read. It always evaluates to 1024.
         */
        val flags
            get() = (1 shl 10)
    }
}
