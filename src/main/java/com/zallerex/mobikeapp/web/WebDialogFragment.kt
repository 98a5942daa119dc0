/*
 * Hosts a WebView inside a dialog and links it to native code in two ways. A DeviceBridge is
 * exposed to scripts as appmeta, and a PortalBridge whose handlers send close, finish and response
 * back through invoke to dispatchCommand. Results return to the page through onPortalResult, which
 * calls a named function in window.zallerexCallbacks. The bridge is built in onCreateView before
 * the first load. The WebView is destroyed and dropped in onDestroyView, so posts or results after
 * that find null and do nothing.
 */
package com.zallerex.mobikeapp.web

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import com.zallerex.infrastructure.dialog.BaseDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.URLUtil
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.bridge.PortalBridge
import com.zallerex.mobikeapp.bridge.callback.DeviceBridge
import com.zallerex.mobikeapp.bridge.callback.PortalCallback
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.bridge.input.PortalOutput
import com.zallerex.mobikeapp.linkdispatch.ActivityLinkDispatcher
import com.zallerex.mobikeapp.util.UrlHelper

/**
 * A dialog showing the page named by the "url" argument. The page's bridge commands "close",
 * "finish" and "response" reach dispatchCommand, where "close" and "finish" dismiss the dialog.
 */
open class WebDialogFragment : BaseDialogFragment(), CallbackInvoker, PortalCallback {

    /** True from the start of a page load until it has finished. */
    var isReloading = false
        /**
         * Only the page client below changes it.
         */
        private set
    /**
     * Null before onCreateView and after onDestroyView, which is why every use goes through ?.
     */
    private var webView: WebView? = null
    /**
     * Null until onCreateView builds it; deep-link replies that arrive before then are dropped.
     */
    private var bridge: PortalBridge? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This must happen before the dialog's content is set, so it runs first in onCreateView.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val webView = WebView(inflater.context)
        this.webView = webView
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.removeJavascriptInterface("searchBoxJavaBridge_")
        webView.removeJavascriptInterface("accessibility")
        webView.removeJavascriptInterface("accessibilityTraversal")
        val deviceBridge = DeviceBridge(inflater.context)
        // Scripts reach deviceBridge as window.appmeta; its source is updated at every page start
        // below.
        webView.addJavascriptInterface(deviceBridge, "appmeta")
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                isReloading = true
                // Records the URL at the start of every load, redirects included, so deviceBridge
                // always has the current page.
                deviceBridge.source = url
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                isReloading = false
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (URLUtil.isNetworkUrl(url)) {
                    // http and https links load in this WebView as usual.
                    return super.shouldOverrideUrlLoading(view, url)
                }
                // Without an attached activity the link is swallowed: returning true stops the
                // WebView from loading it.
                val host = activity ?: return true
                // Any other scheme goes to the app's deep-link dispatcher, and whatever it hands
                // back is sent to the page through the bridge as a string.
                ActivityLinkDispatcher.dispatchDeepLink(host, Uri.parse(url)) { bridge?.dispatch(it.toString()) }
                return true
            }
        }
        bridge = createBridge()
        // With no url argument nothing loads. Otherwise the URL first gets the app's common
        // parameters, with the flags 0 and 1 passed to UrlHelper.
        arguments?.getString("url")?.let { webView.loadUrl(UrlHelper.withCommonParams(it, 0, 1)) }
        return webView
    }

    private fun createBridge(): PortalBridge {
        val builder = PortalBridge.Builder().setListener(this)
        // Outside a ZallerexActivity the bridge has the listener but no handlers, so close, finish
        // and response reach nothing.
        val host = activity as? ZallerexActivity ?: return builder.build()
        // The fragment handles all three commands itself, so each one arrives in invoke.
        return builder.registerHandlers(host, "close", this)
            .registerHandlers(host, "finish", this)
            .registerHandlers(host, "response", this)
            .build()
    }

    override fun onPortalResult(callbackName: String, output: PortalOutput) {
        // Null when no bridge exists, and then the page receives the text null.
        val result = bridge?.parser?.serializeOutput(output)
        // Posted to the WebView's thread, where loadUrl must run. callbackName goes in as given,
        // so 3 gives window.zallerexCallbacks[3](...).
        webView?.post { webView?.loadUrl("javascript:window.zallerexCallbacks[$callbackName]($result)") }
    }

    override fun invoke(jsNamespace: String, resultCallback: BridgeResultCallback?, data: Any?) {
        // Forwards the call unchanged, so subclasses change the behaviour by overriding
        // dispatchCommand.
        dispatchCommand(jsNamespace, resultCallback, data)
    }

    open fun dispatchCommand(command: String, callback: BridgeResultCallback?, data: Any?) {
        // Any other command, response included, is ignored here, and callback is never called.
        when (command) {
            "close", "finish" -> dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        // destroy releases the WebView; clearing the field makes later onPortalResult posts do
        // nothing.
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }
}
