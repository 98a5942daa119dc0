/*
 * Starts the QR code scanner activity for a result with request code 4, through the weakly held
 * activity. The callback is stored, the data is ignored and nothing is sent to the web side.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import android.app.Activity
import com.zallerex.mobikeapp.activity.riding.QRCodeScannerActivity
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import java.lang.ref.WeakReference

class QrScannerPortHandler(activity: Activity) : PortHandler {
    override var callback: BridgeResultCallback? = null
    private val activityRef: WeakReference<Activity> = WeakReference(activity)

    override fun handle(data: String?, callback: BridgeResultCallback?) {
        this.callback = callback
        activityRef.get()?.let { it.startActivityForResult(QRCodeScannerActivity.createIntent(it), 4) }
    }
}
