/*
 * Abstract base that runs a payment flow. startPay or startPayWithTitle stores payId and amount
 * and opens a reused PayWebDialog wired to innerCallback. When the user picks a channel, onPay
 * either pays through that channel directly or first calls LegacyAccountApi.a and pays with data
 * built from its result. Between start and stop this object is PayManager's callback, and onResult
 * forwards to the given callback or shows a toast. Subclasses supply setLoading.
 */
package com.zallerex.mobikeapp.mocar.model

import android.app.Activity
import android.content.ContextWrapper
import android.text.TextUtils
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.car.utils.TaxiLogger
import com.zallerex.mobikeapp.net.network.restClient.RequestResult
import com.zallerex.mobikeapp.net.network.restClient.RestClientBase
import com.zallerex.mobikeapp.net.old_api.LegacyAccountApi
import com.zallerex.mobikeapp.pay.PayManager
import com.zallerex.mobikeapp.pay.PayWebDialog
import com.zallerex.mobikeapp.pay.callback.PayCallback
import com.zallerex.mobikeapp.pay.channel.PayChannel
import com.zallerex.mobikeapp.pay.channel.PayChannelFactory
import com.zallerex.mobikeapp.pay.channel.utils.ChannelUtils
import timber.log.Timber

/**
 * Wraps the application context, so getString and showToast resolve against it rather than the
 * activity.
 */
abstract class PayViewController(val activity: Activity, private val callback: PayCallback? = null) : ContextWrapper(activity.applicationContext), PayCallback {
    /**
     * Reassigned on every onPay, so it holds the channel last picked.
     */
    var channel: PayChannel? = null
    private var payManager: PayWebDialog? = null
    private var title: String? = null
    var payId: String? = null
        private set
    var amount: Double? = null
        private set
    /**
     * Listener handed to the dialog, and cancel does nothing here.
     */
    private val innerCallback = object : PayWebDialog.PayProgressListener {
        override fun onCancel() {
        }

        // i is the channel code, used both to look up the channel and in the legacy request.
        override fun onPay(i: Int) {
            channel = PayChannelFactory.getChannel(i)
            if (null == channel) {
                showToast(R.string.pay_mothed_not_surport)
                return
            }
            // Amount is truncated to Long, so 12.9 becomes 12 and null becomes 0.
            if (channel?.isAvailable() == true) {
                channel?.payWithTime(activity, payId, amount?.toLong() ?: 0)
            } else {
                // Loading is cleared in onSuccess and onFailure, not in onFinish.
                setLoading(true)
                LegacyAccountApi.a(payId, i, object : RestClientBase() {
                    override fun onStart() {
                    }

                    override fun onSuccess(requestResult: RequestResult?) {
                        TaxiLogger.log(requestResult, "getPayOrder ", "success")
                        setLoading(false)
                        // A null result pays nothing, but loading is still cleared.
                        if (requestResult != null) {
                            val payData = ChannelUtils.a(requestResult.result.key)
                            // Uses the channel field as it stands when the response arrives.
                            channel!!.pay(activity, payData)
                        }
                    }

                    override fun onFinish() {
                    }

                    override fun onFailure(requestResult: RequestResult?) {
                        setLoading(false)
                        showToast(R.string.zallerex_pay_failed)
                        TaxiLogger.log(requestResult, "cancel assign", "failed")
                    }
                })
            }
        }
    }

    /**
     * start registers this controller for pay results, and stop sets null so results stop
     * arriving.
     */
    fun start() {
        Timber.i("PayViewController started")
        PayManager.getInstance().setCallback(this)
    }

    fun stop() {
        Timber.i("PayViewController stopped")
        PayManager.getInstance().setCallback(null)
    }

    /**
     * The dialog is created once and reused, and each call overwrites payId and amount. It turns
     * custom title mode off and uses the fixed resource title.
     */
    fun startPay(payId: String, amount: Double) {
        this.payId = payId
        this.amount = amount
        if (payManager == null) {
            payManager = PayWebDialog(activity)
        }
        payManager?.setCustomTitleMode(false)
        payManager?.setListener(innerCallback)
        payManager?.payInYuan(getString(R.string.ridehailing_inprogress_end_pay_title), payId, amount)
    }

    /**
     * Same flow as startPay, but in custom title mode with the caller's title passed to
     * payInYuanAlt.
     */
    fun startPayWithTitle(payId: String, amount: Double, title: String) {
        this.payId = payId
        this.amount = amount
        this.title = title
        if (payManager == null) {
            payManager = PayWebDialog(activity)
        }
        payManager?.setCustomTitleMode(true)
        payManager?.setListener(innerCallback)
        payManager?.payInYuanAlt(title, payId, amount)
    }

    /**
     * A supplied callback receives every code unchanged. Otherwise 0 shows success, 2 cancel and 3
     * the message s or the default failure text. Other codes show nothing.
     */
    override fun onResult(i: Int, s: String?) {
        if (callback != null) {
            callback.onResult(i, s)
        } else {
            when (i) {
                2 -> showToast(R.string.pay_cancel)
                3 -> {
                    if (TextUtils.isEmpty(s))
                        showToast(R.string.zallerex_pay_failed)
                    else
                        showToast(s!!)
                }
                0->{
                    showToast(R.string.pay_success)
                }
            }
        }
    }

    /**
     * Called from the legacy network callbacks to show or hide progress.
     */
    abstract fun setLoading(loading: Boolean)

    /**
     * False until a dialog has been created.
     */
    fun isShowing(): Boolean {
        return payManager?.isShowing() ?: false
    }

}
