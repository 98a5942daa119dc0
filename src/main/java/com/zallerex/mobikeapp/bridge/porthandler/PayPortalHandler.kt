/*
 * Starts a payment requested by the web page. The JSON parameter is decoded into PayInput with
 * Gson and validated. The page is then sent its return URL through the CallbackInvoker, and the
 * payment goes to a PayHelper built once per handler with the given listeners. The bridge callback
 * is called directly only on a decode error.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import android.app.Activity
import com.google.gson.Gson
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.bridge.callback.StatusCallback
import com.zallerex.mobikeapp.bridge.input.PayInput
import com.zallerex.mobikeapp.bridge.input.PortalOutput
import com.zallerex.mobikeapp.model.utils.NetworkUtils
import com.zallerex.mobikeapp.pay.channel.PayChannelFactory
import com.zallerex.mobikeapp.pay.util.WxPayHelper
import com.zallerex.mobikeapp.web.CallbackInvoker
import com.zallerex.mobikeapp.web.PayHelper
import java.lang.ref.WeakReference

class PayPortalHandler(activity: Activity, private val webCallback: CallbackInvoker, payListener: StatusCallback, wxlistener: WxPayHelper.PayResultListener
) : PortHandler {

    private val activityRef: WeakReference<Activity> = WeakReference(activity)
    private val payHelper: PayHelper = PayHelper(activity, payListener, wxlistener)
    override var callback: BridgeResultCallback? = null

    override fun handle(param: String?, callback: BridgeResultCallback?) {
        this.callback = callback

        val payInput = try {
            Gson().fromJson(param, PayInput::class.java)
        } catch (e: Exception) {
            callback?.onResult(PortalOutput.Result2.decodeErrorCode(), "decode error", null)
            null
        }
        // Rejects input with a non-positive payType or amount, a negative paySource, an empty
        // cashierDeskTitle or a null returnUrl. These returns send nothing to the callback, unlike
        // the decode failure above.
        if (payInput == null || payInput?.payType ?: 0 <= 0 || payInput?.paySource ?: -1 < 0 || payInput?.cashierDeskTitle.isNullOrEmpty() || payInput?.amount ?: 0L <= 0 || payInput?.returnUrl == null) return

        val channel = PayChannelFactory.getChannel(payInput?.paySource ?: 0)
        // The redirect info is sent before the network check, so the page receives it even when no
        // payment starts.
        webCallback.invoke("pay", callback, PayRedirectInfo(payInput?.returnUrl ?: "",payInput.autoType))
        if (NetworkUtils.isNetworkAvailable(activityRef.get())) {
            // A payType of 699 pays through the channel chosen by paySource. Any other type goes
            // to startPay with the product type, amount and autoType.
            if (payInput?.payType == 699) {
                payHelper.payWithChannel(payInput?.payId ?: "", payInput.paySource, channel!!)
            } else {
                payHelper.startPay(activityRef.get(), payInput.payType, payInput?.productType ?: "", payInput.paySource, payInput.amount, payInput.autoType)
            }
        }
    }



    /**
     * Carries the return URL and autoType that are sent to the page with the pay action.
     */
    inner class PayRedirectInfo(val url:String, val autoType:Int){

    }

}
