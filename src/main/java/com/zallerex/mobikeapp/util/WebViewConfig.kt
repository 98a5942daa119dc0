/*
 * Carries the settings for opening a web page screen and moves them through an Intent. toIntent
 * writes each field as an extra on an ACTION_VIEW intent whose data is the uri deep link, and
 * fromIntent reads them back on the receiving side. Callers start from the Factory methods, which
 * give either a ready intent or a WebViewBuilder whose chained calls change one private config
 * before build. The extra keys in toIntent and fromIntent must match pair by pair, or a value
 * silently falls back to its default.
 */
package com.zallerex.mobikeapp.util

import android.content.Intent
import android.net.Uri
import zallerex.android.common.services.ServiceLocator

/*
 * WebView config model with an intent factory and a builder.
 */
class WebViewConfig {

    /**
     * A named companion, so Java callers use WebViewConfig.Factory.buildUrlIntent, while Kotlin
     * callers can write WebViewConfig.buildUrlIntent.
     */
    companion object Factory {
        fun buildUrlIntent(url: String): Intent {
            // Only url is set; every other field keeps its declared default.
            return WebViewConfig().apply { this.url = url }.toIntent()
        }

        /**
         * Both arguments may be null. putExtra then stores null, and fromIntent reads null back.
         */
        fun buildTitledUrlIntent(url: String?, title: String?): Intent {
            return WebViewConfig().apply { this.url = url; this.title = title }.toIntent()
        }

        fun builderForUrl(url: String): WebViewBuilder {
            // The title starts as an empty string here, while builderForTitledUrl keeps whatever
            // title it is given, null included.
            return WebViewBuilder(url, "")
        }

        fun builderForTitledUrl(url: String?, title: String?): WebViewBuilder {
            return WebViewBuilder(url, title)
        }

        fun fromIntent(data: Intent?): WebViewConfig {
            return WebViewConfig().apply {
                if (data != null) {
                    this.noTitle = data.getBooleanExtra("com.zallerex.extra.webview.no_title", false)
                    // When the extra is missing this reads true, although a newly made config
                    // starts backOrFinish at false.
                    this.backOrFinish = data.getBooleanExtra("com.zallerex.extra.webview.back_or_finish", true)
                    this.backOrFinishIc = data.getBooleanExtra("com.zallerex.extra.webview.back_or_finish_ic", true)
                    this.title = data.getStringExtra("com.zallerex.extra.webview.title")
                    this.url = data.getStringExtra("com.zallerex.extra.webview.url")
                    this.urlIntercept = data.getBooleanExtra("com.zallerex.extra.webview.url_intercept", false)
                    this.source = data.getIntExtra("com.zallerex.extra.webview.source", 0)
                    // A missing string extra reads as null here, while a newly made config starts
                    // sourceExt and sourceExt2 at an empty string.
                    this.sourceExt = data.getStringExtra("com.zallerex.extra.webview.source.ext")
                    this.sourceExt2 = data.getStringExtra("com.zallerex.extra.webview.source.ext2")
                    this.needReload = data.getBooleanExtra("com.zallerex.extra.webview.need_reload", false)
                    this.isOpenCache = data.getBooleanExtra("com.zallerex.extra.webview.is_open_cache",true)
                }
            }
        }
    }

    interface Defaults {
        companion object Limits {
            /**
             * Reached as WebViewConfig.Defaults.LIMIT through the interface's companion object.
             */
            val LIMIT = 100
        }
    }

    /**
     * toIntent parses this into the intent's data, and withDeepLink replaces it.
     */
    var uri: String = "zallerex://home/web"
    var title: String? = null
    var url: String? = null
    var source: Int = 0
    var sourceExt: String? = ""
    var sourceExt2: String? = ""
    var backOrFinish: Boolean = false
    var backOrFinishIc: Boolean = true
    var noTitle: Boolean = false
    var urlIntercept: Boolean = false
    var needReload: Boolean = false
    var isOpenCache:Boolean = true


