/*
 * An abstract frame layout that wraps a web view, supplied by each subclass, with a progress bar
 * and a "network unavailable" panel taken from the subclass's layout. Construction inflates that
 * layout and then calls initWebSettings. Page progress arrives through onProgress, and load-state
 * changes arrive through onLoadStateChanged. When the toolbar is hidden, both drive the hosting
 * BaseWebViewActivity's loading indicator instead of the bar. showPage and loadUrl call into the
 * subclass only while the network is available.
 */
package com.zallerex.mobikeapp.web

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Picture
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.model.utils.NetworkUtils
import com.zallerex.mobikeapp.util.UrlHelper
import timber.log.Timber

/**
 * showProgress animates the bar through its "progress" property named as a string, which lint
 * cannot bind to a setter.
 */
@SuppressLint("ObjectAnimatorBinding")
abstract class BaseWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), ProgressCallback {

    /**
     * Assigned in initView during construction, so every later method can read it.
     */
    protected lateinit var mContext: Context

    /**
     * Millisecond timestamp taken when load state 0 is reported.
     */
    protected var loadStartTime: Long = 0

    /**
     * Only stored here by setViewClient; subclasses read it.
     */
    protected var iViewClient: PageEventCallback? = null

    private var progressBar: ProgressBar? = null
    private var networkUnavailableView: View? = null
    protected lateinit var view: View
    protected var iChromeClientListner: UrlCallback? = null
    /**
     * Read at click time by the panel's click handler, so a listener set after construction still
     * takes effect; null makes taps do nothing.
     */
    private var networkRetryListener: OnClickListener? = null
    /**
     * When true, the progress bar is never touched and loading state is routed to the activity
     * instead.
     */
    private var hiddenToolbar: Boolean = false

    /**
     * Read while the superclass constructor runs, before the subclass's own properties are
     * initialized, so it must not depend on them.
     */
    protected abstract val layoutId: Int

    /**
     * 设置网页地址
     */
    abstract var url: String?

    abstract val loadUrl: String

    /**
     * 设置本地文件读写权限
     */
    abstract var allowFileAccess: Boolean?

    /**
     * 设置是否显示Zoom按钮
     */
    abstract var displayZoomControls: Boolean?

    /**
     * 设置是否启用WebView内置的缩放机制
     */
    abstract var builtInZoomControls: Boolean?

    abstract fun getWebView(): View

    data class TestResult(val type: Int?, val extra: String?)
    abstract val testResult: TestResult

    /**
     * Kotlin runs this block before any subclass initializer, so the subclass's initWebSettings
     * also runs before the subclass's fields are set.
     */
    init {
        initView(context)
        initWebSettings()
    }

    fun initView(context: Context) {
        mContext = context
        view = inflate(context, layoutId, this)

        // If the layout lacks this id, the field stays null and every later ?. call on it is
        // skipped.
        networkUnavailableView = view.findViewById(R.id.network_unavailable_view)
        networkUnavailableView?.setOnClickListener { networkRetryListener?.onClick(it) }

        progressBar = view.findViewById<ProgressBar>(R.id.webview_progress)

        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    abstract fun initialize()

    fun setHiddenToolbar(hidden: Boolean) {
        hiddenToolbar = hidden
    }

    override fun onProgress(progress: Int) {
        showProgress(progress)
    }

    /**
     * state: 0 开始加载，1 加载结束
     */
    protected fun onLoadStateChanged(state: Int?) {
        // Any other value, including null, is ignored.
        when (state) {
            0 -> {
                if (!hiddenToolbar) {
                    progressBar?.setProgress(0)
                    progressBar?.setVisibility(View.VISIBLE)
                }
                loadStartTime = System.currentTimeMillis()
                setLoadingState(true)
            }
            1 -> {
                val interval = System.currentTimeMillis() - loadStartTime
                if (!hiddenToolbar) {
                    progressBar?.setVisibility(View.GONE)
                }
                setLoadingState(false)
            }
        }
    }

    protected fun showProgress(progress: Int) {
        // At 100 the bar is hidden. Below 100 it animates from its current value, so reports of 30
        // then 60 move it 30→60 over 120 ms.
        if (progress == 100) {
            if (!hiddenToolbar) {
                progressBar?.setVisibility(View.GONE)
            }
            setLoadingState(false)
        } else {
            if (!hiddenToolbar) {
                ObjectAnimator.ofInt(progressBar, "progress", progress)
                        .apply {
                            duration = 120
                            interpolator = DecelerateInterpolator()
                            start()
                        }
            }
            setLoadingState(true)
        }
        // Every report below 100 also checks connectivity. When offline, the panel is shown, the
        // bar is hidden and loading ends, even though an animation was just started.
        if (100 != progress) {
            if (!NetworkUtils.isNetworkAvailable(mContext)) {
                networkUnavailableView?.setVisibility(View.VISIBLE)
                if (!hiddenToolbar) {
                    progressBar?.setVisibility(View.GONE)
                }
                setLoadingState(false)
            }
        }
    }

    /**
     * Has an effect only when the toolbar is hidden and the context is a BaseWebViewActivity;
     * otherwise it does nothing.
     */
    private fun setLoadingState(isLoading: Boolean) {
        if (hiddenToolbar) {
            if (mContext is BaseWebViewActivity) {
                (mContext as? BaseWebViewActivity)?.run {
                    if (isLoading) {
                        showLoading()
                    } else {
                        hideLoading()
                    }
                }
            }
        }
    }

    /**
     * A non-empty URL gets the common parameters appended before loadPage. When offline, nothing
     * loads and the panel's visibility is left unchanged.
     */
    fun showPage(url: String?) {
        var loadUrl = url
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            if (!TextUtils.isEmpty(loadUrl)) {
                loadUrl = UrlHelper.withCommonParams(loadUrl, 4, 1, 0)
            }
            Timber.d("", loadUrl)
            loadPage(loadUrl)
            networkUnavailableView?.setVisibility(View.GONE)
        }
    }

    /**
     * Unlike showPage, passes the URL through unchanged to loadUrlInternal; it is a no-op when
     * offline.
     */
    fun loadUrl(url: String) {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            networkUnavailableView?.setVisibility(View.GONE)
            loadUrlInternal(url)
        }
    }

    abstract fun loadPage(url: String?)

    abstract fun loadUrlInternal(url: String?)

    /**
     * 设置页面状态响应监听
     */
    fun setViewClient(listener: PageEventCallback?) {
        iViewClient = listener
    }

    abstract fun createWebChromeClient()

    abstract fun initWebSettings()
    /**
     * 设置缓存模式
     */
    abstract fun setCacheMode(mode: Int)
    /**
     * 设置是否支持页面缩放
     */
    abstract fun setSupportZoom(supportZoom: Boolean)

    /** 返回键事件分发  */
    abstract fun canGoBack(): Boolean?

    /** 停止加载网页  */
    abstract fun stopLoading()

    abstract fun onResume()

    abstract fun onPause()

    /**
     * 捕获网页
     */
    abstract fun capturePicture(): Picture

    abstract fun runScript(content: String)

    abstract fun goBack()
    abstract fun reload()


    fun setNetworkRetryListener(listener: OnClickListener?) {
        this.networkRetryListener = listener
    }

    fun setChromeClientListener(listener: UrlCallback?) {
        this.iChromeClientListner = listener
    }
}
