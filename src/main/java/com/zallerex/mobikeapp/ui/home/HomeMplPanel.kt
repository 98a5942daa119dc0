/*
 * Manages two home-screen popups: a normal panel with title, subtitle and a map-navigation button,
 * and a Bluetooth-scan panel with a progress indicator and status text. The constructor inflates
 * both stubs if needed, takes their bindings, hides both panels, and routes view clicks through
 * nullable listener fields. Callers can therefore set or clear listeners at any time, then switch
 * visibility and text through the other methods.
 */
package com.zallerex.mobikeapp.ui.home

import android.databinding.ViewStubProxy
import android.view.View
import com.zallerex.android.getDensity
import com.zallerex.android.getAppResources
import com.zallerex.android.graphics.ColorUtils
import com.zallerex.infrastructure.basic.animation.AnimatorQueue
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.databinding.HomeI18nBtMplScanBinding
import com.zallerex.mobikeapp.databinding.HomeI18nMplPopupBinding
import com.zallerex.mobikeapp.ui.splash.SplashConfigProvider

class HomeMplPanel(
    private val activity: ModalHost,
    private val proxyNormal: ViewStubProxy,
    private val proxyBtScanner: ViewStubProxy,
    private val proxyRiding: ViewStubProxy
) : ModalHost by activity, SplashConfigProvider {

    private var btScanClickListener: View.OnClickListener? = null
    private var normalClickListener: View.OnClickListener? = null
    private val animationHelper = AnimatorQueue()
    // 39dp converted to whole pixels, negated
    private val translationOffset: Float = -(getDensity() * 39 + 0.5f).toInt().toFloat()
    private val overlayColor: Int = ColorUtils.withAlpha(0x585C64, 1.0f)
    private lateinit var normalBinding: HomeI18nMplPopupBinding
    private lateinit var btScanBinding: HomeI18nBtMplScanBinding

    init {
        // A ViewStub can be inflated only once, and the bindings cast below exist only after
        // inflation.
        if (!proxyNormal.isInflated) proxyNormal.viewStub?.inflate()
        if (!proxyBtScanner.isInflated) proxyBtScanner.viewStub?.inflate()
        normalBinding = proxyNormal.binding as HomeI18nMplPopupBinding
        btScanBinding = proxyBtScanner.binding as HomeI18nBtMplScanBinding

        // INVISIBLE hides both panels while keeping their layout space, unlike GONE.
        btScanBinding.root.visibility = View.INVISIBLE
        normalBinding.root.visibility = View.INVISIBLE
        normalBinding.tvTitle.text = getAppResources().getString(R.string.zallerex_mpl_ride_to_mpl)!!

        // These lambdas read the listener fields at click time, so later setter calls take effect
        // without rewiring; a null listener makes the click do nothing.
        btScanBinding.root.setOnClickListener { btScanClickListener?.onClick(it) }
        normalBinding.navigationByMap.setOnClickListener { normalClickListener?.onClick(it) }
    }

    fun setSubtitle(content: String) {
        when {
            // An empty subtitle hides the panel instead of showing it with blank text.
            content.isEmpty() -> {
                normalBinding.root.visibility = View.INVISIBLE
            }
            else -> {
                normalBinding.tvSubtitle.text = content
                normalBinding.root.visibility = View.VISIBLE
            }
        }
        // The scan panel is removed for every subtitle, empty or not.
        btScanBinding.root.visibility = View.GONE
    }

    fun setNavigationByMapVisible(visible: Boolean) {
        normalBinding.navigationByMap.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun showLockChecking() {
        btScanBinding.progress.visibility = View.VISIBLE
        btScanBinding.text.text = getAppResources().getString(R.string.zallerex_i18n_mpl_manual_lock_cheecking)!!
    }

    fun hideBtScanProgress() {
        btScanBinding.progress.visibility = View.GONE
    }

    /**
     * GONE removes both panels from layout; the riding proxy is left as it is.
     */
    fun hideProxyViews() {
        with(proxyBtScanner.root) {
            visibility = View.GONE
        }
        with(proxyNormal.root) {
            visibility = View.GONE
        }
    }

    fun setBtScanClickListener(listener: View.OnClickListener?) {
        btScanClickListener = listener
    }

    fun setNormalClickListener(listener: View.OnClickListener?) {
        normalClickListener = listener
    }

    fun showLockCountdown(seconds: Int) {
        // With seconds = 5 this shows the title followed by " (5s)".
        if (proxyBtScanner.isInflated)
            btScanBinding.text.text = "${getAppResources().getString(R.string.zallerex_i18n_mpl_manual_lock_title)!!} (${seconds}s)"
    }

    fun showScanParkHint() {
        if (proxyBtScanner.isInflated)
            btScanBinding.text.text = getAppResources().getString(R.string.zallerex_i18n_mpl_scan_bt_scan_park)!!
    }
}
