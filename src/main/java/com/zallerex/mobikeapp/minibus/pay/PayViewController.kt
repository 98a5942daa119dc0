/*
 * Runs a minibus payment from an Activity. startPayment stores the pay id and amount, then shows a
 * reused PayWebDialog whose listener acts on the chosen channel. An available channel pays at
 * once; otherwise a LegacyAccountApi request comes first, and subclasses show progress through
 * setLoading. start and stop register and clear this object as PayManager's callback, and onResult
 * forwards to the given callback or shows a toast.
 */
package com.zallerex.mobikeapp.minibus.pay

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

abstract class PayViewController(val activity: Activity, private val callback: PayCallback?) : ContextWrapper(activity.applicationContext), PayCallback {


    /**
     * Set only by startPayment and read later by the dialog listener, so both stay null until a
     * payment starts.
     */
    var payId: String? = null
        private set
    var amount: Double? = null
        private set

    private var loadingView: PayWebDialog? = null
    /**
     * Overwritten on each onPay with the factory's result, which can be null.
     */
    var paymentChannel: PayChannel? = null

    private val payListener = object : PayWebDialog.PayProgressListener {
        override fun onCancel() {
        }

        override fun onPay(channel: Int) {
            paymentChannel = PayChannelFactory.getChannel(channel)
            if (paymentChannel == null) {
                showToast(R.string.pay_mothed_not_surport)
                return
            }
            if (paymentChannel?.isAvailable == true) {
                // A null amount is sent as 0, and toLong drops the fraction, so 12.9 is sent as
                // 12.
                paymentChannel?.payWithTime(activity, payId, amount?.toLong() ?: 0)
            } else {
                // the channel needs a server-side pay order before paying
                setLoading(true)
                LegacyAccountApi.a(payId, channel, object : RestClientBase() {
                    override fun onStart() {

                    }

                    // Loading is cleared before paying; a null result ends with no payment and no
                    // message.
                    override fun onSuccess(result: RequestResult?) {
                        TaxiLogger.log(result, "getPayOrder ", "success")
                        setLoading(false)
                        if (result != null) {
                            paymentChannel!!.pay(activity, ChannelUtils.a(result.result.key))
                        }
                    }

                    override fun onFailure(result: RequestResult?) {
                        setLoading(false)
                        showToast(R.string.zallerex_pay_failed)
                        TaxiLogger.log(result, "cancel assign", "failed")
                    }

                    override fun onFinish() {
                    }
                })
            }
        }

    }

    fun start() {
        Timber.i("PayViewController started")
        PayManager.getInstance().setCallback(this)
    }

    fun stop() {
        Timber.i("PayViewController stopped")
        PayManager.getInstance().setCallback(null)
    }


    fun startPayment(payId: String, amount: Double) {
        this.payId = payId
        this.amount = amount
        // The dialog is created on first use and reused afterwards; auto-dismiss and the listener
        // are set again on every call.
        if (loadingView == null) {
            loadingView = PayWebDialog(activity)
        }
        loadingView?.setAutoDismiss(false)
        loadingView?.setListener(payListener)
        // toInt truncates, so an amount of 15.7 is passed as 15.
        loadingView?.payInCents(getString(R.string.minibus_pay_title), payId, amount.toInt())
    }


    abstract fun setLoading(loading: Boolean)

    override fun onResult(status: Int, transactionId: String?) {
        // A non-null callback receives every status, and the toasts below apply only when there is
        // none.
        val k = callback
        when {
            k != null ->
                k.onResult(status, transactionId)
            else ->
                // 0: success, 2: cancelled, 3: failed
                when (status) {
                    0 ->
                        showToast(R.string.pay_success)

                    2 ->
                        showToast(R.string.pay_cancel)

                    // On failure a non-empty transactionId is shown as the message; statuses other
                    // than 0, 2 and 3 show nothing.
                    3 ->
                        if (TextUtils.isEmpty(transactionId))
                            showToast(R.string.zallerex_pay_failed)
                        else
                            showToast(transactionId!!)
                }
        }

    }
}
