/*
 * Shows a dialog without a title that holds a WebView, which loads a URL with common parameters
 * added, plus cancel and agree buttons whose clicks all go to one listener set from outside.
 * onCreate sets up the window, then configures the WebView, creates the bridge and does the first
 * load, in that order. Non-network URLs the page tries to open are sent as deep links through
 * ActivityLinkDispatcher, which can hand the URL back to the PortalBridge. Page "finish" and
 * "close" calls dismiss the dialog, and show and dismiss each write a page statistics event.
 */
package com.zallerex.mobikeapp.web

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.Window
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.meituan.android.common.statistics.Statistics
import com.meituan.android.common.statistics.utils.AppUtil
import com.zallerex.infrastructure.dialog.FlowAlertDialog
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.bridge.PortalBridge
import com.zallerex.mobikeapp.bridge.callback.DeviceBridge
import com.zallerex.mobikeapp.bridge.callback.PortalCallback
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.bridge.input.PortalOutput
import com.zallerex.mobikeapp.linkdispatch.ActivityLinkDispatcher
import com.zallerex.mobikeapp.ui.ZallerexButton
import com.zallerex.mobikeapp.util.UrlHelper
import com.zallerex.mobikeapp.view.SslErrorDialogs

/**
 * dialogContext decides two things: bridge handlers are registered only when it is a
 * ZallerexActivity, and deep links are dispatched only when it is an Activity.
 */
