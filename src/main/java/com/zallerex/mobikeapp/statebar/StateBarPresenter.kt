/*
 * Renders a StateBarInfo into the views held by StateBarViews and routes taps on the bar or its
 * button. show passes each entry through resolveInfo, which keeps three remembered entries chosen
 * by stateBarType and picks the one to display. render then chooses red or Bluetooth styling by
 * type, or hides the bar. handleClick chooses between the entry's own action, no-auth payment, a
 * web page and link dispatch.
 */
package com.zallerex.mobikeapp.statebar

import android.content.Context
import android.graphics.drawable.Drawable
import android.webkit.URLUtil
import com.zallerex.android.getDensity
import com.zallerex.android.getAppResources
import com.zallerex.android.graphics.rippleColor
import com.zallerex.android.graphics.rippleRoundedRect
import com.zallerex.android.setBackgroundCompat
import com.zallerex.android.setVisibleOrGone
import com.zallerex.android.app.LifecycleHost
import com.zallerex.infrastructure.theme.ThemeColors as Palette
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.app.theme.ZallerexThemeActivity
import com.zallerex.mobikeapp.data.StateBarInfo
import com.zallerex.mobikeapp.data.precheck.PreCheckCode
import com.zallerex.mobikeapp.linkdispatch.ActivityLinkDispatcher
import com.zallerex.mobikeapp.pay.deprecated.PayGuard
import com.zallerex.mobikeapp.pay.util.WxPayHelper
import com.zallerex.mobikeapp.util.RideManager
import com.zallerex.mobikeapp.web.knb.KNBWebActivity
import com.zallerex.theme.ThemeColors
import zallerex.android.common.base.startIntent

