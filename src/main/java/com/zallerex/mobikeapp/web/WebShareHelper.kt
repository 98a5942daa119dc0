/*
 * Shares web page content to social platforms for a bridge call and reports each outcome back to
 * the page. share picks the part of the input meant for the chosen platform, then sends a link, a
 * mini program card or a scrolling screenshot of the page through ShareManager. shareCallback
 * turns the share result into a bridge reply, a toast and, on a BaseWebViewActivity, a tracking
 * call. The bridge callback is one-shot: every reply clears it, so setCallback must run before
 * each share that needs an answer. The share panel view is built in init, and setShareTypes wires
 * its platform taps to webShareListener.
 */
package com.zallerex.mobikeapp.web

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import com.google.gson.Gson
import com.zallerex.android.getAppResources
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.bridge.input.PortalOutput
import com.zallerex.mobikeapp.bridge.input.ShareHandlerOutput
import com.zallerex.mobikeapp.bridge.porthandler.ShareHandlerInput
import com.zallerex.share.ShareCallback
import com.zallerex.share.ShareManager
import com.zallerex.share.ShareType
import com.zallerex.share.SharePlat
import com.zallerex.share.model.MiniProgressData
import com.zallerex.share.model.ShareData
import com.zallerex.share.model.ZallerexShareImage
import com.zallerex.share.utils.ShareImageSaver
import com.zallerex.share.widget.ShareView
import java.lang.ref.WeakReference
import java.net.URLEncoder