class PrivacyAgreementDialog(private val url: String, private val dialogContext: Context) :
    FlowAlertDialog(dialogContext) {

    private val initialState: Int = 2
    private val timeoutMillis: Int = 300
    val defaultState: Int = 1
    private val alternateState: Int = 2
    /**
     * state is reset to defaultState (1) at each page start, and 200 ms after each page finish it
     * takes pendingState if it is still 1.
     */
    private var state: Int = this.defaultState //1
    private var loadState: Int = 0
    /**
     * pendingState can be read from outside but written only inside the class, and this class
     * never assigns it, so it stays 0.
     */
    var pendingState: Int = 0
        private set
    private var webView: WebView? = null
    protected var bridge: PortalBridge? = null
        private set
    private var clickListener: View.OnClickListener? = null

    /**
     * Portal results are received and discarded.
     */
    private val bridgeCallback: PortalCallback = object : PortalCallback {
        override fun onPortalResult(callback: String, output: PortalOutput) {}
    }

    /**
     * Every handler name registered in createBridge is routed to handleBridgeCall.
     */
    private val bridgeListener: CallbackInvoker = object : CallbackInvoker {
        override fun invoke(code: String, callback: BridgeResultCallback?, data: Any?) {
            handleBridgeCall(code, callback, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Requested before super.onCreate and setContentView, because a window feature cannot be
        // added once content exists.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.custom_complex_dialog)
        this.setupWindow()
    }

    /**
     * findViewById finds views only after setContentView, so this must run after it in onCreate.
     * The changed attributes are written back to the window so they take effect.
     */
    private fun setupWindow() {
        val window = this.window
        val wlp = window?.attributes
        wlp?.height = -2
        wlp?.windowAnimations = R.style.DialogAnimationOnlyIn
        this.window?.attributes = wlp
        this.window?.setBackgroundDrawable(ColorDrawable(0))
        this.webView = findViewById<View>(R.id.web_privacy) as WebView?
        this.configureWebView()
        // Both buttons forward to clickListener, which must tell them apart by the view it
        // receives; until it is set, clicks do nothing.
        val cancelBtn = findViewById<View>(R.id.btn_cancel) as ZallerexButton?
        val agreeBtn = findViewById<View>(R.id.btn_agree) as ZallerexButton?
        cancelBtn?.setOnClickListener {
            clickListener?.onClick(it)
        }
        agreeBtn?.setOnClickListener {
            clickListener?.onClick(it)
        }
    }

    fun setOnClickListener(onClickListener: View.OnClickListener) {
        // The listener is read at click time, so setting it after show still works.
        this.clickListener = onClickListener
    }

    private fun loadInitialUrl() {
        this.loadState = 0
        // loadState is reset to 0 before each load.
        this.webView?.loadUrl(UrlHelper.withCommonParams(this.url, 0, 1))
    }

    private fun configureWebView() {
        val webView = this.webView
        // The !! throws if context is null.
        webView?.setBackgroundColor(ContextCompat.getColor(context!!, android.R.color.transparent))
        this.webView?.setInitialScale(0)
        this.webView?.isVerticalScrollBarEnabled = false
        this.webView?.isHorizontalScrollBarEnabled = false
        this.webView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        this.webView?.settings?.domStorageEnabled = true
        this.webView?.settings?.javaScriptEnabled = true
        this.webView?.settings?.useWideViewPort = true
        this.webView?.settings?.loadWithOverviewMode = true
        // Adds the app's token to the WebView's default user agent instead of replacing it.
        this.webView?.settings?.userAgentString =
            this.webView?.settings?.userAgentString + " Zallerex/8.34.1"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.webView?.settings?.mixedContentMode = 2
        }

        this.webView?.settings?.textZoom = 100
        // These three interface names are removed, and DeviceBridge is then exposed to page
        // scripts as "appmeta".
        this.webView?.removeJavascriptInterface("searchBoxJavaBridge_")
        this.webView?.removeJavascriptInterface("accessibility")
        this.webView?.removeJavascriptInterface("accessibilityTraversal")
        val webMetaBridge = DeviceBridge(context)
        this.webView?.addJavascriptInterface(webMetaBridge, "appmeta")
        this.webView?.webViewClient = object : WebViewClient() {
            override fun onPageStarted(webView: WebView, s: String, favicon: Bitmap?) {
                super.onPageStarted(webView, s, favicon)
                state = defaultState
                // Each navigation updates the bridge's source to the URL now loading.
                webMetaBridge.source = s
            }

            override fun onPageFinished(webView: WebView, s: String) {
                super.onPageFinished(webView, s)
                // History and cache are cleared after every page finish, so back navigation inside
                // the WebView has no earlier page to return to.
                webView.clearHistory()
                webView.clearCache(true)

                //要有个超时重置的机制
                this@PrivacyAgreementDialog.webView?.postDelayed({
                    // If nothing else has changed state since the page started, it takes
                    // pendingState; with pendingState at 0, a finished load goes from 1 to 0.
                    if (state == defaultState) {
                        state = pendingState
                    }
                }, 200)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                var flag: Boolean
                // Example: a "tel:" URL is parsed and passed to openDeepLink, and returning true
                // stops the WebView from loading it; an http or https URL falls through to the
                // default handling and loads in the WebView.
                if (!URLUtil.isNetworkUrl(url)) {
                    val uri = Uri.parse(url)
                    this@PrivacyAgreementDialog.openDeepLink(uri)
                    flag = true
                } else {
                    flag = super.shouldOverrideUrlLoading(view, url)
                }

                return flag
            }

            // WebViews on API 24 and later call this request-based overload; older ones use the
            // string overload above, and both apply the same rule.
            @SuppressLint("NewApi")
            @TargetApi(24)
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                if (!URLUtil.isNetworkUrl(request.url.toString())) {
                    this@PrivacyAgreementDialog.openDeepLink(request.url)
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // super is not called, so the default cancel does not happen here; SslErrorDialogs
                // gets the handler to decide.
                context?.let { SslErrorDialogs.handleSslError(it, handler) }
            }
        }
        // The bridge exists before the first load starts, so deep links from the page can reach
        // it.
        this.bridge = this.createBridge()
        this.loadInitialUrl()
    }

    /**
     * Open so subclasses can supply their own bridge; configureWebView calls it once, during
     * onCreate.
     */
    protected open fun createBridge(): PortalBridge {
        // Handlers are registered only when the dialog is shown from a ZallerexActivity; otherwise
        // the bridge has a listener but no handlers, so "close", "open" and "finish" from the page
        // are ignored.
        return if (dialogContext is ZallerexActivity) {
            val activity = this.dialogContext
            val builder = PortalBridge.Builder()
                .setListener(this.bridgeCallback)
                .registerHandlers(
                    activity,
                    "close",
                    this.bridgeListener
                )
                .registerHandlers(
                    activity,
                    "open",
                    this.bridgeListener
                )
                .registerHandlers(
                    activity,
                    "finish",
                    this.bridgeListener
                )
            builder.build()
        } else {
            PortalBridge.Builder()
                .setListener(this.bridgeCallback)
                .build()
        }
    }

    open fun handleBridgeCall(
        code: String,
        callback: BridgeResultCallback?,
        data: Any?
    ) {
        // "open" is registered too but reaches this when and does nothing unless a subclass
        // overrides the method.
        when (code) {
            "finish", "close" -> {
                this.dismiss()
            }
        }

    }

    override fun dismiss() {
        super.dismiss()
        // The event is written after super.dismiss, so it is logged even though the dialog is
        // already gone.
        Statistics.getChannel().writePageDisappear(
            AppUtil.generatePageInfoKey(this),
            "c_mobaidanche_AGREEMENT_POP_PAGE",
            mapOf(
                "userid" to (InstanceHolderB.getInstance().loginInfoHolder.getCachedLoginInfo()?.userId
                    ?: ""), "action_type" to "OPEN_PAGE"
            )
        )
    }

    override fun show() {
        super.show()
        // userid falls back to "" when no login is cached; both events send "OPEN_PAGE" as
        // action_type.
        Statistics.getChannel().writePageView(
            AppUtil.generatePageInfoKey(this),
            "c_mobaidanche_AGREEMENT_POP_PAGE",
            mapOf(
                "userid" to (InstanceHolderB.getInstance().loginInfoHolder.getCachedLoginInfo()?.userId ?: ""),
                "action_type" to "OPEN_PAGE"
            )
        )
    }

    private fun openDeepLink(uri: Uri) {
        // When dialogContext is not an Activity, the deep link is dropped.
        val activity = this.dialogContext as? Activity
        activity?.let {
            ActivityLinkDispatcher.dispatchDeepLink(it, uri) {
                // When ActivityLinkDispatcher calls this lambda, it passes the URI string on to
                // the bridge.
                bridge?.dispatch(uri.toString())
            }
        }
    }

    companion object

}
