/*
 * Hosts a KNB web page and connects it to the app. The page URL and title come from the launch
 * arguments, non-network "open" bridge links are routed through ActivityLinkDispatcher, and a
 * local broadcast closes the screen. onCreate registers the receiver, and onDelegateReady attaches
 * the listeners and builds the PortalBridge. registerHandler then sets the title bar and
 * background and loads the URL; onNewIntent repeats that step, and onDestroy removes the receiver.
 */
package com.zallerex.mobikeapp.web.knb

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import android.webkit.ConsoleMessage
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import com.zallerex.mobikeapp.bridge.PortalBridge
import com.zallerex.mobikeapp.bridge.callback.PortalCallback
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.bridge.input.PortalOutput
import com.zallerex.mobikeapp.linkdispatch.ActivityLinkDispatcher
import com.zallerex.mobikeapp.util.UrlHelper
import com.zallerex.mobikeapp.web.CallbackInvoker
import com.sankuai.meituan.android.knb.base.BaseKNBWebViewActivity
import com.sankuai.meituan.android.knb.listener.PageListener
import com.sankuai.meituan.android.knb.listener.FileAndConsoleListener

class KNBWebActivity : BaseKNBWebViewActivity(), PortalCallback,CallbackInvoker,PageListener,FileAndConsoleListener {

    override fun onDelegateReady() {
        super.onDelegateReady()
        delegate?.setFileListener(this)
        delegate?.setPageListener(this)
        bridge = PortalBridge.Builder()
            .setListener(this)
            .registerOpenHandler(this,"open",this)
            .build()
    }

    override fun onPortalResult(callback: String, output: PortalOutput) {
    }

    override fun registerHandler() {
        super.registerHandler()
        // Sets the title bar, background and title before the URL loads; the "url" argument uses
        // the key that newIntent writes.
        resetPendingResult()
        buildArguments().getString("url")?.apply {
            loadUrl(this)
        }
    }

    /**
     * Kept so that onDestroy unregisters the same instance that onCreate registered.
     */
    private var receiver: KNBReceiver? = null
    private var bridge: PortalBridge? = null
    private val uiHelper = com.dianping.titans.ui.SearchTitleBarHelper()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        receiver = KNBReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.zallerex.android.knb")
        receiver?.apply {
            LocalBroadcastManager.getInstance(this@KNBWebActivity).registerReceiver(this, intentFilter)

        }
    }

    override fun onDestroy() {

        super.onDestroy()
        receiver?.apply {
            LocalBroadcastManager.getInstance(this@KNBWebActivity).unregisterReceiver(this)
        }
    }

    companion object factory {
        /**
         * Runs the URL through UrlHelper.withCommonParams and stores the result as both the intent
         * data and the "url" extra. An empty URL, or an exception while setting either one, yields
         * null instead of an intent.
         */
        fun newIntent(parent: Context, title: String, url: String): Intent? {
            val intent = Intent(parent, KNBWebActivity::class.java)
            intent.putExtra("title", title)
            return if (!TextUtils.isEmpty(url)) {
                val loadUrl = UrlHelper.withCommonParams(url,1,0,2,4)
                try {
                    intent.data = Uri.parse(loadUrl)
                    intent.putExtra("url", loadUrl)
                    intent
                } catch (ignore: Exception) {
                    null
                }
            } else null
        }
    }
    /**
     * Any broadcast with the "com.zallerex.android.knb" action sent through LocalBroadcastManager
     * finishes this activity, whatever its extras.
     */
    inner class KNBReceiver: BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            finish()
        }
    }
    /**
     * Installs uiHelper as the title bar only when the delegate's uiBridge exists; a missing
     * "title" argument becomes an empty title through setPageTitle.
     */
    private fun resetPendingResult() {
        delegate?.uiBridge?.setTitleBar(uiHelper)
        setPageBackground(Color.parseColor("#FFFFFF"))
        setPageTitle(buildArguments().getString("title"))
    }

    override fun invoke(code:String, callback: BridgeResultCallback?, params: Any?) {
        return
    }

    /**
     * Empty URLs are ignored, and nothing loads while the delegate or its web bridge is null.
     */
    protected fun loadUrl(url: String) {
        if (!TextUtils.isEmpty(url)) {
            val finalUrl = UrlHelper.withCommonParams(url,1,0,2,4)
            delegate?.webBridge?.loadUrl(finalUrl)
        }
    }


    /**
     * Only an intent that carries data causes a reload; its data string becomes the new URL and
     * goes through withCommonParams in loadUrl, like any other load.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.data?.let {
           val url =  it.toString()
            resetPendingResult()
            loadUrl(url)
        }
    }

    protected fun setPageTitle(title: String?) {
        delegate?.titleBar?.setWebTitle(title ?: "")
    }

    protected fun setPageBackground(color: Int) {
        delegate?.titleBar?.setBackgroundColor(color)
    }

    /**
     * knb内容加载钩子函数
     */
    override fun onPageFinished(url: String?) {

    }

    override fun onPageStarted(url: String?, favicon: Bitmap?) {
    }

    override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {}

    override fun onReceivedSslError(handler: SslErrorHandler?, error: SslError?) {}

    override fun onConsoleMessage(message: ConsoleMessage?): Boolean {
        return true
    }

    override fun onShowFileChooser(callback: ValueCallback<Array<Uri>>?, params: WebChromeClient.FileChooserParams?): Boolean {
        return false
    }

    override fun shouldOverrideUrlLoading(url: String?): Boolean {
        val isNetworkUrl = URLUtil.isNetworkUrl(url)
        var isOverride = false
        if (!isNetworkUrl && url?.startsWith("zallerex://bridge?name=open") == true) {
            val fromUri = Uri.parse(url)
            isOverride = true
            dispatchUri(fromUri)
        }
        return isOverride
    }
    /**
     * The lambda sends the value ActivityLinkDispatcher hands back, as a string, to the
     * PortalBridge; before onDelegateReady builds the bridge, the call does nothing.
     */
    private fun dispatchUri(uri: Uri) {
        ActivityLinkDispatcher.dispatchDeepLink(this, uri){
            bridge?.dispatch(it.toString())
        }
    }
}
