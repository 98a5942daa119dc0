/*
 * Hosts the ride-result web page and adds three bridge handlers to it. One runs a WeChat
 * no-password payment, one opens the main tab with parsed data, and one returns header JSON. The
 * payment handler stores the page's callback in mCallback, installs a WxPayHelper result listener,
 * then asks PayApi for pay data and sends a pay request. A success result from the listener starts
 * a state request, whose outcome goes back through mCallback. The loading view is added in
 * onCreate and shown and hidden around each network call, and the companion's isEBike flag, set
 * when the launch intent is built, feeds onResume's analytics.
 */
package com.zallerex.mobikeapp.web

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.zallerex.common.model.asynchttp.StringHttpHandler
import com.zallerex.common.proto.FrontEnd
import com.zallerex.common.util.JsonUtils
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.bridge.PortalBridge
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.bridge.porthandler.PortHandler
import com.zallerex.mobikeapp.data.MplInfo
import com.zallerex.mobikeapp.data.WXPayNoAuthInfo
import com.zallerex.mobikeapp.data.WxNoAuthPayState
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.net.old_api.LegacyRequestApi
import com.zallerex.mobikeapp.pay.net.PayApi
import com.zallerex.mobikeapp.pay.util.WxPayHelper
import com.zallerex.mobikeapp.ui.maintab.MainTabActivity
import com.zallerex.mobikeapp.util.CommonUtils
import com.zallerex.mobikeapp.util.WebViewConfig
import com.zallerex.mobikeapp.widget.LoadingToastView
import com.zallerex.modeladx.data.BusinessType
import zallerex.android.common.services.ServiceLocator
import okhttp3.Headers
import java.io.Serializable
import java.math.BigDecimal

