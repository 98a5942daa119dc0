/*
 * Hosts a web page inside a BaseWebView supplied by a subclass and exposes native features to that
 * page through a PortalBridge. The page calls handlers by name, and those names are registered in
 * createWormhole. Most of them report to the shared wormholeCallback, which switches on the name
 * and updates fields this activity keeps, such as the menu, navigation, payment and photo state.
 * Replies reach the page either through a handler's own callback or through onPortalResult, which
 * runs a script on the page's callback table. Screens started for a result, such as the scanner,
 * image grid, camera, login and notification settings, answer in onActivityResult, which finds the
 * matching handler's callback by name. onCreate must run first: it parses the intent and builds
 * the web view, overlay and interceptor before the bridge, because the bridge builder receives
 * wormholeCallback and overlayHelper.
 */
package com.zallerex.mobikeapp.web

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.ContextMenu
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.PopupWindow
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.google.gson.JsonObject
import com.zallerex.android.app.AppContext
import com.zallerex.blescanner.callback.Callback
import com.zallerex.blescanner.data.BluetoothBikeDevice
import com.zallerex.blescanner.filter.impl.FilterEngine
import com.zallerex.common.extentions.isNotificationEnabled
import com.zallerex.common.proto.FrontEnd
import com.zallerex.common.util.BitmapUtils
import com.zallerex.common.util.JsonUtils
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.activity.riding.QRCodeInputActivity
import com.zallerex.mobikeapp.activity.riding.QRCodeScannerActivity
import com.zallerex.mobikeapp.api.ApiManager
import com.zallerex.mobikeapp.api.BikeService
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.bridge.DisplayConfig
import com.zallerex.mobikeapp.bridge.GetBikeIdMode
import com.zallerex.mobikeapp.bridge.PortalBridge
import com.zallerex.mobikeapp.bridge.callback.PortalCallback
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.bridge.callback.StatusCallback
import com.zallerex.mobikeapp.bridge.input.AddMenuHandlerInput
import com.zallerex.mobikeapp.bridge.input.KeyBoardHandlerInput
import com.zallerex.mobikeapp.bridge.input.NaviSetHandlerInput
import com.zallerex.mobikeapp.bridge.input.PortalOutput
import com.zallerex.mobikeapp.bridge.input.TitleBarInput
import com.zallerex.mobikeapp.bridge.porthandler.NotifyResultPortHandler
import com.zallerex.mobikeapp.bridge.porthandler.OpenNotificationPortHandler
import com.zallerex.mobikeapp.bridge.porthandler.OpenResponsePortalHandler
import com.zallerex.mobikeapp.bridge.porthandler.PayDataResult
import com.zallerex.mobikeapp.bridge.porthandler.PayPortalHandler
import com.zallerex.mobikeapp.bridge.porthandler.PortalGlobals
import com.zallerex.mobikeapp.bridge.porthandler.ShareHandlerInput
import com.zallerex.mobikeapp.bridge.porthandler.SharePortalHandler
import com.zallerex.mobikeapp.bridge.urlintercept.UrlInterceptListener
import com.zallerex.mobikeapp.bridge.urlintercept.UrlInterceptor
import com.zallerex.mobikeapp.data.BikeIdResult
import com.zallerex.mobikeapp.data.WXPrepayDataInfo
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.imagepicker.ImagePicker
import com.zallerex.mobikeapp.imagepicker.bean.ImageItem
import com.zallerex.mobikeapp.imagepicker.loader.ImageLoaderImpl
import com.zallerex.mobikeapp.imagepicker.ui.ImageGridActivity
import com.zallerex.mobikeapp.linkdispatch.ActivityLinkDispatcher
import com.zallerex.mobikeapp.model.utils.NetworkUtils
import com.zallerex.mobikeapp.net.network.restClient.RestClient
import com.zallerex.mobikeapp.pay.PayManager
import com.zallerex.mobikeapp.pay.callback.PayCallback
import com.zallerex.mobikeapp.pay.util.WxPayHelper
import com.zallerex.mobikeapp.util.CommonUtils
import com.zallerex.mobikeapp.util.UrlHelper
import com.zallerex.mobikeapp.util.UserAccountManager
import com.zallerex.mobikeapp.util.WebViewConfig
import com.zallerex.mobikeapp.widget.LoadingToastView
import com.zallerex.share.SharePlat
import com.squareup.picasso.Picasso
import com.synovia.yi.InputMethodUtils
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import zallerex.android.common.services.ServiceLocator
import org.json.JSONObject
import timber.log.Timber
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Timer

/**
 * Subclasses provide only the web view, through createWebView. Implementing the status, portal,
 * pay, pay-result, URL and share callback interfaces lets the bridge, PayManager, WxPayHelper, the
 * URL listener and the share helper all report back to this one activity.
 */
