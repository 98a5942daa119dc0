/*
 * Runs a web page whose bridge "open" calls are handled here instead of by the default handler
 * set. Network links open in a new in-app web view. A link containing refundUrl sends a refund
 * request through LegacyAccountApi. Any other link is sent out as an ACTION_VIEW intent. The
 * refund response code picks the next screen: a web page for China, RefundResultActivity
 * elsewhere, RefundAccountActivity, or only a toast. After the request ends, the loading indicator
 * is hidden and this activity finishes.
 */
package com.zallerex.mobikeapp.activity.login

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.webkit.URLUtil
import com.zallerex.common.model.api.CommonResponse
import com.zallerex.common.model.asynchttp.StringHttpHandler
import com.zallerex.common.util.JsonUtils
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.activity.pay.RefundAccountActivity
import com.zallerex.mobikeapp.activity.pay.RefundResultActivity
import com.zallerex.mobikeapp.bridge.PortalBridge
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.bridge.input.PortalOutput
import com.zallerex.mobikeapp.bridge.porthandler.OpenPortalHandler
import com.zallerex.mobikeapp.bridge.porthandler.PortHandler
import com.zallerex.mobikeapp.data.CountryEnum
import com.zallerex.mobikeapp.model.utils.NetworkUtils
import com.zallerex.mobikeapp.net.old_api.LegacyAccountApi
import com.zallerex.mobikeapp.util.UserAccountManager
import com.zallerex.mobikeapp.util.UserPreferences
import com.zallerex.mobikeapp.web.AndroidWebActivity
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.mobikeapp.web.H5UrlBuilder
import okhttp3.Headers

class TemporaryWebViewForMobileRefund : AndroidWebActivity() {
    /**
     * Matched as a substring in OpenRouteHandler, so any link containing it, with or without a
     * query, starts the refund request instead of navigating.
     */
    val refundUrl = "zallerex://home/refund"

    override fun handleIntent(intent: Intent?) {
        super.handleIntent(intent)
        // Set after super.handleIntent so these values override whatever the base parsing stored;
        // when intentParams is null both assignments are skipped.
        intentParams?.backOrFinishIc = false
        intentParams?.backOrFinish = false
    }

    override fun createWormhole(): PortalBridge {
        val wormhole = super.createWormhole()
        // The handler gets a null constructor callback; it reports results only through the
        // callback passed to handle.
        wormhole.registerHandler("open", OpenRouteHandler(null, this, wormhole))
        return wormhole
    }