class RideResultWebActivity : AndroidWebActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This looks up web_root, so it runs after super.onCreate has set up the activity.
        stopScan()
    }

    override fun onResume() {
        super.onResume()
        val params = HashMap<String, Any>()
        params["action_type"] = "OPEN_PAGE"
        params["entity_type"] = "H5_PAGE"
        // biz_type reads the companion flag, not the intent, so it reflects whatever the last
        // setEbikeMode or buildRideResultIntent call set for all instances.
        params["biz_type"] = (if (isEBike) BusinessType.Spock.code else BusinessType.Bike.code).toString()
        params["userid"] = ServiceLocator.of().getService().userId
        writeModelView("b_mobaidanche_ORDER_BILLING_OPEN_mv", "c_mobaidanche_MAIN_PAGE", params)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventReporter.trackPageEntity(FrontEnd.PageName.ORDER_BILLING_PAGE)
    }

    /**
     * The URL is rebuilt only when intentParams has no URL and the intent carries a data URI.
     * isEbike goes through Boolean.valueOf, so a missing value or anything other than "true" gives
     * false. The local isEBike here never changes the companion flag.
     */
    override fun handleIntent(intent: Intent?) {
        super.handleIntent(intent)
        var orderid: String? = null
        var isEBike: Boolean? = null
        if (TextUtils.isEmpty(intentParams?.url) && intent?.data != null) {
            val uri = intent.data
            if (uri != null) {
                orderid = uri.getQueryParameter("orderid")
            }
            isEBike = java.lang.Boolean.valueOf(uri!!.getQueryParameter("isEbike"))
            intentParams?.url = H5UrlBuilder.instance.buildOrderUrl(orderid, isEBike!!)
        }
    }

    /**
     * Inflates the loading toast, keeps it in loadingView and adds it to the web_root frame at
     * wrap-content size. The pay and state requests later show and hide this same view.
     */
    private fun stopScan() {
        loadingView = View.inflate(this, R.layout.loading_toast, null).findViewById<View>(R.id.loading_toast_view) as LoadingToastView
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        (findViewById<View>(R.id.web_root) as FrameLayout).addView(loadingView, params)
    }

    override fun createWormhole(): PortalBridge {
        val portalBridge = super.createWormhole()
        portalBridge.registerHandler("wxNoAuthPay", object : PortHandler {
            public override fun handle(param: String?, callback: BridgeResultCallback?) {
                val wxAuth = JsonUtils.fromJson(param, WxNoAuth::class.java)
                // A param without object or totalfee returns before any reply, so the page's
                // callback is never answered.
                if (wxAuth == null || wxAuth.`object` == null || wxAuth.`object`!!.totalfee == null) {
                    return
                }
                // Kept so the asynchronous listener and request handlers can answer the page
                // later. A second wxNoAuthPay call replaces the earlier callback.
                mCallback = callback
                // The listener is installed before requestPay sends anything, so a pay result
                // cannot arrive before it is in place.
                openQrScannerMode()
                // BigDecimal.toInt drops the fraction, so a totalfee of 12.9 is sent as 12.
                requestPay(wxAuth.`object`?.totalfee?.toInt() ?: 0)
            }

            override val callback: BridgeResultCallback
                get() = TODO("not implemented")
        })
        portalBridge.registerHandler("drawPoi", object : PortHandler {
            public override fun handle(param: String?, callback: BridgeResultCallback?) {
                try {
                    // A null param is parsed as an empty string, and the parsed MplInfo is passed
                    // to MainTabActivity with no other intent data.
                    val mplInfo = MplInfo.parse(param ?: "")
                    startActivity(MainTabActivity.createIntent(null, mplInfo))
                } catch (e: Exception) {
                }

            }

            override val callback: BridgeResultCallback
                get() = TODO("not implemented")
        })
        portalBridge.registerHandler("header", object : PortHandler {
            public override fun handle(param: String?, callback: BridgeResultCallback?) {
                // Replies with code 0, an empty message and header JSON built fresh on each call.
                callback?.onResult(0, "", headerJson)
            }

            override val callback: BridgeResultCallback
                get() = TODO("not implemented")
        })
        return portalBridge
    }

    /**
     * Holds a fixed version string, the device SDK_INT as a string, and platform 1.
     */
    private val headerJson: String
        get() {
            val json = JsonObject()
            json.addProperty("version", "8.34.1")
            json.addProperty("os", Build.VERSION.SDK_INT.toString())
            json.addProperty("platform", 1)
            return json.toString()
        }

    /**
     * Sets the listener on the WxPayHelper instance for this activity. errCode 0 moves on to the
     * state request. Any other code answers the page with 200 "failed", shows a toast and hides
     * the loading view.
     */
    private fun openQrScannerMode() {
        WxPayHelper.getInstance(this).setListener(object : WxPayHelper.PayResultListener {
            public override fun onResult(errCode: Int) {
                if (errCode == 0) {
                    // 支付成功
                    openQrInputActivity()
                } else {
                    sendResult(mCallback, 200, "failed", null)
                    showToast(R.string.zallerex_pay_failed)
                    loadingView?.hide()
                }
            }
        })
    }

    /**
     * A success response is parsed as WxNoAuthPayState, and its isOpenNoAuthPay decides what the
     * success dialog shows before the page gets 0 "success". A network failure, an unparsable body
     * or a missing state all answer 200 "failed". onFinish hides the loading view after either
     * path.
     */
    private fun openQrInputActivity() {
        LegacyRequestApi.requestWithContext(null, object : StringHttpHandler() {
            override fun onStart() {
                loadingView?.show()
            }

            override fun onFailure(statusCode: Int, headers: Headers?, responseString: String, throwable: Throwable) {
                sendResult(mCallback, 200, "failed", null)
            }

            override fun onSuccess(statusCode: Int, headers: Headers?, responseString: String) {
                val info = JsonUtils.fromJson(responseString, WxNoAuthPayState::class.java)
                if (info == null || info.state == null) {
                    sendResult(mCallback, 200, "failed", null)
                    return
                }
                CommonUtils.showPaySuccessDialog(this@RideResultWebActivity, info.state.isOpenNoAuthPay, true)
                if (mCallback != null) {
                    sendResult(mCallback, 0, "success", null)
                }
            }

            override fun onFinish() {
                loadingView?.hide()
            }
        })
    }

    /**
     * Every reply to the page passes through here: 0 with "success", or 200 with "failed".
     */
    private fun sendResult(callback: BridgeResultCallback?, errCode: Int, errMsg: String, content: String?) {
        if (callback != null) {
            callback.onResult(errCode, errMsg, content)
        }
    }

    /**
     * The fee goes through PayApi.cancelOrder. A response with code 0 and data continues only for
     * payType "7" or "8". "6" and every other type show the server's message and stop. A non-zero
     * code or null data shows the generic failure toast. An unparsable body returns without any
     * toast.
     */
    private fun requestPay(totalFee: Int) {
        // 发起支付
        PayApi.cancelOrder(this, totalFee, object : StringHttpHandler() {
            override fun onStart() {
                loadingView?.show()
            }

            override fun onFailure(statusCode: Int, headers: Headers?, responseString: String, throwable: Throwable) {
                loadingView?.hide()
            }

            override fun onSuccess(statusCode: Int, headers: Headers?, responseString: String) {
                val payInfo = JsonUtils.fromJson(responseString, WXPayNoAuthInfo::class.java) ?: return
                if (payInfo.code == 0 && payInfo.data != null) {
                    when (payInfo.data.payType) {

                        "7", "8" -> {
                            // 继续调起微信支付
                        }

                        "6" -> {
                            showToast(payInfo.message)
                            return
                        }

                        else -> {
                            showToast(payInfo.message)
                            return
                        }
                    }

                    // With a null info, no request is sent and only onFinish hides the loading
                    // view.
                    if (payInfo.data.info != null) {
                        val req = WxPayHelper.getInstance(this@RideResultWebActivity).buildPayReq(payInfo.data.info)
                        WxPayHelper.getInstance(this@RideResultWebActivity).sendPayReq(req)
                        // The in-progress flag is set only after a pay request has actually been
                        // sent.
                        WxPayHelper.setPayInProgress(this@RideResultWebActivity, true)
                    }
                } else {
                    showToast(R.string.zallerex_pay_failed)
                }
            }

            override fun onFinish() {
                loadingView?.hide()
            }
        })
    }

    // 微信免密支付相关
    private var loadingView: LoadingToastView? = null
    /**
     * Holds the callback from the most recent wxNoAuthPay call. It is read by the pay listener and
     * the state request handler.
     */
    private var mCallback: BridgeResultCallback? = null

    /**
     * Gson target for the wxNoAuthPay param, shaped as {"object": {"totalfee": ..., "userId":
     * ...}}. Only totalfee is read here.
     */
    internal class WxNoAuth : Serializable {
        @SerializedName("object")
        internal var `object`: WxNoAuthInfo? = null
    }

    internal class WxNoAuthInfo : Serializable {
        @SerializedName("totalfee")
        var totalfee: BigDecimal? = null

        @SerializedName("userId")
        var userId: String? = null
    }

    companion object launcher {

        /**
         * One flag shared by every instance of the activity, read in onResume.
         */
        private var isEBike = false

        fun setEbikeMode(ebike: Boolean) {
            RideResultWebActivity.isEBike = ebike
        }

        /**
         * Sets the shared flag before building the intent, so the next onResume reports the
         * matching biz_type. The intent has an empty title and the rideResult deep link.
         */
        fun buildRideResultIntent(orderId: String, isEBike: Boolean): Intent {
            setEbikeMode(isEBike)
            return WebViewConfig.builderForTitledUrl(H5UrlBuilder.instance.buildOrderUrl(orderId, isEBike), "").withDeepLink("zallerex://home/rideResult").build()
        }
    }
}
