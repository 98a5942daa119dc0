/*
 * Hosts an insurance web flow in AndroidWebActivity and builds its own back navigation from pages
 * that match a whitelist of URL fragments. When such a page finishes loading, onPageFinished
 * stores its URL in pageUrls under the matching fragment and pushes it on historyStack.
 * onBackPressed pops these entries, skipping any that share the current page's fragment, and
 * reloads the previous one. The default back runs once the stack is empty. ZhongAnWebClient sends
 * zallerex-scheme links to the link dispatcher, and weixin, alipay and PDF URLs to outside apps,
 * showing an alert when no app opens them.
 */
package com.zallerex.mobikeapp.web

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.linkdispatch.ActivityLinkDispatcher
import com.zallerex.mobikeapp.view.SslErrorDialogs
import java.util.Stack

class ZhongAnActivity : AndroidWebActivity() {
    /**
     * Works together with pageUrls: each whitelist fragment has at most one URL on this stack at a
     * time.
     */
    private val historyStack : Stack<String> = Stack()
    private val pageUrls: HashMap<String, String> = HashMap()

    companion object {
        // Matching is by substring, and HashSet order is unspecified, so a URL holding several
        // fragments may match any one of them.
        private val whitelist : HashSet<String> = HashSet<String>()
        init {
            whitelist.add("app/insurance_zallerex/")
            whitelist.add("zhongan.com/zallerexInsurance/apply")
            whitelist.add("/app/insurance_mine/")
        }

        fun createIntent(context: Context, title: String, url: String): Intent {
            return Intent(context, ZhongAnActivity::class.java).apply {
                putExtra("com.zallerex.extra.webview.title", title)
                putExtra("com.zallerex.extra.webview.url", url)
            }
        }
    }

    override fun handleIntent(intent: Intent?) {
        super.handleIntent(intent)

        intentParams?.backOrFinish = true
    }

    override fun initOverlay(): WebViewClient? {
        return ZhongAnWebClient()
    }

    private fun findMatch(url: String?, matchArray : Collection<String>) : String? {
        return matchArray.find { entry -> url != null && url.contains(entry) }
    }

    /**
     * Hands URLs ending in ".pdf" or ".PDF" to an outside viewer and reports them as handled; a
     * mixed case such as ".Pdf" is not caught.
     */
    private fun processImage(url : String): Boolean {
        if (TextUtils.isEmpty(url))
            return false

        if (url.endsWith(".pdf") || url.endsWith(".PDF")) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: Exception) {
                AlertDialog.Builder(this).setMessage(getString(R.string.zallerex_app_not_install))
                        .setNegativeButton(getString(R.string.zallerex_know_ok), null).show()
            }
            return true
        }

        return false
    }

    private fun isTrackDetailPage(url : String) : Boolean {
        if (url.contains("weixin://")) {
            val uri: Uri = Uri.parse(url)

            val intent = Intent(Intent.ACTION_VIEW, uri)
            try {
                startActivity(intent)
            } catch (e: Exception) {
                AlertDialog.Builder(this).setMessage(getString(R.string.zallerex_wx_app_install_hint))
                        .setPositiveButton(getString(R.string.zallerex_know_ok), null).show()
            }

            return true
        }

        return false
    }

    private fun downloadApk(url : String) : Boolean {
        // The "alipay" prefix also covers "alipays:", so any URL starting with alipay is sent out.
        if (url.startsWith("alipays:") || url.startsWith("alipay")) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: Exception) {
                AlertDialog.Builder(this).setMessage(getString(R.string.zallerex_app_not_install))
                        .setNegativeButton(getString(R.string.zallerex_know_ok), null).show()
            }

            return true
        }

        return false
    }

    /**
     * E.g. with stack [A(apply), B(mine)] and B current: B is popped, it matches the current
     * fragment, so it recurses. A is then popped and loaded. A's key was removed, so when A
     * finishes loading, onPageFinished records it again.
     */
    override fun onBackPressed() {
        if (historyStack.size > 0) {
            val lastUrl = historyStack.pop()
            val match = findMatch(lastUrl, whitelist)
            pageUrls.remove(match)

            if (match == findMatch(currentUrl, whitelist))
                onBackPressed()
            else
                webView.loadPage(lastUrl)
        }
        else
            super.onBackPressed()
    }

    inner class ZhongAnWebClient : WebViewClient() {
        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            super.doUpdateVisitedHistory(view, url, isReload)

            // Once history updates with a reload pending, the chrome client is recreated once and
            // the flag is cleared.
            if (reloadPending) {
                webView.createWebChromeClient()
                reloadPending = false
            }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // The previous page's menu icon and title are dropped, and the options menu is rebuilt
            // for the new URL.
            currentUrl = url
            menuIconUrl = null
            menuTitle = null

            invalidateOptionsMenu()
        }

        override fun onPageFinished(view: WebView?, url: String) {
            super.onPageFinished(view, url)

            val key: String? = findMatch(url, whitelist)
            if (key != null) {
                // Add to history stack if key is found
                if (URLUtil.isNetworkUrl(url) && pageUrls.get(key) == null) {
                    // Only http or https pages are recorded, and only the first one per fragment,
                    // until back navigation removes that key.
                    pageUrls.put(key, url)
                    historyStack.push(url)
                }
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
            val uri = Uri.parse(url)
            // The zallerex scheme is routed by the dispatcher and never reaches the WebView.
            if ("zallerex" == uri.scheme) {
                // The dispatcher gets a callback that hands the raw URL to wormhole when wormhole
                // is not null.
                ActivityLinkDispatcher.dispatchDeepLink(this@ZhongAnActivity, uri) { wormhole?.dispatch(url) }
                return true
            }
            // Checks run in order: weixin, then alipay, then PDF. The first hit consumes the URL;
            // otherwise the WebView default decides.
            return if (isTrackDetailPage(url) || downloadApk(url) || processImage(url)) true else super.shouldOverrideUrlLoading(view, url)
        }

        @TargetApi(Build.VERSION_CODES.N)
        @SuppressLint("NewApi")
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val uri = request.url
            if ("zallerex" == uri.scheme) {
                ActivityLinkDispatcher.dispatchDeepLink(this@ZhongAnActivity, uri) { wormhole?.dispatch(uri.toString()) }
                return true
            }
            val url = uri.toString()
            return if (isTrackDetailPage(url) || downloadApk(url) || processImage(url)) true else super.shouldOverrideUrlLoading(view, request)
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError) {
            // super is not called, so SslErrorDialogs alone decides whether the handler proceeds
            // or cancels.
            SslErrorDialogs.handleSslError(this@ZhongAnActivity, handler)
        }
    }
}
