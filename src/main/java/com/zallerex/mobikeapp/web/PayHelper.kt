/*
 * Starts payment for an order and reports each step to a StatusCallback as a (code, success,
 * payload) triple. startPay picks the path by channelTag: with 1 it fetches Alipay data from the
 * server and then runs the Alipay SDK in an AsyncTask; with 2 it fetches WeChat prepay data and
 * passes it to the listener. payWithChannel instead asks the legacy account API which channel to
 * use and hands the mapped value to a PayChannel. The activity is kept in a WeakReference and read
 * again at each step instead of being held strongly.
 */
package com.zallerex.mobikeapp.web

import android.app.Activity
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import com.zallerex.common.model.asynchttp.StringHttpHandler
import com.zallerex.common.util.JsonUtils
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.bridge.callback.StatusCallback
import com.zallerex.mobikeapp.data.AliPayDataInfo
import com.zallerex.mobikeapp.data.AliPayResult
import com.zallerex.mobikeapp.data.WXPrepayDataInfo
import com.zallerex.mobikeapp.net.network.restClient.RequestResult
import com.zallerex.mobikeapp.net.network.restClient.RestClientBase
import com.zallerex.mobikeapp.net.old_api.LegacyAccountApi
import com.zallerex.mobikeapp.net.old_api.LegacyRequestApi
import com.zallerex.mobikeapp.pay.channel.PayChannel
import com.zallerex.mobikeapp.pay.channel.utils.ChannelUtils
import com.zallerex.mobikeapp.pay.net.PayApi
import com.zallerex.mobikeapp.pay.util.WxPayHelper
import okhttp3.Headers
import java.lang.ref.WeakReference

/**
 * wxListener is attached to the shared WxPayHelper only on the WeChat path, while payListener gets
 * every status report from every path.
 */
class PayHelper(mContext: Activity, private val payListener: StatusCallback, private val wxListener: WxPayHelper.PayResultListener) {

    private val activityRef = WeakReference<Activity>(mContext)

    companion object {
        // The query's only effect here is on failure, when the activity is finished; a successful
        // response is ignored.
        fun queryOrder(orderId: Int, activity: Activity) {
            LegacyRequestApi.requestWithContextCode(activity, orderId, ActivityFinishCallback(activity))
        }

        // Keeps a strong reference to the activity until the request completes, unlike the weak
        // reference in the outer class.
        private class ActivityFinishCallback(private val activity: Activity) : StringHttpHandler() {
            override fun onFailure(
                statusCode: Int,
                headers: Headers?,
                responseString: String,
                throwable: Throwable
            ) {
                activity.finish()
            }

            override fun onSuccess(statusCode: Int, headers: Headers?, responseString: String) {
                //Do nothing
            }

        }
    }

    fun startPay(
            activity: Activity?,
            orderId: Int,
            productType: String,
            channelTag: Int,
            orderType: Long,
            amount: Int) {
        // A channelTag other than 1 or 2 does nothing and reports nothing. The activity argument
        // is used only for the WeChat install check, and amount is forwarded only on that path;
        // the Alipay request always sends 0.
        when (channelTag) {
            1 -> {
                payAlipay(orderId, productType, orderType)
            }
            2 -> {
                val agent = WxPayHelper.getInstance(activity)
                if (agent.isWxInstalled) {
                    this.payWechat(orderId, productType, orderType, amount)
                } else {
                    showToast(R.string.zallerex_wx_app_install_hint)
                }
            }
        }
    }

    private fun payWechat(orderId: Int, tag: String, orderType: Long, amount: Int) {
        val wxPayHelper = WxPayHelper.getInstance(activityRef.get())
        // The listener goes on the shared WxPayHelper before the request, so it is in place by the
        // time the WeChat result comes back.
        wxPayHelper.setListener(wxListener)
        // The literal 2 matches this path's channelTag, as 1 does in payAlipay; the other fixed
        // arguments are the same in both requests.
        PayApi.requestPayment(
            activityRef.get(), orderId, 2,
            orderType, -1, null, tag, amount, "",
            object : StringHttpHandler() {
                override fun onFailure(
                    statusCode: Int,
                    headers: Headers?,
                    responseString: String,
                    throwable: Throwable
                ) {
                    payListener.onStatus(0, false, null)
                }

                override fun onSuccess(statusCode: Int, headers: Headers?, responseString: String) {
                    // The parsed object goes to the listener with code 0 and true as it is; this
                    // path does no null or code check.
                    val payResult = JsonUtils.fromJson(responseString, WXPrepayDataInfo::class.java)
                    payListener.onStatus(0, true, payResult)
                }
            })
    }