    fun stopBleScanInternal() {
        // With no network nothing is sent, no loading is shown and the activity stays open.
        if (NetworkUtils.isNetworkAvailable(this)) {
            LegacyAccountApi.refreshAccountF(object : StringHttpHandler() {
                override fun onStart() {
                    super.onStart()
                    showLoading()
                }

                override fun onSuccess(statusCode: Int, headers: Headers?, response: String) {
                    // An unparseable body shows the failure toast and starts nothing; the activity
                    // still closes in onFinish.
                    val result = JsonUtils.fromJson(response, CommonResponse::class.java)
                    if (result == null) {
                        showToast(R.string.zallerex_failed_rebate)
                        return
                    }
                    // Used by removeLoginListener after both country branches; the inner
                    // declarations in the else branches shadow it only for reading retryCount.
                    val userAccountManager = UserAccountManager.getInstance()
                    // Stays null for codes that only toast, so the final check starts no activity
                    // for them.
                    var i: Intent? = null
                    when (result.code) {
                        0, 10001, 10002, 10003, 10004, 10005, 10006, 10007, 10008, 10009, 10010, 10011, 10999 -> {
                            // 国内跳转结果页
                            val userPreferences = UserPreferences.getInstance()
                            // For example, code 10003 with China opens a web page built by
                            // buildRefundCodeUrl(10003); in any other country it opens
                            // RefundResultActivity with the code, retryCount and message as
                            // extras.
                            if (userPreferences.getCountry() === CountryEnum.China) {
                                i = BaseWebViewActivity.createIntent(
                                    "",
                                    H5UrlBuilder.buildRefundCodeUrl(result.code)
                                )

                            } else {
                                i = Intent(this@TemporaryWebViewForMobileRefund, RefundResultActivity::class.java)
                                i.putExtra("refund_code", result.code)
                                val userAccountManager = UserAccountManager.getInstance()
                                i.putExtra("refund_amount", userAccountManager.retryCount)
                                i.putExtra("refund_message", result.message)
                            }
                            // Runs after either country branch for these codes, with null typed as
                            // ActionCallback.
                            userAccountManager.removeLoginListener(null as UserAccountManager.ActionCallback?)
                        }
                        101 -> showToast(result.message)
                        109 -> showToast(R.string.zallerex_refund_with_low_credit)
                        // Opens RefundAccountActivity with no extras.
                        310 -> i = Intent(this@TemporaryWebViewForMobileRefund, RefundAccountActivity::class.java)
                        // Handled the same way as the first code group.
                        320, 340 -> {
                            val userPreferences = UserPreferences.getInstance()
                            if (userPreferences.getCountry() === CountryEnum.China) {
                                i = BaseWebViewActivity.createIntent(
                                    "",
                                    H5UrlBuilder.buildRefundCodeUrl(result.code)
                                )
                            } else {
                                i = Intent(this@TemporaryWebViewForMobileRefund, RefundResultActivity::class.java)
                                i.putExtra("refund_code", result.code)
                                val userAccountManager = UserAccountManager.getInstance()
                                i.putExtra("refund_amount", userAccountManager.retryCount)
                                i.putExtra("refund_message", result.message)
                            }
                            userAccountManager.removeLoginListener(null as UserAccountManager.ActionCallback?)
                        }
                        350 -> showToast(R.string.zallerex_refund_with_negative_deposit)
                        else -> if (!TextUtils.isEmpty(result.message)) {
                            showToast(result.message)
                        }
                    }
                    // One startActivity covers every branch that built an intent.
                    if (i != null) {
                        startActivity(i)
                    }
                }

                override fun onFailure(statusCode: Int, headers: Headers?, responseString: String, throwable: Throwable) {
                    // No navigation follows; onFinish still closes the activity.
                    showToast(R.string.zallerex_service_unavailable)
                }

                override fun onFinish() {
                    super.onFinish()
                    hideLoading()
                    // Hides the loading shown in onStart and closes this web page, leaving the
                    // user on any screen started in onSuccess.
                    finish()
                }
            })
        }
    }

    /**
     * Bridge handler for "open" calls; it keeps the activity to start intents and reach refundUrl
     * and the refund request.
     */
    class OpenRouteHandler(override val callback: BridgeResultCallback?, private val webView: TemporaryWebViewForMobileRefund, private val bridge: PortalBridge) : PortHandler{
        override fun handle(input: String?, callback: BridgeResultCallback?) {
            val openHandler = OpenPortalHandler.OpenHandlerInput::class.java
            val handlerInput = JsonUtils.fromJson(input, openHandler)
            // Input that does not parse as OpenHandlerInput is dropped without calling the
            // callback at all.
            if (handlerInput != null) {
                try {
                    // URLUtil.isNetworkUrl is true only for http and https links and false for
                    // null, so the let never gets a null link here.
                    if (URLUtil.isNetworkUrl(handlerInput.link)) {
                        webView.startActivity(handlerInput.link?.let { BaseWebViewActivity.createIntent(handlerInput.title.toString(), it) })
                    } else {
                        //内部路由
                        val link = handlerInput.link
                        if (link != null && link.contains(webView.refundUrl)) {
                            webView.stopBleScanInternal()
                        } else {
                            // If no app handles this URI, startActivity throws
                            // ActivityNotFoundException, which the catch turns into an error
                            // result.
                            val dataIntent = Intent(Intent.ACTION_VIEW, Uri.parse(handlerInput.link))
                            webView.startActivity(dataIntent)
                        }
                    }
                    // Success means the navigation or request was started, not that a refund went
                    // through.
                    callback?.onResult(PortalOutput.Result2.successCode(), "success", null)
                } catch (ex: Exception) {
                    callback?.onResult(PortalOutput.Result2.errorCode(), "fail", null)
                }
            }
        }
    }

    companion object
}
