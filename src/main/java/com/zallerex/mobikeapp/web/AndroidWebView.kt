/*
 * Wraps a platform WebView behind the BaseWebView interface and forwards navigation, page-load,
 * progress, title and download events to callbacks. Every member reads the lateinit androidWeb, so
 * initWebSettings must assign it first. That method also installs the DeviceBridge script
 * interface, the nested view and chrome clients, and the page settings. ZallerexWebViewClient
 * keeps all navigation inside this WebView: network URLs are loaded again with common parameters
 * added, and other URLs go to iViewClient. initialize tears the view down and destroys it, so
 * nothing should use the WebView after that.
 */
package com.zallerex.mobikeapp.web

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Picture
import android.net.http.SslError
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zallerex.android.app.AppContext
import com.zallerex.mobikeapp.bridge.callback.DeviceBridge
import com.zallerex.mobikeapp.util.UrlHelper
import com.zallerex.mobikeapp.view.SslErrorDialogs
import com.synovia.yi.R

class AndroidWebView(context: Context,iWebViewDownload: StringCallback): BaseWebView(context) {

    /**
     * Sends the page title to iChromeClientListner.onUrl when that listener is set, and sends each
     * progress value (0 to 100) to listener.
     */
    open class CommonZallerexWebChromeClient(private val iChromeClientListner: UrlCallback?, private val listener: ProgressCallback) : WebChromeClient() {

        override fun onReceivedTitle(view: WebView, title: String?) {
            super.onReceivedTitle(view, title)
            iChromeClientListner?.onUrl(title)
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            listener.onProgress(newProgress)
            super.onProgressChanged(view, newProgress)
        }

    }

    /**
     * Passes on only the download URL; the user agent, content disposition, MIME type and length
     * are dropped.
     */
    private val downloadListener : DownloadListener = DownloadListener { url, _, _, _, _ ->
        iWebViewDownload.onResult(url)
    }

    /**
     * Runs after the base constructor, so androidWeb must already be assigned by then; reading an
     * unassigned lateinit property throws UninitializedPropertyAccessException.
     */
    init {
        androidWeb.setDownloadListener(downloadListener)
    }

    lateinit var androidWeb: WebView

    /**
     * Kept so onPageStarted can give the bridge the URL now loading; it stays null until
     * initWebSettings runs.
     */
    var zallerexMetaJsInterface : DeviceBridge? = null

    override val layoutId: Int get() = com.zallerex.mobikeapp.R.layout.layout_normal_webview

    /**
     * Tears the view down: it is detached from its parent before destroy, and JavaScript is
     * switched off and history cleared first. An exception from destroy is reported through
     * AppContext instead of reaching the caller.
     */
    override fun initialize(){
        val webView = androidWeb
        val parentView = webView.parent
        if (parentView != null) {
            (parentView as ViewGroup).removeView(webView)
        }
        webView.stopLoading()
        webView.settings.javaScriptEnabled = false

        webView.clearHistory()
        webView.clearView()
        webView.removeAllViews()
        try {
            webView.destroy()
        } catch (e: Exception) {
            AppContext.instance().reportException(e)
        }
    }

    inner class ZallerexWebViewClient : WebViewClient() {

        @SuppressLint("NewApi")
        @TargetApi(Build.VERSION_CODES.N)
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            // Every branch returns true, so the WebView never navigates by itself. A non-network
            // URL, such as a tel: link, is handed to iViewClient and never loaded, whether or not
            // iViewClient is set.
            if (!URLUtil.isNetworkUrl(request.url.toString())) {
                iViewClient?.onError(request.url.toString())?:return true

                return true
            }
            // Network URLs are loaded again here so that UrlHelper.withCommonParams can add its
            // parameters to every in-page navigation.
            view.loadUrl(UrlHelper.withCommonParams(request.url.toString(), 1, 0, 4))
            return true
         }

