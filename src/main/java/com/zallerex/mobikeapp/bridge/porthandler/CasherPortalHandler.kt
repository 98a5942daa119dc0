/*
 * Opens a payment method selection screen from a web bridge request and later relays the payment
 * outcome back to the web page. handle decodes the JSON input, stores the callback and starts
 * PaymentMethodSelectActivity, passing this handler in as its PayEventCallback. onEvent then wraps
 * the order id and result code and sends them through the stored callback under the "casher" name.
 * handle must run before onEvent, because onEvent reads the callback that handle saved.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.bridge.input.CasherHandlerInput
import com.zallerex.mobikeapp.bridge.input.PortalOutput
import com.zallerex.mobikeapp.pay.activity.PaymentMethodSelectActivity
import com.zallerex.mobikeapp.pay.callback.PayEventCallback
import com.zallerex.mobikeapp.web.CallbackInvoker
import java.lang.ref.WeakReference

//支付收银台
class CasherPortalHandler(activity: Activity, private val webCallback: CallbackInvoker) : PortHandler, PayEventCallback {
    override var callback: BridgeResultCallback? = null
    /**
     * Held weakly so that a pending request does not keep the activity alive; if the activity has
     * been collected, handle starts nothing.
     */
    private val activityRef: WeakReference<Activity> = WeakReference(activity)

    override fun handle(inputDef: String?, callback: BridgeResultCallback?) {
        var intent: Intent? = null
        var casherHandlerInput: CasherHandlerInput? = null
        this.callback = callback
        try {
            casherHandlerInput = Gson().fromJson<CasherHandlerInput>(inputDef, CasherHandlerInput::class.java)
        } catch (e: Exception) {
            // handle keeps going after this report; with no decoded input, no intent is built
            // below.
            callback?.onResult(PortalOutput.Result2.decodeErrorCode(), "decode error", null)

        }
        try {
            java.lang.Integer.valueOf(casherHandlerInput?.target)
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }

        val activity = activityRef.get()
        if (activity != null) {
            if (casherHandlerInput != null) {
                intent = PaymentMethodSelectActivity.createIntent(activityRef.get() as Context, casherHandlerInput.type, casherHandlerInput.price, casherHandlerInput.target ?: "", casherHandlerInput.target ?: "", casherHandlerInput.target ?: "", casherHandlerInput.desc, this, casherHandlerInput.utmSource ?: "")
            }
            // When the input is null, intent stays null and no activity is started.
            if (intent != null) {
                activity.startActivity(intent)
            }
        }
    }

    override fun onEvent(orderId: String, code: Int) {
        val payData = PayData()
        payData.orderId = orderId
        val payDataResult = PayDataResult()
        payDataResult.code = code
        payDataResult.data = payData

        // Uses the callback from the most recent handle call, so a newer request replaces the one
        // that receives this result.
        webCallback.invoke("casher", callback, payDataResult)
    }
}