    private fun payAlipay(orderId: Int, tag: String, orderType: Long) {
        PayApi.requestPayment(
            activityRef.get(), orderId, 1,
            orderType, -1, null, tag, 0, "",
            object : StringHttpHandler() {
                override fun onFailure(
                    statusCode: Int,
                    headers: Headers?,
                    responseString: String,
                    throwable: Throwable
                ) {
                    // Every Alipay failure before the SDK runs reports code 3 with false.
                    payListener.onStatus(3, false, null)
                    showToast(R.string.zallerex_pay_failed)
                }

                override fun onSuccess(statusCode: Int, headers: Headers?, responseString: String) {
                    val payResult = JsonUtils.fromJson(responseString, AliPayDataInfo::class.java)
                    if (payResult == null) {
                        payListener.onStatus(3, false, null)
                        showToast(R.string.zallerex_pay_failed)
                        return
                    }
                    // Only server code 0 goes on to the SDK; any other code reports failure and
                    // shows the server's message as the toast.
                    if (payResult.code == 0) {
                        // The SDK task starts one second later on the main looper, but the
                        // in-progress flag below is set at once, so it is already true during that
                        // delay.
                        Handler(Looper.getMainLooper())
                            .postDelayed({
                                val payInfo = payResult.payInfo
                                startAliPayTask(payInfo)
                            }, 1000)
                        WxPayHelper.setPayInProgress(activityRef.get(), true)
                    } else {
                        payListener.onStatus(3, false, null)
                        showToast(payResult.message)
                    }
                }
            })
    }

    /**
     * doInBackground runs the SDK call off the main thread and uses only payInfo[0], so execute
     * must get at least one string; onPostExecute then reports on the main thread.
     */
    private inner class AliPayTask : AsyncTask<String, Void, String>() {

        override fun doInBackground(vararg payInfo: String): String {
            val alipay = PayTask(activityRef.get())
            return alipay.pay(payInfo[0], true)
        }

        override fun onPostExecute(result: String) {
            // Code 3 with false is reported and the in-progress flag cleared before the outcome is
            // checked, even when the result is empty. An empty result therefore ends with no code
            // 1 report.
            payListener.onStatus(3, false, null)
            WxPayHelper.setPayInProgress(activityRef.get(), false)

            if (!TextUtils.isEmpty(result)) {
                val payResult = AliPayResult(result)
                val aliResultInfo = payResult.result
                val resultStatus = payResult.resultStatus

                // Example: resultStatus "9000" reports (1, true, null); a status of "1" reports
                // (1, false, "1"), so the raw status string is the payload.
                if (TextUtils.equals(resultStatus, "9000")) {
                    payListener.onStatus(1, true, null)
                } else {
                    payListener.onStatus(1, false, resultStatus)
                }
            }
        }
    }

    /**
     * Each call builds a new task, because an AsyncTask instance can be executed only once.
     */
    fun startAliPayTask(payInfo: String) {
        AliPayTask().execute(payInfo)
    }

    fun payWithChannel(payId: String, code: Int, iChannelPay: PayChannel) {
        // Code 3 with true is reported before the request is even sent.
        payListener.onStatus(3, true, null)
        LegacyAccountApi.a(payId, code, object : RestClientBase() {
            override fun onSuccess(result: RequestResult?) {
                // An exception while mapping the key or inside iChannelPay.pay reports (2, false,
                // null) with no toast; a request failure reports the same status and also shows
                // the toast.
                try {
                    val cChannel = result?.result?.key
                    val convertChannel = ChannelUtils.a(cChannel)
                    iChannelPay.pay(activityRef.get(), convertChannel)
                } catch (e: Exception) {
                    payListener.onStatus(2, false, null)
                }

            }

            override fun onFailure(result: RequestResult?) {
                payListener.onStatus(2, false, null)
                showToast(R.string.zallerex_pay_failed)
            }
        })
    }


}