        /**
         * Older-API overload with the same routing, except that non-network URLs go to onRefresh.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (!URLUtil.isNetworkUrl(url)) {
                iViewClient?.onRefresh(url) ?: return true

                return true
            }
            view.loadUrl(UrlHelper.withCommonParams(url, 1, 0, 4))
            return true
        }

        /**
         * SslErrorDialogs receives the handler and decides whether the load goes on or is
         * cancelled.
         */
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            SslErrorDialogs.handleSslError(context, handler)
        }

        override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
            super.doUpdateVisitedHistory(view, url, isReload)
            iViewClient?.onOpenPage(url)
        }

        /**
         * Load state 0 marks a page starting and 1 in onPageFinished marks it done; the bridge's
         * source is set to the URL being loaded.
         */
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            iViewClient?.onClose(url)
            this@AndroidWebView.onLoadStateChanged(0)
            zallerexMetaJsInterface?.source = url
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            iViewClient?.onShare(url)
            this@AndroidWebView.onLoadStateChanged(1)
        }
    }
    
    /**
     * These values are read live from the WebView and its settings, not from the backing field.
     */
    override var url: String? = null
        get() = androidWeb.getUrl()

    override var builtInZoomControls: Boolean? = null
        get() = androidWeb.settings.builtInZoomControls

    override var allowFileAccess : Boolean? = null
        get() = androidWeb.settings.allowFileAccess

    override var displayZoomControls : Boolean? = null
        get() = androidWeb.settings.displayZoomControls

    override fun setCacheMode(mode: Int) {
        val settings = androidWeb.settings
        settings?.apply { cacheMode = mode }
    }

    override fun reload() {
        androidWeb.reload()
    }

    /**
     * Below KitKat the script runs through loadUrl, which needs the javascript: prefix. From
     * KitKat on, evaluateJavascript takes bare code, so every javascript: occurrence is removed;
     * for example, javascript:foo() becomes foo(). No result callback is passed.
     */
    override fun runScript(js: String) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            androidWeb.loadUrl(js)
        } else {
            androidWeb.evaluateJavascript(js.replace("javascript:", ""), null)
        }
    }

    override fun capturePicture(): Picture {
        return androidWeb.capturePicture()
    }

    /**
     * Only clears history; the chrome client is attached in initWebSettings.
     */
    override fun createWebChromeClient() {
        androidWeb.clearHistory()
    }

    @SuppressLint("AddJavascriptInterface")
    override fun initWebSettings() {
        // This is the only place androidWeb is assigned, so this method must run before any other
        // member.
        androidWeb = view.findViewById(R.id.webview_container)!!
        androidWeb.setInitialScale(0)
        androidWeb.setLayerType(View.LAYER_TYPE_NONE, null)
        // Page scripts see this object as window.appmeta; the reference is kept for onPageStarted.
        zallerexMetaJsInterface = DeviceBridge(androidWeb.context).also {
            androidWeb.addJavascriptInterface(it, "appmeta")
        }
        androidWeb.setVerticalScrollBarEnabled(false)
        // Drop the script bridges the system WebView registers by default
        androidWeb.removeJavascriptInterface("searchBoxJavaBridge_")
        androidWeb.removeJavascriptInterface("accessibility")
        androidWeb.removeJavascriptInterface("accessibilityTraversal")
        androidWeb.webViewClient = ZallerexWebViewClient()
        androidWeb.webChromeClient = CommonZallerexWebChromeClient(iChromeClientListner,this@AndroidWebView)

        val settings = androidWeb.settings
        settings?. apply {
            savePassword = false
            useWideViewPort = true
            loadWithOverviewMode = true
            domStorageEnabled = true
            setAppCacheEnabled(true)
            databaseEnabled = true
            savePassword = false
            cacheMode = WebSettings.LOAD_DEFAULT
            javaScriptEnabled = true
            pluginState = WebSettings.PluginState.ON
            textZoom = 100
            // Adds to the platform's default agent string instead of replacing it.
            userAgentString = userAgentString + " Zallerex/8.34.1"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mixedContentMode = 2
            }
        }
    }

    override fun onResume() {
        androidWeb.onResume()
    }

    override fun onPause() {
        androidWeb.onPause()
    }

    override fun goBack() {
        androidWeb.goBack()
    }

    override fun canGoBack(): Boolean?{
        return androidWeb.canGoBack()
    }

    override fun stopLoading() {
        androidWeb.stopLoading()
    }

    /**
     * If the WebView already has a current URL, that page is reloaded and url is ignored; url is
     * loaded only when the WebView has none. For example, while showing page A, loadUrlInternal(B)
     * reloads A.
     */
    override fun loadUrlInternal(url: String?) {
        when(TextUtils.isEmpty(androidWeb.getUrl())){
            false ->  androidWeb.reload()
            else -> androidWeb.loadUrl(url)
        }
    }

    /**
     * Records loadStartTime before loading; a null url loads the empty string.
     */
    override fun loadPage(url: String?) {
        loadStartTime = System.currentTimeMillis()
        androidWeb.loadUrl(url ?: "")
    }

    override val loadUrl: String
        get() = androidWeb.url ?: ""

    /**
     * hitTestResult describes the element last touched: its type and its extra value, such as a
     * link or image URL.
     */
    override val testResult: TestResult
        get() = TestResult(androidWeb.hitTestResult?.type, androidWeb.hitTestResult?.extra)

    override fun setSupportZoom(supportZoom: Boolean) {
        androidWeb.settings.setSupportZoom(supportZoom)
    }

    override fun getWebView(): View {
        return androidWeb
    }

    /**
     * Replacing ZallerexWebViewClient stops the load-state updates, the bridge source updates and
     * the URL routing it does.
     */
    internal fun setAndroidViewClient(viewClient: WebViewClient){
        androidWeb.webViewClient = viewClient
    }

    internal fun setAndroidChromeClient(chromeClient: WebChromeClient){
        androidWeb.webChromeClient = chromeClient
    }
}
