/*
 * Records the network URLs of pages whose address contains one of two fixed path fragments, and
 * replays them newest first when back navigation is checked. onPageUrl stores at most one URL per
 * fragment, in both a map and a stack. shouldIntercept pops the newest URL and clears its map
 * entry, then loads it in the view unless it has the same fragment as the URL last given to onUrl.
 */
package com.zallerex.mobikeapp.bridge.urlintercept

import android.webkit.URLUtil
import com.zallerex.mobikeapp.web.BaseWebView
import java.util.HashMap
import java.util.HashSet
import java.util.Stack

class UrlInterceptor : UrlInterceptListener {

    private var currentUrl: String? = null

    /**
     * url关联Stack
     */
    private val urlStack = Stack<String>()

    /**
     * 已经打开的页面；根据path区分；
     */
    private val openedUrls = HashMap<String, String>()

    override fun onUrl(currentUrl: String) {
        this.currentUrl = currentUrl
    }

    override fun onPageUrl(view: BaseWebView, url: String) {
        // The first fragment found in HashSet iteration order wins, so a URL holding both
        // fragments may map to either.
        val pathMatchedExactly = findMatchingPath(url, ignoredPaths)
        if (pathMatchedExactly != null) {
            // 1. 捕获刚才的url
            if (URLUtil.isNetworkUrl(url) && openedUrls[pathMatchedExactly] == null) {
                // This map entry blocks further pushes for the same fragment until shouldIntercept
                // pops it.
                openedUrls.put(pathMatchedExactly, url)
                urlStack.push(url)
            }
        }
    }

    /**
     * 找到在paths集合中相匹配的字符串
     * @param url
     * @param paths
     * @return 如真找到，返回对应的mappingPath。不存在返回null
     */
    private fun findMatchingPath(url: String?, paths: Collection<String>): String? {
        for (it in paths) {
            // This is a plain substring test, so the fragment may appear anywhere in the URL.
            if (url!!.contains(it)) return it
        }
        return null
    }

    companion object {

        /**
         * These fragments are shared by every instance and are fixed once, when the class loads.
         */
        private val ignoredPaths = HashSet<String>()

        init {
            ignoredPaths.add("h5/car_cost_detail/")
            ignoredPaths.add("h5/track/")
        }

    }

    override fun shouldIntercept(view: BaseWebView?): Boolean {
        if (urlStack.size > 0) {
            val link = urlStack.pop()
            val preMatchedPath = findMatchingPath(link, ignoredPaths)
            openedUrls.remove(preMatchedPath)
            // Example: if the stack is [A] with A under "h5/track/" and the current URL is also
            // under "h5/track/", then A is dropped, the recursion finds the stack empty, and it
            // returns false.
            if (preMatchedPath == findMatchingPath(currentUrl, ignoredPaths)) {
                // 与当前页面相同，继续回退
                // Returns the result of the recursive call, so the caller sees an interception
                // whenever an earlier page was loaded.
                return shouldIntercept(view)
            }
            view?.loadPage(link)
            return true
        }
        return false
    }
}