    /**
     * Every field except uri goes in as an extra, and uri becomes the intent data. Null strings
     * are stored as null values rather than left out.
     */
    fun toIntent(): Intent {
        return Intent(Intent.ACTION_VIEW, Uri.parse(uri)).apply {
            putExtra("com.zallerex.extra.webview.title", title)
            putExtra("com.zallerex.extra.webview.url", url)
            putExtra("com.zallerex.extra.webview.back_or_finish", backOrFinish)
            putExtra("com.zallerex.extra.webview.back_or_finish_ic", backOrFinishIc)
            putExtra("com.zallerex.extra.webview.no_title", noTitle)
            putExtra("com.zallerex.extra.webview.url_intercept", urlIntercept)
            putExtra("com.zallerex.extra.webview.source", source)
            putExtra("com.zallerex.extra.webview.source.ext", sourceExt)
            putExtra("com.zallerex.extra.webview.source.ext2", sourceExt2)
            putExtra("com.zallerex.extra.webview.need_reload", needReload)
            putExtra("com.zallerex.extra.webview.is_open_cache",isOpenCache)
        }
    }

    /**
     * Wraps one WebViewConfig. Each with-style call changes it and returns the same builder so
     * calls can chain, and the last call that touches a field wins.
     */
    class WebViewBuilder(url: String?, title: String?) {
        private val webViewConfig = WebViewConfig()

        init {
            webViewConfig.apply { this.title = title; this.url = url }
        }

        fun withBackOrFinish(): WebViewBuilder {
            webViewConfig.apply { this.backOrFinish = true }
            return this
        }

        fun withoutBackOrFinishIc(): WebViewBuilder {
            webViewConfig.apply { this.backOrFinishIc = false }
            return this
        }

        fun withNoTitle(): WebViewBuilder {
            webViewConfig.apply { this.noTitle = true }
            return this
        }

        fun withUrlIntercept(): WebViewBuilder {
            webViewConfig.apply { this.urlIntercept = true }
            return this
        }

        fun withNeedReload(): WebViewBuilder {
            webViewConfig.apply { this.needReload = true }
            return this
        }

        fun withDeepLink(deepLink: String): WebViewBuilder {
            webViewConfig.apply { this.uri = deepLink }
            return this
        }

        fun withSource(source: Int): WebViewBuilder {
            webViewConfig.apply { this.source = source }
            return this
        }

        fun withSourceExt(ext: String?): WebViewBuilder {
            // A null ext is stored as "", so the extra a builder writes is never null.
            webViewConfig.apply { this.sourceExt = ext ?: "" }
            return this
        }

        fun withSourceExt2(ext2: String?): WebViewBuilder {
            webViewConfig.apply { this.sourceExt2 = ext2 ?: "" }
            return this
        }

        // The wallet's callers name these: a page with its title bar, one without (full screen),
        // one reloaded on return, one that gets the rider's id and token on its URL.
        fun showTitleBar(): WebViewBuilder {
            // Sets noTitle back to false, undoing an earlier withNoTitle, fullScreen or
            // transparentStatusBar call if it comes after them.
            webViewConfig.apply { this.noTitle = false }
            return this
        }

        fun fullScreen(): WebViewBuilder = withNoTitle()

        // The web screen has no status-bar setting: a page drawn under the status bar is one without a title bar.
        fun transparentStatusBar(): WebViewBuilder = withNoTitle()

        fun enableRefresh(): WebViewBuilder = withNeedReload()

        /**
         * Reads the account's userId and accessToken at call time and appends them as the userid
         * and accesstoken query parameters to the url set so far; a null url stays null. Each call
         * appends another pair, so call it once and after the url is final. For example, a url
         * ending in ?a=1 ends in ?a=1&userid=…&accesstoken=….
         */
        fun withToken(): WebViewBuilder {
            webViewConfig.apply {
                this.url = url?.let { Uri.parse(it).buildUpon()
                        .appendQueryParameter("userid", ServiceLocator.getAccount().userInfo.userId)
                        .appendQueryParameter("accesstoken", ServiceLocator.getAccount().userInfo.accessToken)
                        .build().toString() }
            }
            return this
        }

        /**
         * Each call makes a new Intent from the current config, so later builder calls don't
         * change intents already built.
         */
        fun build(): Intent {
            return webViewConfig.toIntent()
        }


    }
}