abstract class BaseWebViewActivity : ZallerexActivity(),
    StatusCallback,
    PortalCallback,
    PayCallback,
    WxPayHelper.PayResultListener,
    UrlCallback,
    ShareCallback {

    /**
     * Holds the image-encoding subscription started by processImage. Each call to processImage
     * replaces the reference, and onDestroy disposes and clears it.
     */
    private var disposable: Disposable? = null
    /**
     * Holds the last keyboard request from the page. onStop hides the soft input if its mode was
     * 1, then clears this field.
     */
    private var keyBoardInput: KeyBoardHandlerInput? = null
    /**
     * Set by the open.qr.scanner handler. Its mode chooses the scanner for 0, manual input for 1,
     * or scanner mode for 2. Any other value starts nothing.
     */
    private var bikeIdMode: GetBikeIdMode? = null
    /**
     * True while the page overrides the home button through navi.set. While it is true,
     * onOptionsItemSelected reads naviSetInput.type instead of intentParams.backOrFinish.
     */
    protected var naviSetActive: Boolean = false
    protected var naviSetInput: NaviSetHandlerInput? = null
    /**
     * When this is true and a listen.navi callback exists, a home press is only reported to the
     * page and is then consumed.
     */
    protected var listenNavi: Boolean = false
    /**
     * Set after a payment return page is loaded. The next onOpenPage recreates the chrome client
     * once and then clears this flag.
     */
    var reloadPending: Boolean = false
    protected lateinit var context: Context
    /**
     * The bridge is built at the end of onCreate and is null until then, so every use goes through
     * a safe call.
     */
    protected var wormhole: PortalBridge? = null
        private set
    protected lateinit var webView: BaseWebView
    /**
     * Filled by handleIntent. onCreate calls handleIntent before anything else reads this field.
     */
    protected var intentParams: WebViewConfig? = null
        private set
    /**
     * Page to load after a payment succeeds. It is set by the pay handler and read by onStatus and
     * both onResult overloads.
     */
    private var payReturnUrl: String? = null
    /**
     * The autoType from the pay request. A value of 5 makes a successful onResult(errCode) also
     * call PayHelper.queryOrder.
     */
    private var sourceType: Int = 0
    /**
     * Order id taken from the prepay info in onStatus. onResult(errCode) appends it to
     * payReturnUrl.
     */
    private var orderId: String? = null
    /**
     * One invoker shared by all handlers registered with it. It must be assigned before
     * createWormhole runs, because the builder receives its value at that moment.
     */
    private var wormholeCallback: CallbackInvoker? = null
    protected var overlayHelper: WebShareHelper? = null
        private set
    private var popupShown: Boolean = false
    /**
     * URL recorded by onClose. Ride-page tracking and both share-tracking methods read it.
     */
    protected var currentUrl: String? = null
    /**
     * menuTitle, menuIconUrl and menuLink are set by menu.add and read by onPrepareOptionsMenu. A
     * valid icon URL takes priority over a title, and menuLink decides what a tap opens.
     */
    protected var menuTitle: String? = null
    protected var menuIconUrl: String? = null
    protected var menuLink: String? = null
    /**
     * Read from the isFromMessage extra. It selects message-activity share tracking when the page
     * is not a ride detail page.
     */
    private var fromMessage: Boolean = false
    private var imagePicker: ImagePicker? = null
    /**
     * The last photo request. Its mode chose camera or picker, and its width, height and size
     * drive the encoding in processImage.
     */
    private var cameraMode: DisplayConfig? = null
    /**
     * Share popup. showPopup creates it on first use from the overlay helper's view.
     */
    private var popupWindow: AnchoredPopup? = null
    private var urlInterceptor: UrlInterceptListener? = null
    /**
     * Its pending messages are removed in onDestroy.
     */
    private var delayHandler: Handler? = Handler()

    /**
     * Hides the toolbar, action bar and elevation when the start URL's ActionBarHolder.barType
     * query parameter equals ActionBarHolder.on. A missing parameter or any other value leaves the
     * toolbar visible. onCreate later passes the resulting GONE state to the web view.
     */
    override fun initToolbar() {
        super.initToolbar()
        val url = intentParams?.url
        url?.let {
            val hiddenValue = Uri.parse(it).getQueryParameter(H5UrlBuilder.ActionBarHolder.barType)
            if (hiddenValue != null && hiddenValue == H5UrlBuilder.ActionBarHolder.on) {
                val toolbar = mToolbar
                if (toolbar != null) {
                    toolbar.visibility = View.GONE
                    supportActionBar?.hide()
                    deleteElevation(toolbar)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Parses the intent first, because initTitle, the cache mode and the start URL all read
        // intentParams.
        handleIntent(intent)
        setContentView(R.layout.activity_webview)
        context = this
        initTitle()
        initImagePicker()
        // The subclass supplies the web view. It must exist before initOverlay, which attaches it
        // to the share helper.
        webView = createWebView()
        // Tells the web view whether initToolbar hid the toolbar.
        webView.setHiddenToolbar(mToolbar?.visibility == View.GONE)
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val webRoot: FrameLayout = findViewById<FrameLayout>(R.id.web_root)!!
        // Index 0 places the web view beneath any other children of web_root.
        webRoot.addView(webView, 0, layoutParams)
        initOverlay()
        initUrlInterceptor()
        // Caching is used only when isOpenCache is true. When it is false or intentParams is null,
        // the page loads without the cache.
        webView.setCacheMode(if (intentParams?.isOpenCache == true) WebSettings.LOAD_DEFAULT else WebSettings.LOAD_NO_CACHE)
        // A missing or empty start URL loads nothing here.
        val content = intentParams?.url ?: ""
        if (!TextUtils.isEmpty(content)) {
            webView.showPage(content)
        }

        // Only intents with source LIMIT and a non-empty sourceExt report a push-open event. The
        // three-argument createIntent builds such intents from a push id.
        intentParams?.takeIf { it.source == WebViewConfig.Defaults.LIMIT && !TextUtils.isEmpty(it.sourceExt) }
            ?.also { EventReporter.trackPushOpen(it.sourceExt ?: "", it.sourceExt2) }

        // The retry button reloads the start URL from intentParams, not the page that failed.
        webView.setNetworkRetryListener(View.OnClickListener {
            val url = intentParams?.url ?: ""
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url)
            }
        })
        webView.setChromeClientListener(this)
        webView.setViewClient(object : PageEventCallback {
            override fun onOpenPage(url: String?) {
                // Uses up reloadPending on the first page open after a payment return.
                if (reloadPending) {
                    webView.createWebChromeClient()
                    reloadPending = false
                }
            }

            // Clears the menu and navigation overrides of the previous page and resets the home
            // icon, so each new page starts without earlier menu.add, navi.set or listen.navi
            // state.
            override fun onClose(url: String?) {
                menuIconUrl = null
                // The interceptor sees the URL only when urlIntercept is set.
                if (intentParams?.urlIntercept == true) {
                    urlInterceptor?.onUrl(url ?: "")
                }
                menuIconUrl = null
                menuTitle = null
                naviSetActive = false
                naviSetInput = null
                currentUrl = url
                listenNavi = false
                // backOrFinishIc equal to false selects the close icon. True or a null
                // intentParams selects the back icon.
                getSupportActionBar()?.setHomeAsUpIndicator(
                    if (intentParams?.backOrFinishIc
                            == false
                    ) R.drawable.common_ab_close_black else R.drawable.common_ab_back_black
                )
                // Rebuilds the options menu so that onPrepareOptionsMenu sees the cleared menu
                // fields.
                invalidateOptionsMenu()
                // Any URL containing track_detail is reported as the ride page. orderid is taken
                // from its query and is empty when the parameter is absent.
                if (isTrackDetailPage(currentUrl)) {
                    EventReporter.trackPageOpen(
                        FrontEnd.PageType.FULL_PAGE,
                        FrontEnd.PageName.MY_RIDE_PAGE,
                        FrontEnd.EntityInfo.newBuilder()
                            .putExtends("orderid", getQueryValue(currentUrl, "orderid"))
                            .putExtends("orderUrl", currentUrl)
                            .build()
                    )
                }
            }

            override fun onShare(url: String?) {
                if (intentParams?.urlIntercept == true) {
                    urlInterceptor?.onPageUrl(webView, url ?: "")
                }
            }

            // Refresh and error events both pass the URL to handleUri, which acts only when the
            // current page passes the whitelist.
            override fun onRefresh(url: String?) {
                handleUri(Uri.parse(url))
            }

            override fun onError(url: String?) {
                handleUri(Uri.parse(url))
            }
        })
        // Central switch for the bridge handlers. type is the handler name, and result is a
        // handler-specific object that each branch casts, so a result of the wrong class throws
        // ClassCastException. Names without a branch, such as clipboard or env.user, do nothing
        // here.
        wormholeCallback = object : CallbackInvoker {
            public override fun invoke(type: String, callback: BridgeResultCallback?, result: Any?) {
                when (type) {
                    "casher" -> wormhole?.let {
                        it.getHandler("casher")?.let {
                            it.callback?.let {
                                val data = result as PayDataResult?
                                if (data != null) {
                                    if (data.code == -1) {
                                        it.onResult(PortalOutput.Result2.successCode(), "success", JsonUtils.toJson(data.data))
                                    } else {
                                        it.onResult(PortalOutput.Result2.errorCode(), "error", null)
                                    }
                                } else {
                                    it.onResult(PortalOutput.Result2.errorCode(), "error", null)
                                }
                            }
                        }
                    }
                    "menu.add" -> {
                        // Stores the icon, title and link, then rebuilds the menu.
                        // onPrepareOptionsMenu decides which of them is shown.
                        val params = result as AddMenuHandlerInput
                        menuIconUrl = params.icon
                        menuTitle = params.title
                        menuLink = params.link
                        invalidateOptionsMenu()
                    }
                    "open.qr.scanner" -> {
                        // Modes 0 and 2 start a scanner with request code 100, and mode 1 starts
                        // manual input with request code 2. Both results come back in
                        // onActivityResult.
                        bikeIdMode = result as GetBikeIdMode
                        if (0 == bikeIdMode!!.mode) {
                            openQrScannerActivity()
                        } else if (1 == bikeIdMode!!.mode) {
                            openQrInputActivity()
                        } else if (2 == bikeIdMode!!.mode) {
                            openQrScannerMode()
                        }
                    }
                    "response" -> {
                        // Only the string UNLOCK closes the page. It returns the last value and
                        // flag from PortalGlobals to the caller, with UNLOCK_FROM_WEB set to true.
                        if (result == "UNLOCK") {
                            val intent = Intent()
                            intent.putExtra("qrcode", PortalGlobals.lastValue)
                            intent.putExtra("from_qrcode", PortalGlobals.flag)
                            intent.putExtra("UNLOCK_FROM_WEB", true)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    }
                    "notify.result" -> {
                        // Sets the activity result without finishing. The caller receives it
                        // whenever the page later closes.
                        val params = result as NotifyResultPortHandler.NotifyResult
                        setResult(params.code, params.intent)
                    }
                    "navi.keyboard" -> {
                        // Mode 0 hides the keyboard and reports whether hiding worked. Mode 1
                        // toggles it and always reports success. Any other mode, or a result that
                        // is not KeyBoardHandlerInput, reports error. Unlike the other branches,
                        // this one replies through the callback passed in.
                        var showResult = false
                        if (result is KeyBoardHandlerInput) {
                            keyBoardInput = result
                            when (keyBoardInput!!.mode) {
                                0 -> showResult = InputMethodUtils.hideSoftInput(this@BaseWebViewActivity)
                                1 -> {
                                    InputMethodUtils.toggleSoftInput(this@BaseWebViewActivity)
                                    showResult = true
                                }
                            }
                        }
                        callback?.onResult(
                            if (showResult) PortalOutput.Result2.successCode() else PortalOutput.Result2.errorCode(),
                            "", null
                        )
                    }
                    "pay" -> {
                        // Only records the return URL and source type. The payment outcome is
                        // handled in onStatus and the onResult overloads.
                        val input = result as PayPortalHandler.PayRedirectInfo
                        payReturnUrl = input.url
                        sourceType = input.autoType
                    }
                    "close" -> finish()
                    "login" -> {
                        // true reloads the start URL. false does nothing here.
                        val hasLogin = result as Boolean
                        if (hasLogin) {
                            webView.loadUrl(intentParams?.url ?: "")
                        }
                    }
                    "photo" -> {
                        // Mode 1 calls openCameraWithPermissionCheck. Modes 2 and 3 set single or
                        // multi select and then request storage permission, whose granted callback
                        // opens ImageGridActivity. Any other mode starts nothing, and the page
                        // gets no reply.
                        cameraMode = result as DisplayConfig
                        when (cameraMode?.mode) {
                            1 -> openCameraWithPermissionCheck()
                            2 -> {
                                imagePicker?.setMultiMode(false)
                                requestStoragePermission()
                            }
                            3 -> {
                                imagePicker?.setMultiMode(true)
                                requestStoragePermission()
                            }
                        }
                    }
                    "share" -> {
                        val info = result as ShareHandlerInput
                        overlayHelper?.let {
                            // A mask of 0 or less is replaced by 31 before it is passed to the
                            // share helper. The popup is then shown and the button tap is tracked.
                            it.setShareTypes(if (info.getMask() > 0) info.getMask() else 31, info)
                        }
                        showPopup()
                        trackShareButton()
                    }
                    "setTitleBar" -> {
                        // Color.parseColor throws on a malformed or unknown string. That throw is
                        // swallowed, so the status bar keeps its color. For example, "#FF0000"
                        // parses and is applied, while "red1" is ignored.
                        val s = (result as TitleBarInput).backgroundColor
                        try {
                            val color = Color.parseColor(s)
                            runOnUiThread { setStatusBarColorCompat(color) }
                        } catch (ignored: Exception) {

                        }
                    }
                    "close.nearby.service" -> {
                        // Removes the nearby-bike callback from FilterEngine.
                        stopBleScanInternal()
                    }
                    "navi.reset" -> {
                        // Restores the default home icon and drops any navi.set and listen.navi
                        // state.
                        val toolbar = supportActionBar
                        toolbar?.setHomeAsUpIndicator(
                            if (intentParams?.backOrFinishIc == false) R.drawable.common_ab_close_black else R.drawable.common_ab_back_black
                        )
                        naviSetActive = false
                        naviSetInput = null
                        listenNavi = false
                    }
                    "open.nearby.service" -> {
                        // Adds the nearby-bike callback. The first device found answers the
                        // open.nearby.service handler.
                        startBleScanInternal()
                    }
                    "menu.remove" -> {
                        // Clears the icon and title. menuLink stays set but is not used while both
                        // are empty.
                        menuIconUrl = null
                        menuTitle = null
                        invalidateOptionsMenu()
                    }
                    "listen.navi" -> {
                        // The result must be a Boolean. It decides whether a home press is
                        // consumed after being reported.
                        listenNavi = result as Boolean
                    }
                    "navi.set" -> {
                        // icType 0 shows the close icon and any other value shows back. A null
                        // result removes the override.
                        if (result != null) {
                            naviSetInput = result as NaviSetHandlerInput
                            val toolbar = supportActionBar
                            toolbar?.setHomeAsUpIndicator(
                                if (naviSetInput?.icType == 0)
                                    R.drawable.common_ab_close_black else R.drawable.common_ab_back_black
                            )
                            naviSetActive = true
                        } else {
                            naviSetInput = null
                            naviSetActive = false
                        }
                    }
                }
            }
        }
        // Built last because the builder receives wormholeCallback and overlayHelper, both
        // assigned above.
        wormhole = createWormhole()
        // Long-press menus on the inner WebView come from onCreateContextMenu.
        registerForContextMenu(webView.getWebView())
        // Resets the shared PayManager instance each time this page is created.
        PayManager.getInstance().reset()
    }

    override fun onResume() {
        super.onResume()
        // When needReload is true, every resume reloads the start URL, including the first resume
        // after onCreate has already shown it.
        webView.onResume()
        if (intentParams?.needReload == true) {
            webView.loadUrlInternal(intentParams?.url)
        }
    }

    /**
     * A page that registered listen.lifecycle gets a disappear status on each pause. It gets
     * appear only from onRestart, so the first start sends nothing.
     */
    override fun onPause() {
        super.onPause()
        webView.onPause()
        wormhole?.let {
            it.getHandler("listen.lifecycle")?.let {
                it.callback?.onResult(PortalOutput.Result2.successCode(), "success", "{\"status\":\"disappear\"}")
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        wormhole?.let {
            it.getHandler("listen.lifecycle")?.let {
                it.callback?.onResult(PortalOutput.Result2.successCode(), "success", "{\"status\":\"appear\"}")
            }
        }
    }

    /**
     * Open so that subclasses can add or replace handlers. share and pay go through
     * registerPayAndShareHandlers with extra listeners: share also gets overlayHelper, and pay
     * gets this activity as a second listener. Every other name is registered with
     * wormholeCallback. All the names used by getHandler in this class are registered here.
     */
    protected open fun createWormhole(): PortalBridge {
        return PortalBridge.Builder().setListener(this)
            .registerPayAndShareHandlers(this, "share", wormholeCallback, this, null, overlayHelper)
            .registerHandlers(this, "login", wormholeCallback)
            .registerHandlers(this, "bindWeiXin", wormholeCallback)
            .registerHandlers(this, "close", wormholeCallback)
            .registerHandlers(this, "open", wormholeCallback)
            .registerHandlers(this, "env.user", wormholeCallback)
            .registerHandlers(this, "env.location", wormholeCallback)
            .registerHandlers(this, "env.platform", wormholeCallback)
            .registerHandlers(this, "env.all", wormholeCallback)
            .registerHandlers(this, "clipboard", wormholeCallback)
            .registerHandlers(this, "biz.config", wormholeCallback)
            .registerHandlers(this, "transitTicketRefund", wormholeCallback)
            .registerHandlers(this, "env.location.brif", wormholeCallback)
            .registerHandlers(this, "logout", wormholeCallback)
            .registerHandlers(this, "screenBrightness", wormholeCallback)
            .registerHandlers(this, "menu.add", wormholeCallback)
            .registerHandlers(this, "menu.remove", wormholeCallback)
            .registerHandlers(this, "photo", wormholeCallback)
            .registerHandlers(this, "response", wormholeCallback)
            .registerHandlers(this, "open.qr.scanner", wormholeCallback)
            .registerHandlers(this, "openNotifition", wormholeCallback)
            .registerPayAndShareHandlers(this, "pay", wormholeCallback, this, this, null)
            .registerHandlers(this, "notify.result", wormholeCallback)
            .registerHandlers(this, "casher", wormholeCallback)
            .registerHandlers(this, "chat", wormholeCallback)
            .registerHandlers(this, "navi.set", wormholeCallback)
            .registerHandlers(this, "navi.reset", wormholeCallback)
            .registerHandlers(this, "listen.navi", wormholeCallback)
            .registerHandlers(this, "listen.lifecycle", wormholeCallback)
            .registerHandlers(this, "open.qr.qr2unlock", wormholeCallback)
            .registerHandlers(this, "navi.keyboard", wormholeCallback)
            .registerHandlers(this, "checkAppsInstallStatus", wormholeCallback)
            .registerHandlers(this, "openWechatFreePay", wormholeCallback)
            .registerHandlers(this, "open.nearby.service", wormholeCallback)
            .registerHandlers(this, "close.nearby.service", wormholeCallback)
            .registerHandlers(this, "openMarket", wormholeCallback)
            .registerHandlers(this, "open.qr.scanparkingcode", wormholeCallback)
            .registerHandlers(this, "open.response", wormholeCallback)
            .registerHandlers(this, "pocketWithdrawCash", wormholeCallback)
            .registerHandlers(this, "setTitleBar", wormholeCallback)
            .registerHandlers(this, "getFingerprint", wormholeCallback)
            .build()
    }

    /**
     * Posting runs the script on the UI thread whatever thread calls this method. callbackId is
     * inserted unquoted as the index, and data is the serialized output. For example, id 3 with
     * data {"a":1} calls entry 3 of the page's callback table with {"a":1}.
     */
    override fun onPortalResult(callbackId: String, result: PortalOutput) {
        webView.post {
            val data = wormhole?.parser?.serializeOutput(result)
            val script = String.format("javascript:window.zallerexCallbacks[%s](%s)", callbackId, data)
            webView.runScript(script)
        }
    }

    override fun onDestroy() {
        // Stops the BLE listener and clears pending handler work before the web view is detached,
        // so a delayed pay request is not sent after destruction. Nulling handler also makes later
        // postDelayed calls in onStatus skip.
        stopBleScanInternal()
        handler?.removeCallbacksAndMessages(null)
        handler = null
        delayHandler?.removeCallbacksAndMessages(null)
        val webRoot: FrameLayout = findViewById<FrameLayout>(R.id.web_root)!!
        webRoot.removeView(webView)
        // Disposes the image-encoding subscription so its result no longer reaches the page.
        if (disposable != null) {
            disposable?.dispose()
            disposable = null
        }
        webView.initialize()
        RestClient.a(this)
        super.onDestroy()
    }

    /**
     * Does nothing once the activity is destroyed. It dims the window to alpha 0.8, and the
     * dismiss listener set in setPopupContent restores 1.0.
     */
    protected fun showPopup() {
        if (!CommonUtils.isActivityDestroyed(this)) {
            if (popupWindow == null) {
                setPopupContent(overlayHelper?.view)
            }
            val params = window.attributes
            params.alpha = 0.8f
            window.attributes = params
            popupWindow?.showAtLocation(findViewById<View>(R.id.web_root), Gravity.BOTTOM, 0, 0)
        }
    }

    protected fun dismissPopup() {
        popupWindow?.dismiss()
    }

    /**
     * A view can have only one parent, so the overlay view is removed from its current parent
     * first. The view must not be null, because setAnchor receives content!!.
     */
    private fun setPopupContent(content: View?) {
        content?.parent?.let {
            (content.parent as ViewGroup).removeView(content)
        }
        popupWindow = AnchoredPopup.PopupBuilder(context)
            .setAnchor(content!!)
            .setAnimationStyle(R.style.SharePopupWindow)
            .setOffset(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .build()
        (popupWindow as AnchoredPopup).setOnDismissListener(PopupWindow.OnDismissListener {
            val params = window.attributes
            params.alpha = 1.0f
            window.attributes = params
        })
    }

    /**
     * The config comes from the passed intent, but the deep-link data is read from getIntent(). A
     * url query parameter fills an empty URL only if UrlWhiteListChecker allows it, while a title
     * parameter fills an empty title unchecked. For example, a link with both parameters and no
     * configured values sets both, provided the URL passes the check.
     */
    open fun handleIntent(intent: Intent?) {
        intentParams = WebViewConfig.fromIntent(intent)
        fromMessage = intent?.getBooleanExtra("isFromMessage", false) ?: false
        val uri = getIntent().data
        if (uri != null) {
            if (TextUtils.isEmpty(intentParams?.url)) {
                val linkUrl = uri.getQueryParameter("url")
                if (linkUrl != null && UrlWhiteListChecker.isAllowedUrl(linkUrl)) {
                    intentParams?.url = linkUrl
                }
            }
            if (TextUtils.isEmpty(intentParams?.title)) {
                intentParams?.title = uri.getQueryParameter("title")
            }
        }
    }

    /**
     * backOrFinishIc true shows the back icon, while false or a null intentParams shows close. The
     * title is empty when it is missing or when noTitle is set.
     */
    open fun initTitle() {
        if (supportActionBar != null) {
            supportActionBar?.setHomeAsUpIndicator(
                if (intentParams != null && intentParams?.backOrFinishIc == true) R.drawable.common_ab_back_black else R.drawable.common_ab_close_black
            )
        }
        title = if (!TextUtils.isEmpty(intentParams?.title) && intentParams != null && !intentParams!!.noTitle) intentParams!!.title else ""
    }

    /**
     * ImagePicker is a shared instance, and its options are reset here each time a page is
     * created: multi mode on, and no camera, crop or rectangle saving. The photo handler later
     * switches multi mode per request.
     */
    protected fun initImagePicker() {
        imagePicker = ImagePicker.getInstance()
        imagePicker?.setImageLoader(ImageLoaderImpl())
        imagePicker?.setMultiMode(true)
        imagePicker?.setShowCamera(false)
        imagePicker?.setCrop(false)
        imagePicker?.setSaveRectangle(false)
    }

    protected fun initUrlInterceptor() {
        urlInterceptor = UrlInterceptor()
    }

    abstract fun createWebView(): BaseWebView

    /**
     * The share helper receives the web view and the screenshot overlay layout. Its view later
     * becomes the popup content.
     */
    private fun initOverlay() {
        overlayHelper = WebShareHelper(this, this)
        overlayHelper?.setWebView(webView)
        overlayHelper?.setOverlayLayout(findViewById<FrameLayout>(R.id.fl_overlay_screenshot))
    }

    /**
     * Checks the web view's loadUrl against the whitelist, not the passed uri. If that URL is
     * allowed, ActivityLinkDispatcher handles the uri, and the lambda given to it forwards the uri
     * string to the bridge's dispatch.
     */
    open fun handleUri(uri: Uri) {
        if (UrlWhiteListChecker.isAllowedUrl(webView
                .loadUrl
            )
        ) {
            ActivityLinkDispatcher.dispatchDeepLink(this, uri) { wormhole?.dispatch(uri.toString()) }
        }
    }

    /**
     * Runs the delayed pay request from onStatus. onDestroy clears it and sets it to null.
     */
    private var handler: Handler? = Handler()
    /**
     * Request code 1 is treated as the login return in onActivityResult, and 102 is the image grid
     * request.
     */
    private val requestCodeImage = 1
    private val requestCodePickImage = 102
    /**
     * Context menu ids. Both items use group 0 and order 0.
     */
    private val menuSaveImageId = 1
    private val menuCopyUrlId = 2

    /**
     * Images and image links get copy and save items, and plain links get copy only. Other hit
     * types add no items, so no menu appears.
     */
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)
        val result = webView.testResult
        when (result.type) {
            WebView.HitTestResult.IMAGE_TYPE -> {
                menu.add(0, menuCopyUrlId, 0, R.string.zallerex_label_copy_url)
                menu.add(0, menuSaveImageId, 0, R.string.zallerex_label_img_save)
            }
            WebView.HitTestResult.SRC_ANCHOR_TYPE -> menu.add(0, menuCopyUrlId, 0, R.string.zallerex_label_copy_url)
            WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE -> {
                menu.add(0, menuCopyUrlId, 0, R.string.zallerex_label_copy_url)
                menu.add(0, menuSaveImageId, 0, R.string.zallerex_label_img_save)
            }
            else -> {
            }
        }
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // Reads the hit test again, so extra is the URL of the element that was long-pressed.
        val result = webView.testResult
        when (item?.itemId) {
            menuCopyUrlId -> {
                val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboardManager.setPrimaryClip(ClipData.newPlainText("zallerex", result.extra))
            }
            // Glide downloads the image to a file, whose bytes are then copied through channels
            // into Pictures/zallerex/IMG_yyyyMMdd_HHmmss.jpg. An IOException during the copy is
            // swallowed, and the check below decides the outcome.
            menuSaveImageId -> Glide.with(this).load(result.extra).downloadOnly(object : SimpleTarget<File>() {
                override fun onResourceReady(resource: File, glideAnimation: GlideAnimation<in File>) {
                    if (resource.exists()) {
                        val rootDir = File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            "zallerex"
                        )
                        if (rootDir.exists() || rootDir.mkdirs()) {
                            val picFile = File(
                                rootDir, "IMG_" + DateFormat.format("yyyyMMdd_HHmmss", System.currentTimeMillis()) + ".jpg"
                            )
                            try {
                                FileInputStream(resource).use { input ->
                                    FileOutputStream(picFile).use { output ->
                                        input.channel.transferTo(0, input.channel.size(), output.channel)
                                    }
                                }
                            } catch (error: IOException) {
                                // ignore
                            }

                            // Success adds the file to the gallery and returns, which skips the
                            // failure toast. A missing source file, a folder that cannot be
                            // created, or a copy that never created the file all fall through to
                            // that toast.
                            if (picFile.exists()) {
                                ImagePicker.addToGallery(this@BaseWebViewActivity, picFile.getAbsolutePath())
                                showToast(getString(R.string.zallerex_tip_img_saved, "[" + rootDir.getPath() + "]"))
                                return
                            }
                        }
                    }
                    showToast(R.string.zallerex_tip_img_save_fail)
                }
            })
        }
        return super.onContextItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_web_view, menu)
        return true
    }

    /**
     * The icon takes priority: a non-empty, valid icon URL shows the item with no title and loads
     * the icon with Glide. Otherwise a non-empty title shows text. Otherwise the item is hidden
     * and its click does nothing. For both shown cases, a tap sends a non-network link to
     * handleUri, or opens a network link in the web view when online. It then reports success to
     * menu.add even if nothing opened.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val item = menu.findItem(R.id.action_settings)
        if (item != null) {
            val toolbar = mToolbar
            if (toolbar == null) {
                Timber.d("toolbar is null")
            }
            if (!android.text.TextUtils.isEmpty(menuIconUrl) && android.webkit.URLUtil.isValidUrl(menuIconUrl)) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                item.setVisible(true)
                item.setTitle(null)
                // Glide.with throws for a destroyed activity, so the load is skipped while
                // finishing. Any other error is reported through AppContext instead of thrown.
                if (!isFinishing) {
                    try {
                        Glide.with(this).load(menuIconUrl).dontAnimate().fitCenter().into(MenuIconTarget(item))
                    } catch (e: Exception) {
                        AppContext.getInstance().reportError(e)
                    }

                }
                item.setOnMenuItemClickListener {
                    // isNetworkUrl returns false for null, so a null link reaches Uri.parse. The
                    // exception that follows is swallowed by the catch below.
                    if (!android.webkit.URLUtil.isNetworkUrl(menuLink)) {
                        try {
                            val uri = Uri.parse(menuLink)
                            handleUri(uri)
                        } catch (e: Exception) {
                        }

                    } else if (NetworkUtils.isNetworkAvailable(this)) {
                        webView.showPage(menuLink)
                    }
                    wormhole?.getHandler("menu.add")?.callback?.onResult(
                        PortalOutput.Result2.successCode(),
                        "success",
                        null
                    )
                    true
                }
            } else if (!android.text.TextUtils.isEmpty(menuTitle)) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                item.setVisible(true)
                item.setTitle(menuTitle)
                item.icon = null
                item.setOnMenuItemClickListener {
                    if (!android.webkit.URLUtil.isNetworkUrl(menuLink)) {
                        try {
                            val uri = Uri.parse(menuLink)
                            if (uri != null) {
                                handleUri(uri)
                            }
                        } catch (e: Exception) {
                            Timber.i(e)
                        }

                    } else if (NetworkUtils.isNetworkAvailable(this)) {
                        webView.showPage(menuLink)
                    }
                    wormhole?.getHandler("menu.add")?.callback?.onResult(PortalOutput.Result2.successCode(), "success", null)
                    true
                }
            } else {
                item.setVisible(false)
                item.setOnMenuItemClickListener { false }
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * A home press is first reported to a registered listen.navi callback, and it stops there if
     * listenNavi is true. Home then acts as back in two cases: no navi.set override is active and
     * backOrFinish is true, or an override of type 0 is active. For example, an active override of
     * type 1 falls through to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (wormhole?.getHandler("listen.navi")?.callback != null
            && android.R.id.home == item.itemId
        ) {
            wormhole?.getHandler("listen.navi")?.callback?.onResult(PortalOutput.Result2.successCode(), "success", null)
            if (listenNavi) {
                return true
            }
        }
        if (!naviSetActive && intentParams != null && intentParams!!.backOrFinish
            || naviSetActive && naviSetInput != null && naviSetInput!!.type == 0
        ) {
            if (android.R.id.home == item.itemId) {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Encodes on the io scheduler and replies on the main thread. The sizes default to 600 by 150
     * with size 0 when no photo request set cameraMode. Success sends {"image": base64} to the
     * photo callback, and failure sends the image error code. The loading view turns transparent
     * while working and gets the activity background back after either outcome, but only when a
     * photo callback exists.
     */
    private fun processImage(path: String) {
        val loadingView = findViewById<View>(R.id.loading_page)!!
        loadingView.setBackgroundColor(Color.TRANSPARENT)
        disposable = Observable.just(path)
            .subscribeOn(Schedulers.io())
            .map(object : Function<String, String> {
                @Throws(Exception::class)
                override fun apply(t: String): String {
                    var width = 600
                    var height = 150
                    var size = 0
                    if (cameraMode != null) {
                        width = cameraMode!!.width
                        height = cameraMode!!.height
                        size = cameraMode!!.size
                    }
                    return BitmapUtils.encodeImageToBase64(t, width.toFloat(), size, height)
                }
            })
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<String> {
                @Throws(Exception::class)
                override fun accept(s: String) {
                    wormhole?.getHandler("photo")?.callback?.let {
                        val result = JsonObject()
                        result.addProperty("image", s)
                        it.onResult(PortalOutput.Result2.successCode(), "success", result.toString())
                        hideLoading()
                        val loadingView = findViewById<View>(R.id.loading_page)
                        loadingView?.setBackgroundColor(ContextCompat.getColor(this@BaseWebViewActivity, R.color.activity_background_color))
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(throwable: Throwable) {
                    wormhole?.getHandler("photo")?.callback?.let {
                        it.onResult(PortalOutput.Result2.imageErrorCode(), "error", null)
                        hideLoading()
                        val loadingView = findViewById<View>(R.id.loading_page)
                        loadingView?.setBackgroundColor(ContextCompat.getColor(this@BaseWebViewActivity, R.color.activity_background_color))
                    }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val callback: BridgeResultCallback?
        var qrCode: String?
        if (requestCode == requestCodeImage) {
            val sessionState = ServiceLocator.sessionManager().sessionState()
            if (sessionState.isLoggedIn) {
                var cookieUrl = if (!TextUtils.isEmpty(webView.url)) webView.url else intentParams?.url
                cookieUrl = UrlHelper.withCommonParams(cookieUrl, 1, 0)
                webView.showPage(cookieUrl)
            }
            callback = wormhole?.getHandler("login")?.callback
            if (callback != null) {
                if (sessionState.isLoggedIn) {
                    callback.onResult(
                        PortalOutput.Result2.successCode(), "success",
                        java.lang.String.format(loginFormat, sessionState.userId, sessionState.token)
                    )
                } else {
                    callback.onResult(PortalOutput.Result2.errorCode(), "error", null)
                }
            }
        } else if (resultCode == ImageGridActivity.RESULT_ITEMS) {
            if (data != null && requestCode == requestCodePickImage) {
                val result = data.getSerializableExtra(ImageGridActivity.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                val callback = wormhole?.getHandler("photo")?.callback
                if (callback != null) {
                    if (!TextUtils.isEmpty(result[0].path)) {
                        processImage(result[0].path)
                    } else {
                        callback.onResult(PortalOutput.Result2.imageErrorCode(), "error", null)
                    }
                }
            } else {
                val callback = wormhole?.getHandler("photo")?.callback
                callback?.onResult(PortalOutput.Result2.imageErrorCode(), "error", null)
                showToast(R.string.none_data)
            }
        } else if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                onImagePicked()
            } else {
                wormhole?.getHandler("photo")?.callback?.onResult(PortalOutput.Result2.cancelCode(), "cancel", null)
            }
        } else if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                onImagePicked()
            } else {
                wormhole?.getHandler("photo")?.callback?.onResult(PortalOutput.Result2.cancelCode(), "cancel", null)
            }
        } else if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                qrCode = QRCodeScannerActivity.getBikeId(data)
                val bikeHigherThanV2 = QRCodeScannerActivity.needsLookup(data)
                val raw = QRCodeScannerActivity.getQrCode(data)
                val strings = ArrayMap<String, String?>()

                if (bikeHigherThanV2 || TextUtils.isEmpty(qrCode)) {
                    if (!bikeHigherThanV2 || TextUtils.isEmpty(raw)) {
                        val jsCallback = wormhole?.getHandler("open.qr.scanner")?.callback
                        jsCallback?.onResult(PortalOutput.Result2.errorCode(), "bikecode is null", null)
                    } else {
                        val service = BikeService(ApiManager.getInstance())
                        val observable = service.fetchBikeId(raw!!)
                        val disposable = observable.subscribe(Consumer<BikeIdResult> { bikeResult ->
                            strings["bikecode"] = bikeResult.data.bikeId
                            val callback = wormhole?.getHandler("open.qr.scanner")?.callback
                            if (callback != null) {
                                callback!!.onResult(PortalOutput.Result2.successCode(), "success", toJson(strings)?.toString())
                            }
                        }, Consumer<Throwable> { throwable ->
                            strings["bikecode"] = raw
                            val callback = wormhole?.getHandler("open.qr.scanner")?.callback
                            if (callback != null) {
                                callback!!.onResult(PortalOutput.Result2.successCode(), "success", toJson(strings)?.toString())
                            }
                        })

                        beforeDestroy(disposable)
                    }
                } else {
                    strings["bikecode"] = qrCode
                    val callback = wormhole?.getHandler("open.qr.scanner")?.callback
                    if (callback != null) {
                        callback!!.onResult(PortalOutput.Result2.successCode(), "success", toJson(strings)?.toString())
                    }
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                val bikeCode = data?.getStringExtra("qrcode")
                if (!TextUtils.isEmpty(bikeCode)) {
                    val strings = ArrayMap<String, String?>()
                    strings["bikecode"] = bikeCode
                    val callback = wormhole?.getHandler("open.qr.scanner")?.callback
                    if (callback != null) {
                        callback!!.onResult(PortalOutput.Result2.successCode(), "success", toJson(strings)?.toString())
                    }
                } else {
                    val jsCallback = wormhole?.getHandler("open.qr.scanner")?.callback
                    jsCallback?.onResult(PortalOutput.Result2.errorCode(), "bikecode is null", null)
                }
            }
        } else if (requestCode == OpenNotificationPortHandler.flags) {
            callback = wormhole?.getHandler("openNotifition")?.callback

            val jObj = JSONObject()
            val isOpen = isNotificationEnabled(this)
            jObj.put("isOpen", isOpen)
            callback?.onResult(PortalOutput.Result2.successCode(), "success", jObj.toString())
        } else if (requestCode == 4) {
            if (data != null) {
                qrCode = QRCodeScannerActivity.getBikeId(data)
                val isManualInput = QRCodeScannerActivity.isManualInput(data)
                if (qrCode.length > 0) {
                    val strings = ArrayMap<String, String?>()
                    strings["parkingCode"] = qrCode
                    strings["isManualInput"] = isManualInput.toString()
                    val callback = wormhole?.getHandler("open.qr.scanparkingcode")?.callback
                    if (callback != null) {
                        callback!!.onResult(PortalOutput.Result2.successCode(), "success", toJson(strings)?.toString())
                        return
                    }
                } else {
                    val parkingErrorCode = wormhole?.getHandler("open.qr.scanparkingcode")?.callback
                    if (parkingErrorCode != null) {
                        parkingErrorCode!!.onResult(PortalOutput.Result2.errorCode(), "fail", null)
                        return
                    }
                }
            }
            val parkingErrorCode = wormhole?.getHandler("open.qr.scanparkingcode")?.callback
            parkingErrorCode?.onResult(PortalOutput.Result2.cancelCode(), "fail", null)
        } else if (requestCode == 10086) {
            if (data != null) {
                val value = OpenResponsePortalHandler.getResponseExtra(data)
                if (value != null) {
                    val jsCallback = wormhole?.getHandler("open.response")?.callback
                    jsCallback?.onResult(PortalOutput.Result2.successCode(), "success", value)
                }
            }
        }
    }

    /**
     * Copies each pair into a JSONObject. In org.json, putting a null value removes the key, so
     * {bikecode=null} becomes {}. On an exception, open.qr.scanner gets an error whatever the
     * caller was, and null is returned, so callers then pass a null payload.
     */
    private fun toJson(map: ArrayMap<String, String?>): JSONObject? {
        try {
            val jObj = JSONObject()
            for ((key, value) in map) {
                jObj.put(key, value)
            }
            return jObj
        } catch (e: Exception) {
            val jsCallback = wormhole?.getHandler("open.qr.scanner")?.callback
            jsCallback?.onResult(PortalOutput.Result2.errorCode(), "jsonObject error", "")
        }

        return null
    }

    /**
     * Both the ask-again and denied paths reply with the denied code and show the same hint.
     */
    override fun onStoragePermissionAskAgain() {
        wormhole?.getHandler("photo")?.callback?.onResult(PortalOutput.Result2.deniedCode(), "error", null)
        showToast(R.string.zallerex_qrcode_camera_permission_hint_text_1)
    }

    override fun onStoragePermissionDenied() {
        wormhole?.getHandler("photo")?.callback?.onResult(PortalOutput.Result2.deniedCode(), "error", null)
        showToast(R.string.zallerex_qrcode_camera_permission_hint_text_1)
    }

    /**
     * Storage permission granted: opens the image grid with requestCodePickImage, which is
     * answered in the RESULT_ITEMS branch.
     */
    override fun onStoragePermissionGot() {
        startActivityForResult(Intent(this, ImageGridActivity::class.java), requestCodePickImage)
    }

    /**
     * The scanner and scanner-mode launchers share request code 100, so onActivityResult treats
     * both results the same way.
     */
    private fun openQrScannerActivity() {
        startActivityForResult(QRCodeScannerActivity.createIntent(this), 100)
    }

    private fun openQrScannerMode() {
        startActivityForResult(QRCodeScannerActivity.scannerModeIntent(this), 100)
    }

    private fun openQrInputActivity() {
        startActivityForResult(Intent(this, QRCodeInputActivity::class.java), 2)
    }

    /**
     * Request code 1001 matches the camera branch of onActivityResult. If takePicture returns
     * false, a toast is shown and the page gets no reply. Nothing happens when imagePicker is
     * null.
     */
    fun openCamera() {
        if (imagePicker != null && !imagePicker!!.takePicture(this, 1001)) {
            showToast(R.string.open_camera_error)
        }
    }

    /**
     * Adds the captured file to the gallery before encoding it. A null path gives an image error
     * and a toast instead.
     */
    private fun onImagePicked() {
        ImagePicker.addToGallery(this, imagePicker?.capturedImagePath)

        if (imagePicker?.capturedImagePath != null) {
            processImage(imagePicker?.capturedImagePath ?: "")
        } else {
            wormhole?.getHandler("photo")?.callback?.onResult(PortalOutput.Result2.imageErrorCode(), "error", null)
            showToast(R.string.image_not_found)
        }

    }

    override fun onBackPressed() {
        // With urlIntercept set, the interceptor decides: only a false result runs the default
        // back action, while true or null consumes the press.
        if (intentParams != null && intentParams!!.urlIntercept) {
            if (popupShown) {
                dismissPopup()
            }
            val result = urlInterceptor?.shouldIntercept(webView)
            if (result == false) {
                super.onBackPressed()
            }
        } else if (popupShown) {
            showPopup()
        } else if (webView.canGoBack() != false) {
            val currentUrl = webView.url
            if (currentUrl != null && currentUrl.contains(H5UrlBuilder.getDuibaHomeUrl())) {
                finish()
            } else {
                webView.goBack()
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * PayManager reports to this activity only between onStart and onStop.
     */
    override fun onStart() {
        super.onStart()
        val manager = PayManager.getInstance()
        manager.setCallback(this)
    }

    override fun onStop() {
        PayManager.getInstance().setCallback(null)
        // Hides a keyboard that was shown by mode 1, then forgets the request so a later page
        // starts without it.
        if (keyBoardInput != null && keyBoardInput!!.mode === 1) {
            InputMethodUtils.hideSoftInput(this)
        }
        keyBoardInput = null
        super.onStop()
    }

    /**
     * PayManager outcome. Loading is hidden first. Type 0 loads payReturnUrl if it is set and
     * toasts success, 2 toasts cancel, and 3 toasts the message or a default failure. Other types
     * only hide loading.
     */
    override fun onResult(type: Int, message: String?) {
        val loadingView = findViewById<View>(R.id.loading_page) as LoadingToastView
        loadingView.hide()
        when (type) {
            0 -> {
                if (!TextUtils.isEmpty(payReturnUrl)) {
                    webView.loadPage(payReturnUrl ?: "")
                }
                showToast(R.string.pay_success)
            }
            2 -> showToast(R.string.pay_cancel)

            3 -> if (TextUtils.isEmpty(message)) {
                showToast(R.string.zallerex_pay_failed)
            } else {
                showToast(message ?: "")
            }
        }
    }

    /**
     * Payment progress by step. Type 0 carries prepay info: code 0 builds the request, sends it
     * 1000 ms later and marks payment in progress, while other codes toast the message. Type 1
     * success shows payReturnUrl and sets reloadPending, while on failure a status of "8000"
     * toasts in-progress and anything else toasts failure. Type 2 acts only on failure. Type 3
     * shows a transparent loading view on success and hides it on failure.
     */
    override fun onStatus(type: Int, isSuccess: Boolean, status: Any?) {
        val loadingView: View
        when (type) {
            0 -> {
                val info = status as WXPrepayDataInfo
                if (isSuccess) {
                    if (info == null) {
                        hideLoading()
                        showToast(R.string.zallerex_pay_failed)
                        return
                    }
                    if (info.code == 0) {
                        val payReq = WxPayHelper.getInstance(this).buildPayReq(info.prepayInfo)
                        orderId = info.orderId
                        // The delay goes through handler, so onDestroy's
                        // removeCallbacksAndMessages drops the request if the page closes first.
                        handler?.postDelayed(Runnable { WxPayHelper.getInstance(context).sendPayReq(payReq) }, 1000)
                        WxPayHelper.setPayInProgress(context, true)
                    } else {
                        hideLoading()
                        showToast(info.message)
                    }
                } else {
                    hideLoading()
                    showToast(R.string.zallerex_pay_failed)
                }
            }

            1 -> if (isSuccess) {
                if (!TextUtils.isEmpty(payReturnUrl)) {
                    webView.showPage(payReturnUrl ?: "")
                    reloadPending = true
                }
            } else {
                if (TextUtils.equals(status as String, "8000")) {
                    showToast(R.string.zallerex_pay_in_progress)
                } else {
                    showToast(R.string.zallerex_mvp_pay_failed)
                }
            }

            2 -> {
                if (!isSuccess) {
                    hideLoading()
                    showToast(R.string.zallerex_pay_failed)
                }
            }

            3 -> if (isSuccess) {
                loadingView = findViewById<View>(R.id.loading_page)
                loadingView?.setBackgroundColor(Color.TRANSPARENT)
                showLoading()
            } else {
                hideLoading()
            }
        }
    }

    /**
     * Pay helper result. It always hides loading and clears the in-progress flag. Code 0 appends
     * orderId with "&" and loads the page: for example, page?x=1 with order 42 gives
     * page?x=1&orderId=42, and reloadPending is set. sourceType 5 also queries the order. Codes -4
     * and -2 toast failure, and other codes show nothing.
     */
    public override fun onResult(errCode: Int) {
        hideLoading()
        WxPayHelper.setPayInProgress(this, false)
        UserAccountManager.getInstance().removeAccountListener(null)
        when (errCode) {
            0 -> {
                if (!TextUtils.isEmpty(payReturnUrl)) {
                    payReturnUrl = "$payReturnUrl&orderId=$orderId"
                    webView.loadPage(payReturnUrl ?: "")
                    reloadPending = true
                }
                WxPayHelper.getInstance(this).clearListener()
                if (sourceType == 5) {
                    PayHelper.queryOrder(1, this)
                }
            }
            -4, -2 -> showToast(R.string.zallerex_mvp_pay_failed)
        }
    }

    /**
     * Returns an empty string when url or key is null or the parameter is absent.
     */
    private fun getQueryValue(url: String?, key: String?): String {
        var value = ""
        if (url != null && key != null) {
            val uri = Uri.parse(url)
            value = uri.getQueryParameter(key) ?: ""
        }
        return value
    }

    /**
     * A plain substring match, so track_detail anywhere in the URL, including the query, counts.
     */
    private fun isTrackDetailPage(url: String?): Boolean {
        return url != null && url.contains("track_detail")
    }

    /**
     * A ride detail page reports SHARE_RIDE_BUTTON with the order id, share types and URL.
     * Otherwise, a page opened from a message reports SHARE_ACTIVITY_BUTTON. Any other page
     * reports nothing.
     */
    private fun trackShareButton() {
        if (isTrackDetailPage(currentUrl)) {
            val params = HashMap<String, String>()
            params["orderid"] = getQueryValue(currentUrl, "orderid")
            params["doc_name"] = overlayHelper?.getShareTypes() ?: ""
            params["orderUrl"] = currentUrl ?: ""
            EventReporter.trackPageEvent(
                "SHARE_RIDE_BUTTON", FrontEnd.PageName.MY_RIDE_PAGE,
                null, null, null, params, FrontEnd.EntityType.BUTTON
            )
        } else if (fromMessage) {
            val params = HashMap<String, String>()
            params["doc_name"] = overlayHelper?.getShareTypes() ?: ""
            params["activityUrl"] = currentUrl ?: ""
            EventReporter.trackPageEvent(
                "SHARE_ACTIVITY_BUTTON", FrontEnd.PageName.MESSAGE_ACTIVITY_PAGE,
                null, null, null, params, FrontEnd.EntityType.BUTTON
            )
        }
    }

    /**
     * Ride pages report only WEIXIN and MOMENT shares. Message pages report any platform that has
     * an event name. coinCnt is shareModou from the operation config, or empty when that config
     * has no value.
     */
    fun trackShare(plat: SharePlat, ifSuccess: String) {
        if (isTrackDetailPage(currentUrl)) {
            if (plat === SharePlat.WEIXIN || plat === SharePlat.MOMENT) {
                val params = HashMap<String, String>()
                params["orderid"] = getQueryValue(currentUrl, "orderid")
                params["ifSuccess"] = ifSuccess
                params["coinCnt"] = ApiManager.getInstance().operationConfigApi.getValue()?.shareModou
                    ?: ""
                params["orderUrl"] = currentUrl ?: ""
                val place = HashMap<String, String>()
                place["pageSource"] = "ride"
                EventReporter.trackPageEvent(
                    if (plat === SharePlat.WEIXIN)
                        "RIDE_SHARE_TO_WECHAT_FRIEND_BUTTON" else "RIDE_SHARE_TO_WECHAT_MOMENT_BUTTON",
                    FrontEnd.PageName.SHARE_POP_PAGE, FrontEnd.PageType.POP_PAGE,
                    null, null, params, FrontEnd.EntityType.BUTTON, null, null, null, null, null, place
                )
            }
        } else if (fromMessage) {
            val eventKey = getShareEventName(plat)
            if (!TextUtils.isEmpty(eventKey)) {
                val params = HashMap<String, String>()
                params["activityUrl"] = currentUrl ?: ""
                params["ifSuccess"] = ifSuccess
                params["coinCnt"] = ApiManager.getInstance().operationConfigApi.getValue()?.shareModou
                    ?: ""
                val place = HashMap<String, String>()
                place["pageSource"] = "message_activity"
                EventReporter.trackPageEvent(
                    eventKey, FrontEnd.PageName.SHARE_POP_PAGE, FrontEnd.PageType.POP_PAGE, null, null,
                    params, FrontEnd.EntityType.BUTTON, null, null, null, null, null, place
                )
            }
        }
    }

    /**
     * Platforms with no event name give an empty string, and trackShare then reports nothing.
     */
    private fun getShareEventName(plat: SharePlat): String {
        return when (plat) {
            SharePlat.WEIXIN -> "ACTIVITY_SHARE_TO_WECHAT_FRIEND_BUTTON"
            SharePlat.MOMENT -> "ACTIVITY_SHARE_TO_WECHAT_MOMENT_BUTTON"
            SharePlat.QQ -> "ACTIVITY_SHARE_TO_QQ_FRIEND_BUTTON"
            SharePlat.QZONE -> "ACTIVITY_SHARE_TO_QQ_SPACE_BUTTON"
            SharePlat.SINA -> "ACTIVITY_SHARE_TO_QQ_WEIBO_BUTTON"
            else -> ""
        }
    }

    /**
     * Type 1 closes the popup, and type 0 shares on the chosen platform through the registered
     * share handler. That handler must be a SharePortalHandler for the cast to succeed. Other
     * types are ignored.
     */
    override fun onShareResult(
        type: Int,
        result: Any,
        config: ShareHandlerInput?
    ) {
        when (type) {
            1 -> dismissPopup()
            0 -> {
                val plat = result as SharePlat
                (wormhole?.getHandler("share") as SharePortalHandler).shareOnPlatform(plat)
            }
        }
    }

    /**
     * A non-empty, non-network string becomes the title unless noTitle is true. For example,
     * "Help" is shown, while an https URL or null clears the title.
     */
    override fun onUrl(url: String?) {
        title = if (!URLUtil.isNetworkUrl(url) && !TextUtils.isEmpty(url) && intentParams?.noTitle != true) {
            url
        } else {
            ""
        }
    }

    /**
     * Both loading helpers require loading_page in the layout and throw if it is missing.
     */
    fun showLoading() {
        val view: LoadingToastView = findViewById<LoadingToastView>(R.id.loading_page)!!
        view.show()
    }

    fun hideLoading() {
        val view: LoadingToastView = findViewById<LoadingToastView>(R.id.loading_page)!!
        view.hide()
    }

    companion object {
        /**
         * A page opened from a push: the push id goes with it, so the page's opening is reported.
         */
        fun createIntent(title: String?, url: String, pushId: String?): Intent =
            WebViewConfig.builderForTitledUrl(url, title)
                .withSource(WebViewConfig.Defaults.LIMIT)
                .withSourceExt(pushId)
                .build()

        /**
         * Builds the same kind of intent without a push source, so opening it reports no push-open
         * event.
         */
        fun createIntent(title: String?, url: String): Intent = WebViewConfig.buildTitledUrlIntent(url, title)
    }

    /**
     * Does nothing below API 18. The callback is created once and added on each call. On the first
     * device found it removes itself and sends that device's bikecode to open.nearby.service.
     */
    private fun startBleScanInternal() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return
        }

        if (bleScanCallback == null) {
            bleScanCallback = object : Callback<BluetoothBikeDevice> {
                override fun onFound(result: BluetoothBikeDevice) {
                    stopBleScanInternal()
                    val strings = ArrayMap<String, String?>()
                    strings["bikecode"] = result.bikeCode
                    val callback = wormhole?.getHandler("open.nearby.service")?.callback
                    callback?.onResult(PortalOutput.Result2.successCode(), "success", toJson(strings)?.toString())
                }
            }
        }
        FilterEngine.getInstance().addCallback(bleScanCallback)
    }

    /**
     * Null until the first start, so stopping before any start passes null to removeCallback.
     */
    private var bleScanCallback: Callback<BluetoothBikeDevice>? = null

    private fun stopBleScanInternal() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return
        }
        FilterEngine.getInstance().removeCallback(bleScanCallback)
    }

    private val oneDayMillis: Long? = 1000 * 60 * 60 * 24
    private val timer = Timer()
    /**
     * Template for login replies. For example, user 7 with token abc gives {"userid":"7",
     * "accesstoken":"abc"}.
     */
    private val loginFormat = "{\"userid\":\"%s\", \"accesstoken\":\"%s\"}"

}