class StateBarPresenter(
    private val context: Context,
    private val lifecycleProvider: LifecycleHost,
    private val ui: StateBarViews
) {

    /**
     * These slots are filled by resolveInfo. lastInfo and overlayInfo clear each other, while
     * pinnedInfo stays until another entry with stateBarType -1 arrives.
     */
    private var lastInfo: StateBarInfo? = null
    private var overlayInfo: StateBarInfo? = null
    private var pinnedInfo: StateBarInfo? = null

    fun show(stateBarInfo: StateBarInfo) {
        render(stateBarInfo)
    }

    private fun render(stateBarInfo: StateBarInfo) {
        // The remembered entries are updated before the riding check, so entries sent during a
        // ride still count once the bar renders again.
        val info = resolveInfo(stateBarInfo)

        // 骑行时隐藏状态栏
        if (RideManager.instance.isRiding()) {
            hide()
            return
        }

        val type = info.type
        when (type) {

            1, 3 -> {
                val backgroundColor = getAppResources().getColor(R.color.color_red_home_bg)
                val textColor = ThemeColors.WHITE
                val buttonBg = rippleRoundedRect(
                    ThemeColors.WHITE,
                    ThemeColors.TRANSLUCENT_BLACK,
                    (getDensity() * 16 + 0.5f).toInt()
                )
                val buttonTextColor = getAppResources().getColor(R.color.color_red_home_bg)
                applyStyle(info, backgroundColor, textColor, buttonBg, buttonTextColor)
            }

            2 -> {
                val backgroundColor = getAppResources().getColor(R.color.color_bluetooth_home_bg)
                val textColor = getAppResources().getColor(R.color.color_common_bottom_sheet_right_btn)
                val buttonBg = rippleRoundedRect(
                    Palette.grey1,
                    ThemeColors.TRANSLUCENT_WHITE,
                    (getDensity() * 16 + 0.5f).toInt()
                )
                val buttonTextColor = getAppResources().getColor(R.color.white)
                applyStyle(info, backgroundColor, textColor, buttonBg, buttonTextColor)
            }

            else -> hide()
        }
    }

    private fun applyStyle(
        info: StateBarInfo,
        backgroundColor: Int,
        textColor: Int,
        buttonBg: Drawable,
        buttonTextColor: Int
    ) {
        val root = ui.root
        root.setVisibleOrGone(true)
        root.setBackgroundCompat(rippleColor(backgroundColor, ThemeColors.TRANSLUCENT_WHITE))
        // The bar and its button both call handleClick with the same info, captured at render
        // time.
        root.setOnClickListener { handleClick(info) }

        val text = ui.text
        text.setTextColor(textColor)
        text.text = info.msg ?: ""

        val action = ui.action
        action.setBackgroundCompat(buttonBg)
        action.setTextColor(buttonTextColor)
        val buttonText = info.buttonTips
        action.text = buttonText ?: ""
        // The button is shown only when its text is non-empty; null or empty text hides it, and
        // the bar itself stays clickable.
        val hasButton = buttonText != null && buttonText.isNotEmpty()
        action.setVisibleOrGone(hasButton)
        action.setOnClickListener { handleClick(info) }
    }

    /**
     * Checks run in this order. Entries of type 0 ignore taps, and an attached action wins over
     * everything else. Next comes no-auth payment for the OrderWaitPay status, then a web page for
     * the identity statuses when the link is a network URL. Last, the link is sent through the
     * hosting activity, if there is one.
     */
    private fun handleClick(info: StateBarInfo) {
        if (info.type == 0) return

        val action = info.action
        if (action != null) {
            action()
            return
        }

        val status = info.status

        if (status != null && status == PreCheckCode.UNLOCK_ERROR_CODE_OrderWaitPay) {
            // No-auth pay only runs when the config is loaded, the switch is on, WeChat pay exists
            // and the context is a ZallerexThemeActivity; otherwise the link route is used.
            val shouldNoAuthPay = InstanceHolderB.getInstance().operationConfig.getValue()?.let { cfg ->
                cfg.weChatNoAuthPayOn && WxPayHelper.getInstance(context).isWxInstalled() && context is ZallerexThemeActivity
            } ?: false

            if (shouldNoAuthPay) {
                PayGuard(lifecycleProvider).apply { setGuardEnabled(false) }.start()
                return
            }
        }

        if (status != null &&
            (status == PreCheckCode.UNLOCK_ERROR_CODE_NotIdentified ||
                    status == PreCheckCode.UNLOCK_ERROR_CODE_IdentifyFailed)
        ) {
            // For these statuses, a link that is not a network URL falls through to the link
            // dispatch below.
            if (URLUtil.isNetworkUrl(info.link)) {
                KNBWebActivity.newIntent(context, "", info.link ?: "")?.let {
                    startIntent(context, it)
                }
                return
            }
        }

        info.link?.let { link ->
            val activity = lifecycleProvider.activityOrNull ?: return
            ActivityLinkDispatcher.dispatchLink(activity, link)
        }
    }

    private fun hide() {
        ui.root.setVisibleOrGone(false)
    }

    /**
     * stateBarType -1 sets the pinned slot. Types 0, 1, 2 and 4 set last and clear overlay, type 3
     * sets overlay and clears last, and other values change nothing. The lookup then prefers last,
     * then pinned, then overlay, skipping any entry of type 0, and falls back to the new info. For
     * example, if pinned has type 1 and a new entry arrives with stateBarType 0 and type 0, last
     * becomes that entry and is skipped, so the pinned entry is shown.
     */
    private fun resolveInfo(newInfo: StateBarInfo): StateBarInfo {
        when (newInfo.stateBarType) {
            -1 -> {
                pinnedInfo = newInfo
            }

            0, 1, 2, 4 -> {
                lastInfo = newInfo
                overlayInfo = null
            }

            3 -> {
                overlayInfo = newInfo
                lastInfo = null
            }
        }

        val lastVal = lastInfo
        if (lastVal != null && lastVal.type != 0) return lastVal

        val pinnedVal = pinnedInfo
        if (pinnedVal != null && pinnedVal.type != 0) return pinnedVal

        val overlayVal = overlayInfo
        if (overlayVal != null && overlayVal.type != 0) return overlayVal

        return newInfo
    }
}
