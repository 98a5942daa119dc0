/*
 * Hosts an AndroidWebView and routes the downloads it starts. The view's download listener hands
 * each URL to openUrl. Most links open in an external viewer. APK links on the checked host first
 * go through a storage-permission request and are then downloaded and installed. createWebView
 * builds the view and lets subclasses supply their own page client and chrome client. When no
 * chrome client is given, a SupportWebH5InputLabel is created instead, and it gets first look at
 * activity results. The URL crosses the permission request inside a Bundle under pgyUrlKey.
 */
package com.zallerex.mobikeapp.web

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import com.zallerex.android.appResources
import com.zallerex.android.app.PermissionsProvider
import com.zallerex.android.app.SystemDownloadResult
import com.zallerex.android.app.systemDownload
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.ui.common.ApkInstaller
import io.reactivex.functions.Consumer

open class AndroidWebActivity : BaseWebViewActivity() {

    /**
     * Receives download URLs from AndroidWebView's DownloadListener. It is a field initializer, so
     * it already exists when createWebView passes it to the view's constructor.
     */
    private val webViewDownload = object : StringCallback {
        override fun onResult(url: String) {
            openUrl(url)
        }
    }

    private lateinit var androidWebView: AndroidWebView

    private var h5InputLabel: SupportWebH5InputLabel? = null

    override fun createWebView(): BaseWebView {
        webView = AndroidWebView(activity, webViewDownload)
        androidWebView = webView as AndroidWebView
        // A non-null client from initOverlay replaces the view's own ZallerexWebViewClient; null
        // keeps the default.
        initOverlay()?.apply { androidWebView.setAndroidViewClient(this) }
        // The input label is created only when no chrome client is returned. It needs the activity
        // to implement PermissionsProvider and UrlCallback, or the casts throw ClassCastException.
        openQrScannerActivity()?.apply { androidWebView.setAndroidChromeClient(this) }
            ?:this@AndroidWebActivity.let { activity ->
                 h5InputLabel =  SupportWebH5InputLabel(activity.webView,
                    activity as PermissionsProvider,
                    activity as UrlCallback
                )
            }
        return webView
    }

    open fun initOverlay(): WebViewClient? = null

    open fun openQrScannerActivity(): WebChromeClient? = null


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // If the label reports that it consumed the result, the superclass never sees it. A
            // null label or a false result falls through to super.
            h5InputLabel?.onActivityResult(requestCode,resultCode,data) == true ->{}
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCameraAndReadExternalPermissionDenied() {
        showToast(R.string.camera_permission_hint_text_1)
    }

    override fun onCameraAndReadExternalPermissionNeverAskAgain() {
        showToast(R.string.camera_permission_hint_text_1)
    }

    private fun openUrl(url: String) {
        // Example: an https URL whose host contains the checked domain and whose path contains
        // .apk takes the permission route. Any other URL opens through ACTION_VIEW.
        if (!isTrackDetailPage(url)) {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
            return
        }
        val bundle = Bundle()
        bundle.putString(pgyUrlKey, url)
        requestStoragePermissionWithRequest(bundle)
    }

    private fun isTrackDetailPage(url: String): Boolean {
        return URLUtil.isNetworkUrl(url) && Uri.parse(url)?.host?.contains(".pgyer.com") == true
                && Uri.parse(url)?.path?.contains(".apk") == true
    }


    private fun downloadApk(url: String) {
        val tipMessage = appResources.getString(R.string.zallerex_download_tips)!!
        showToast(tipMessage, true)
        // The millisecond timestamp segment gives each call its own folder, so repeat downloads do
        // not share a path.
        val downloadPath =
            packageName + "/" + System.currentTimeMillis() + "/" + "zallerex_beta.apk"
        // The callback ignores the result value and installs only if a file exists at the expected
        // download path.
        systemDownload(url, downloadPath, "zallerex", Consumer<SystemDownloadResult> {
            val downloadFile = ApkInstaller.getDownloadFile(downloadPath)
            if (downloadFile.exists()) {
                ApkInstaller.installApk(this@AndroidWebActivity, downloadFile)
            }
        })
    }

    /**
     * Called once storage permission is granted. A Bundle without the key does nothing.
     */
    override fun onStoragePermissionWithRequestGot(request: Bundle) {
        val url = request.getString(pgyUrlKey)
        url?.apply { downloadApk(url) }
    }

    private val pgyUrlKey = "pgy_url"
}
