/*
 * Shows a bundled offline HTML page in a WebView and picks the Chinese or English asset from the
 * app language. onCreate sets the layout, configures the view in initWebView, and only then loads
 * the page, so every setting and client is in place before the first load. The page-lifecycle,
 * URL-loading, progress and title overrides only call their superclass versions.
 */
package com.zallerex.mobikeapp.web

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.graphics.Bitmap
import android.graphics.Color
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.android.app.AppContext
import kotlinx.android.synthetic.main.no_network_layout.*

class NoNetWorkActivity : ZallerexActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.no_network_layout)
        setTitle("")
        initWebView()
        val mainUrl: String
        // Any language value beginning with zh selects the Chinese asset. Every other value gets
        // the English one.
        if (AppContext.getInstance().language().startsWith("zh")) {
            mainUrl = "file:///android_asset/html/nonetwork/nonetwork.htm"
        } else {
            mainUrl = "file:///android_asset/html/nonetwork/nonetworken.htm"
        }
        webview_container.loadUrl(mainUrl)
    }


    protected fun initWebView() {
        // A scale of 0 means the WebView uses its default scale. Together with the wide viewport
        // and overview mode set below, this fits the page to the screen width.
        webview_container.setInitialScale(0)
        webview_container.setVerticalScrollBarEnabled(false)
        webview_container.setHorizontalScrollBarEnabled(false)
        // A hardware layer renders the view through the GPU, which the transparent background
        // below is drawn on.
        webview_container.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webview_container.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        webview_container.background.alpha = 0; // 设置填充透明度 范围：0-255
        val webSettings = webview_container.settings
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.domStorageEnabled = true
        // DOM storage, app cache and the database are enabled so the page's scripts can use web
        // storage. LOAD_DEFAULT uses cached content while it is valid and the network otherwise.
        webSettings.setAppCacheEnabled(true)
        webSettings.databaseEnabled = true
        webSettings.savePassword = false
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.javaScriptEnabled = true
        // Pins text zoom at 100 percent so text renders at the page's own size.
        webSettings.textZoom = 100
        // mixedContentMode exists only from API 21. Compatibility mode lets some insecure
        // subresources load inside secure pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        //禁用可能会存在高危风险的JS接口
        webview_container.removeJavascriptInterface("searchBoxJavaBridge_")
        webview_container.removeJavascriptInterface("accessibility")
        webview_container.removeJavascriptInterface("accessibilityTraversal")

        // Returning the superclass result from both shouldOverrideUrlLoading variants lets the
        // WebView load links itself. The String version applies before API 24 and the request
        // version from API 24 on.
        webview_container.setWebViewClient(object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, bitmap: Bitmap?) {
                super.onPageStarted(view, url, bitmap)
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return super.shouldOverrideUrlLoading(view, url)
            }

            @SuppressLint("NewApi")
            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            }
        })

        //设置加载进度监控
        webview_container.setWebChromeClient(object : WebChromeClient() {
            // The title is only passed to super and never applied to the activity, so the empty
            // title set in onCreate stays.
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
            }
        })
    }


}
