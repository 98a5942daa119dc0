/*
 * Copies text sent from the web page to the system clipboard as plain text, after stripping one
 * surrounding pair of double quotes; nothing is reported through the callback.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import java.lang.ref.WeakReference

class ClipboardPortalHandler(activity: Activity) : PortHandler {
    override var callback: BridgeResultCallback? = null

    private val activityRef: WeakReference<Activity> = WeakReference(activity)


    override fun handle(inputDef: String?, callback: BridgeResultCallback?) {
        this.callback = callback
        var inputDef = inputDef
        // When the activity has been collected, the clipboard is left unchanged.
        if (activityRef.get() != null) {
            if (inputDef != null) {
                // Each end is checked on its own: "\"abc\"" becomes abc, and a lone quote becomes
                // an empty string.
                if (inputDef.startsWith("\"")) {
                    inputDef = inputDef.substring(1)
                }
                if (inputDef.endsWith("\"")) {
                    inputDef = inputDef.substring(0, inputDef.length - 1)
                }
            }
            val activity = activityRef.get()
            val cmb = activity
                ?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("zallerex", inputDef)
            cmb.setPrimaryClip(clip)
        }
    }
}