@SuppressLint("ObjectAnimatorBinding")
class WebShareHelper(mContext: Activity,
                     private val webShareListener: com.zallerex.mobikeapp.web.ShareCallback) {
    /**
     * Bridge reply target for the current share; set to null after the first reply.
     */
    private var callback: BridgeResultCallback? = null
    private lateinit var webView: BaseWebView

    private var overlayLayout: FrameLayout? = null

    private var shareView: ShareView? = null
    private lateinit var tvTitle: TextView

    /**
     * The completed, failed and cancelled branches send codes "1", "0" and "2" to trackShare, and
     * each sends the platform's flag as the mask in the JSON output.
     */
    protected var shareCallback: ShareCallback = object : ShareCallback {
        @SuppressLint("CheckResult")
        override fun onComplete(media: SharePlat) {
            if (callback != null) {
                val output = ShareHandlerOutput()
                output.mask = ShareImageSaver.getPlatformFlag(media)
                callback?.onResult(PortalOutput.Result2.successCode(), "share_complete", Gson().toJson(output))
                callback = null
            }
            showToast(R.string.zallerex_shared)
            if (mContext is BaseWebViewActivity) {
                mContext.trackShare(media, "1")
            }
        }

        override fun onFailed(media: SharePlat) {
            if (callback != null) {
                val output = ShareHandlerOutput()
                output.mask = ShareImageSaver.getPlatformFlag(media)
                callback?.onResult(PortalOutput.Result2.errorCode(), "share_error", Gson().toJson(output))
                callback = null
            }
            showToast(R.string.zallerex_failed_share)
            if (mContext is BaseWebViewActivity) {
                mContext.trackShare(media, "0")
            }
        }

        override fun onCancel(media: SharePlat) {
            if (callback != null) {
                val output = ShareHandlerOutput()
                output.mask = ShareImageSaver.getPlatformFlag(media)
                callback?.onResult(PortalOutput.Result2.cancelCode(), "share_cancel", Gson().toJson(output))
                callback = null
            }
            showToast(R.string.zallerex_cancel_share)
            if (mContext is BaseWebViewActivity) {
                mContext.trackShare(media, "2")
            }
        }
    }
        private set

    /**
     * Must stay declared before init, because initView reads it when it inflates the panel.
     */
    private val mContext = WeakReference(mContext)

    init {
        initView(getAppResources().getString(R.string.zallerex_share)!!)
    }

    fun setWebView(webView: BaseWebView) {
        this.webView = webView
    }

    fun setOverlayLayout(layout: FrameLayout?) {
        this.overlayLayout = layout
    }

    fun setCallback(callback: BridgeResultCallback?) {
        this.callback = callback
    }

    /**
     * Returns early with a toast when the platform is unavailable, without replying to the bridge
     * callback.
     */
    fun share(platform: SharePlat, shareIn: ShareHandlerInput?) {
        if (!ShareImageSaver.isPlatformAvailable(mContext.get(), platform)) {
            showToast(R.string.zallerex_app_not_install)
            return
        }
        val flag = ShareImageSaver.getPlatformFlag(platform)
        // A flag of 0 or less, or a null input, gives an empty-data reply instead of a share.
        if (shareIn != null && flag > 0) {
            var input: ShareHandlerInput = shareIn
            val split = input.split
            // Takes the first split entry whose mask shares a bit with the platform flag, e.g.
            // flag 4 against masks 1 and 6 picks the second entry; with no match the whole input
            // is used.
            if (split != null && split.isNotEmpty()) {
                input = split.find{v -> (v.mask and flag) > 0}?:input
            }
            when (input.type) {
                10 -> {
                    // 网页截图分享
                    shareImage(platform, input)
                }
                11 ->{
                    // 小程序分享
                    var miniType = input.minidefault
                    // A null mini type becomes an empty string.
                    if(miniType.isNullOrEmpty()) {
                        miniType = ""
                    }
                    var imageSource:ZallerexShareImage? = null
                    if(!TextUtils.isEmpty(input.img)) {
                        imageSource = ZallerexShareImage(img = input.img?:"")
                    }
                    // Fallback mini program name, used when the input gives none.
                    var miniName = "gh_f18c2f54b12e"
                    if(!TextUtils.isEmpty(input.mininame)) {
                        miniName = input.mininame ?: ""
                    }
                    val builder = ShareData.Builder().withPlatform(platform).withType(ShareType.MINI)
                        .withMiniProgram(
                            MiniProgressData(
                                miniType,
                                imageSource,
                                input.title ?: "",
                                input.content ?: "",
                                miniName,
                                encodeShareUrl(input.minipath ?: "")
                            )
                        )
                    mContext.get()?.let {
                        ShareManager.share(it, builder.build(), shareCallback)
                    }
                    // Reports right after starting the share, not after its result arrives.
                    reportShareResult()
                }
                else -> {
                    shareLink(platform, input)
                }
            }
        } else {
            // The reply is sent at most once, since the callback is cleared straight after.
            callback?.let {
                it.onResult(PortalOutput.Result2.emptyDataCode(), "Empty data", null)
                callback = null
            }
        }
    }

    /**
     * Builds the text from the content, a space and the url, e.g. content "Hi" and url "u" give
     * "Hi u"; content alone keeps its trailing space.
     */
    fun shareText(input: ShareHandlerInput) {
        val title = input.title
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        var content = ""
        if (!TextUtils.isEmpty(input.content)) {
            content = "${input.content} "
        }
        if (!TextUtils.isEmpty(input.url)) {
            content += input.url
        }
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_TITLE, title)
        }
        intent.putExtra(Intent.EXTRA_TEXT, content)
        mContext.get()?.startActivity(Intent.createChooser(intent, input.title))
    }

    @SuppressLint("HandlerLeak")
    fun shareImage(platform: SharePlat, data: ShareHandlerInput) {
        // From Lollipop on, the page is captured by animating the inner WebView downwards and
        // copying its drawing cache into one full-height bitmap; older versions draw the captured
        // Picture directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.scrollY = 0
            val picture = webView.capturePicture()
            //新建一个和截屏大小相同的图片
            val bitmap = Bitmap.createBitmap(picture?.width?:0, picture?.height?:0, Bitmap.Config.ARGB_8888)
            val webviewHeight = webView.getWebView().height
            // Scroll range still hidden below the view, never negative, e.g. picture height 3000
            // and view height 1000 give 2000.
            val distance = ((picture?.height?:0) - webviewHeight).coerceAtLeast(0)
            val anim = ObjectAnimator.ofInt(webView.getWebView(), "scrollY", distance)
            anim.interpolator = LinearInterpolator()
            // One millisecond per pixel, so the 2000 pixel example scrolls for two seconds.
            anim.duration = distance.toLong()
            anim.addListener(object : Animator.AnimatorListener {
                private var pulseAnim: Animator? = null

                override fun onAnimationStart(animation: Animator) {
                    reportShareResult()
                    // The overlay pulses between full and zero alpha until onAnimationEnd cancels
                    // it.
                    val overlayAnim = ObjectAnimator.ofFloat(overlayLayout, "alpha", 1.0f, 0.0f)
                    overlayAnim.duration = 1000
                    overlayAnim.interpolator = AccelerateDecelerateInterpolator()
                    overlayAnim.repeatCount = ObjectAnimator.INFINITE
                    overlayAnim.repeatMode = ObjectAnimator.REVERSE
                    overlayAnim.start()
                    pulseAnim = overlayAnim
                    overlayLayout?.visibility = View.VISIBLE

                    // The first slice, the currently visible part, is drawn at the top of the
                    // bitmap before the handler starts its loop.
                    webView.getWebView().isDrawingCacheEnabled = true
                    webView.getWebView().buildDrawingCache(true)
                    val cacheBitmap = webView.getWebView().drawingCache
                    //作画图板
                    val canvas = Canvas(bitmap)

                    // 将此图画到作画板bitmap中 
                    canvas.drawBitmap(cacheBitmap, 0f, 0f, null)
                    webView.getWebView().isDrawingCacheEnabled = false

                    handler.sendEmptyMessage(webviewHeight)
                }

                // Stops the pulse, hides the overlay and shares the bitmap assembled while the
                // page scrolled.
                override fun onAnimationEnd(animation: Animator) {
                    pulseAnim?.cancel()
                    pulseAnim = null
                    overlayLayout?.clearAnimation()
                    overlayLayout?.visibility = View.GONE

                    val b = ShareData.Builder().withPlatform(platform).withType(ShareType.IMAGE).withImage(ZallerexShareImage(bitmap = bitmap)).withTitle(data.title?:"").withContent(data.content?:"")
                    mContext.get()?.let {
                        ShareManager.share(it, b.build(), shareCallback)
                    }
                }

                // Bound to the looper of the thread that builds this listener; each message copies
                // the current viewport into the bitmap at its scroll offset.
                private val handler = object : Handler() {
                    override fun handleMessage(msg: Message) {
                        var msgWhat = msg.what

                        val scrollY = webView.getWebView().scrollY
                        if (-scrollY < 200 || scrollY == distance) {
                            webView.getWebView().isDrawingCacheEnabled = true
                            webView.getWebView().buildDrawingCache(true)
                            //将缓存的图片绘制到bitmap中 
                            val cacheBitmap = webView.getWebView().drawingCache
                            //作画图板
                            val canvas = Canvas(bitmap)

                            // 将此图画到作画板bitmap中 
                            canvas.drawBitmap(cacheBitmap, 0f, scrollY.toFloat(), null)
                            //重新计算msg
                            msgWhat = scrollY + (cacheBitmap?.height?:0)
                            webView.getWebView().isDrawingCacheEnabled = false
                        }

                        //是否滚动完成，并发送让下一张截屏
                        if (scrollY < distance) {
                            sendEmptyMessageDelayed(msgWhat, 20)
                        }
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            anim.start()
        } else {
            val picture = webView.capturePicture()
            //新建一个和截屏大小相同的图片
            val bitmap = Bitmap.createBitmap(picture?.width?:0, picture?.height?:0, Bitmap.Config.ARGB_8888)

            //作画图板
            val canvas = Canvas(bitmap)

            // 将此图画到作画板bitmap中 
            picture?.draw(canvas)
            val b = ShareData.Builder().withPlatform(platform).withType(ShareType.IMAGE).withImage(ZallerexShareImage(bitmap = bitmap)).withTitle(data.title?:"").withContent(data.content?:"")
            mContext.get()?.let {
                ShareManager.share(it, b.build(), shareCallback)
            }
            reportShareResult()
        }
    }

    private fun shareLink(plat: SharePlat, input: ShareHandlerInput) {
        // Sent as an image share only when there is an image and no url; any other input goes as a
        // default link share.
        val b = ShareData.Builder().withPlatform(plat).withType(if(!TextUtils.isEmpty(input.img) && TextUtils.isEmpty(input.url)) ShareType.IMAGE else ShareType.DEFAULT).withImage(ZallerexShareImage(img = input.img?:"")).withTitle(input.title?:"").withContent(input.content?:"").withUrl(input.url?:"")
        mContext.get()?.let {
            ShareManager.share(it, b.build(), shareCallback)
        }
        reportShareResult()
    }

    /**
     * Inflates the share panel and sets its title; called from init, so view and tvTitle are set
     * once construction finishes.
     */
    protected fun initView(title: String) {
        view = View.inflate(mContext.get(), R.layout.share_pop, null)
        shareView = view.findViewById(R.id.share_view)
        tvTitle = view.findViewById(R.id.share_text)!!
        tvTitle.text = title
    }

    /**
     * Code 1 with an empty platform marks a started share; code 0 comes from a platform tap in
     * setShareTypes.
     */
    fun reportShareResult() {
        webShareListener.onShareResult(1, "", handlerInput)
    }

    lateinit var view: View
        private set

    private var handlerInput: ShareHandlerInput? = null
    /**
     * The mask limits which platforms the panel offers; the input given here is also what
     * reportShareResult later passes on.
     */
    fun setShareTypes(flags: Int, input: ShareHandlerInput?) {
        shareView?.setMask(flags)
        handlerInput = input
        shareView?.setOnShareListener(object : ShareView.OnShareListener {
            override fun onShare(v: View?, plat: SharePlat?) {
                plat?.let { webShareListener.onShareResult(0, it, input) }
            }
        })
    }



    /**
     * Returns the panel's platform flags as an index list string, e.g. flags 1, 2 and 16 give "[1,
     * 0, 4]"; flags outside the five handled values are skipped.
     */
    fun getShareTypes() = run {
        val integerList = ArrayList<Int>()
        if (shareView != null && shareView!!.typeList != null) {
            // 将ShareView的平台标记转换为对应的序号
            for (type in shareView!!.typeList) {
                when(type) {
                    1 -> integerList.add(1)
                    2 -> integerList.add(0)
                    4 -> integerList.add(2)
                    8 -> integerList.add(3)
                    16 -> integerList.add(4)
                    else -> {}
                }
            }
        }
        integerList.toString()
    }

    companion object {
        /**
         * Only mini program paths containing "/pages/web/index" are changed: the text after "?u="
         * is URL-encoded in UTF-8, e.g. "/pages/web/index?u=a/b" becomes
         * "/pages/web/index?u=a%2Fb". Empty input, other paths and any failure return the input
         * unchanged.
         */
        fun encodeShareUrl(input:String): String {
            if (input.isEmpty()) return input
            if(input.contains("/pages/web/index")) {
                try {
                    val us = input.split("?u=")
                    if(us.size > 1) {
                        return us[0] + "?u=" + URLEncoder.encode(us[1], "utf-8")
                    }
                } catch (e: Exception) {
                }
            }
            return input
        }
    }
}
