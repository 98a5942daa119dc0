/*
 * Abstract base for terms screens that load a URL into a WebView and offer agree and disagree
 * buttons, which subclasses handle by overriding onClickAgree and onClickDisagree. preCreateView
 * reads the url and title extras before onCreate binds the views and starts loading, so both
 * extras must be present. A loading view covers the page until it finishes, and the unavailable
 * view takes over when the network is missing. Back presses are ignored.
 */
package com.zallerex.mobikeapp.ui.tos

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.model.utils.NetworkUtils
import com.zallerex.mobikeapp.widget.LoadingPageView
import com.zallerex.mobikeapp.widget.NetworkUnavailableView
import android.content.Intent

/**
 * 用户同意协议
 *
 */
abstract class TosConsentActivity : ZallerexActivity(false) {

    companion object {

        private const val KEY_URL = "url"
        private const val KEY_TITLE = "title"
        private const val KEY_KILL = "killAppOnDisagree"

        /**
         * Builds the Intent from the application context, putting in the URL and title extras that
         * preCreateView reads back.
         */
        fun createIntent(url: String, clazz: Class<*>, title: String): Intent {
            val context = com.zallerex.android.app.AppContext.context()

            val intent = Intent(context, clazz)
            intent.putExtra(KEY_URL, url)
            intent.putExtra(KEY_TITLE, title)
            return intent
        }
    }

    @JvmField
    @BindView(R.id.loading_page_view)
    var loadingView: LoadingPageView? = null
    @JvmField
    @BindView(R.id.network_unavailable_view)
    var unavailableView: NetworkUnavailableView? = null
    @JvmField
    @BindView(R.id.webview_terms)
    var webview: WebView? = null

    /**
     * Both are set in preCreateView, and reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var title: String
    lateinit var url: String
    /**
     * 用户可以选择不同意，有些强制用户的重新签约的时候，会弹给用户，用户不同意APP闪退
     */
    private var killAppOnDisagree = false

    fun getTosTitle(): String {
        return title
    }

    override fun preCreateView(savedInstanceState: Bundle?) {
        super.preCreateView(savedInstanceState)
        // The !! makes a missing title or URL extra throw NullPointerException here, before any
        // view exists.
        title = intent.getStringExtra(KEY_TITLE)!!
        url = intent.getStringExtra(KEY_URL)!!
        killAppOnDisagree = intent.getBooleanExtra(KEY_KILL, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms)
        initToolbarAsActionBarByViewId()
        ButterKnife.bind(this)
        setTitle(title)
        getSupportActionBar()?.setDisplayHomeAsUpEnabled(false)
        //设置WebView的一些基本属性
        configureWebView()
        //设置loadingView和networkUnavailableView的背景颜色
        loadingView?.setBackgroundColor(Color.WHITE)
        unavailableView?.setBackgroundColor(Color.WHITE)
        //设置按钮的点击背景
        findViewById<View>(R.id.btn_agree_terms)!!
                .setBackgroundDrawable(com.zallerex.android.graphics.rippleColor(
                        null,
                        com.zallerex.theme.ThemeColors.TRANSLUCENT_BLACK
                ))
        findViewById<View>(R.id.btn_disagree_terms)!!
                .setBackgroundDrawable(com.zallerex.android.graphics.rippleColor(
                        null,
                        com.zallerex.theme.ThemeColors.TRANSLUCENT_BLACK
                ))
        if (TextUtils.isEmpty(url)) {
            finish()
        }
        // Without network nothing is loaded here, and onClickUnavailable makes the first load once
        // the network is back.
        if (NetworkUtils.isNetworkAvailable(this)) {
            webview?.loadUrl(url)
            loadingView?.showLoading()
            unavailableView?.setVisibility(View.GONE)
        }
    }

    private fun configureWebView() {
        // A scale of 0 leaves the initial zoom to the WebView, which fits the page width because
        // of the wide viewport and overview mode set below.
        webview?.setInitialScale(0)
        webview?.setVerticalScrollBarEnabled(false)
        webview?.setHorizontalScrollBarEnabled(false)
        webview?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        val webSettings = webview?.settings
        if (webSettings != null) {
            webSettings.useWideViewPort = true
            webSettings.loadWithOverviewMode = true
            webSettings.domStorageEnabled = true
            webSettings.setAppCacheEnabled(true)
            webSettings.setDatabaseEnabled(true)
            webSettings.setSavePassword(false)
            webSettings.cacheMode = WebSettings.LOAD_DEFAULT
            webSettings.javaScriptEnabled = true
            webSettings.pluginState = WebSettings.PluginState.ON
            webSettings.userAgentString = (webSettings.userAgentString
                    + " Zallerex/8.34.1")
        }
        //Remove system js bridge
        webview?.removeJavascriptInterface("searchBoxJavaBridge_")
        webview?.removeJavascriptInterface("accessibility")
        webview?.removeJavascriptInterface("accessibilityTraversal")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some insecure subresources, such as
            // images, that the stricter mode would block.
            webview?.getSettings()?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        // Looks the view up again instead of using the bound field, so the callbacks below hold a
        // non-null reference. The cast throws if the layout lacks this view.
        val loadingView = findViewById<View>(R.id.loading_page_view) as LoadingPageView
        webview?.webViewClient = LoadingWebViewClient(loadingView)
        webview?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Progress of 100 hides the loading view. Any lower progress update that arrives
                // while offline swaps in the unavailable view.
                if (100 == newProgress) {
                    loadingView.hideLoading()
                } else if (!NetworkUtils.isNetworkAvailable(this@TosConsentActivity)) {
                    loadingView.hideLoading()
                    unavailableView?.setVisibility(View.VISIBLE)
                }
                super.onProgressChanged(view, newProgress)
            }
        }
    }

    @OnClick
    fun onClickUnavailable(networkUnavailableView: View) {
        // Does nothing while still offline. Otherwise it reloads if the WebView already has a URL,
        // or makes the first load of url, as when the screen opened without network.
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadingView?.showLoading()
            networkUnavailableView.setVisibility(View.GONE)
            if (!TextUtils.isEmpty(webview?.getUrl())) {
                webview?.reload()
            } else {
                webview?.loadUrl(url)
            }
        }
    }

    /**
     * Not calling super means back never closes the screen, so it is left only through the agree
     * and disagree handlers or finish.
     */
    override fun onBackPressed() {
        //do not back press
    }

    /**
     * Shows the loading view at each page start and hides it at each finish, which covers later
     * navigations as well as the first load.
     */
    private class LoadingWebViewClient constructor(private val loadingView: LoadingPageView) : WebViewClient() {

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            loadingView.showLoading()
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            loadingView.hideLoading()
        }
    }

    @OnClick
    /**
     * 用户点击同意
     */
    open fun onClickAgree() {

    }

    @OnClick
    /**
     * 用户点击不同意
     */
    open fun onClickDisagree() {

    }
}
