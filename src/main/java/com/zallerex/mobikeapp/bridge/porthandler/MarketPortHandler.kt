/*
 * Opens the app store page for the package named in a JSON request, using an ACTION_VIEW intent
 * for a market details URI. The intent is started through the weakly held activity. The callback
 * is kept, but no result is reported once a package name is present, and a failure to start the
 * activity is only printed.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.google.gson.Gson
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.bridge.input.MarketInput
import com.zallerex.mobikeapp.bridge.input.PortalOutput
import com.zallerex.mobikeapp.web.CallbackInvoker
import java.lang.ref.WeakReference

class MarketPortHandler(activity: Activity, private val webCallback: CallbackInvoker) : PortHandler {
    override var callback: BridgeResultCallback? = null
    /**
     * The activity is held weakly so this handler does not keep it alive. If it has been
     * collected, the intent is simply not started.
     */
    private val activityRef: WeakReference<Activity> = WeakReference(activity)

    override fun handle(data: String?, callback: BridgeResultCallback?) {
        this.callback = callback
        var inputData: MarketInput? = null
        try {
            val gson = Gson()
            inputData = gson.fromJson(data, MarketInput::class.java)
        } catch (e: Exception) {
            callback?.onResult(PortalOutput.Result2.decodeErrorCode(), "decode error", null)
        }
        // A missing or empty package name ends the call here, and so does a failed decode, since
        // it leaves inputData null.
        if (TextUtils.isEmpty(inputData?.androidPackageName)) {
            return
        }
        try {
            val uri: Uri = Uri.parse("market://details?id=${inputData?.androidPackageName}")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activityRef.get()?.startActivity(intent)
        } catch (anfe: Exception) {
            anfe.printStackTrace()
        }
    }
}
