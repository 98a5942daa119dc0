/*
 * Builds red-packet texts from the splash config, styles tip text views, picks the icon for an ad
 * entry and creates the listener that opens the pocket share page; missing config values fall back
 * to 0.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import android.view.View
import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.resources
import com.zallerex.infrastructure.basic.BaseTextView
import com.zallerex.infrastructure.basic.setFontFamily
import com.zallerex.infrastructure.theme.ThemeColors
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.app.zallerexApp
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.ui.LoginGuards
import com.zallerex.mobikeapp.ui.splash.SplashConfigProvider
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.mobikeapp.web.H5UrlBuilder
import com.squareup.picasso.RequestCreator

fun getRedPacketFreeLengthText(activity: SplashConfigProvider): String {
    // A missing config, red packet or freeTime gives 0, which formats as zero hours.
    val freeTimeSeconds = activity.currentConfig()?.redPacket?.freeTime ?: 0L
    return formatFreeLength(freeTimeSeconds)
}

/**
 * Whole hours use the hours string, and anything else falls back to truncated minutes: 7200 gives
 * 2 hours, 5400 gives 90 minutes, 90 gives 1 minute and 0 gives 0 hours.
 */
fun formatFreeLength(freeLengthSeconds: Long): String {
    val hours = freeLengthSeconds / 3600
    return if (hours * 3600 == freeLengthSeconds) {
        // Hours
        resources.getString(R.string.zallerex_tip_ride_card_free_length_hours, hours)!!
    } else {
        // Minutes
        val minutes = freeLengthSeconds / 60
        resources.getString(R.string.zallerex_tip_ride_card_free_length, minutes)!!
    }
}

/**
 * Resets a text view to the plain tip look: size 14, grey2 colour, no background, no padding and a
 * null font family.
 */
fun applyTipStyle(v: BaseTextView) {
    v.textSize = 14f
    v.setTextColor(ThemeColors.grey2)
    v.setBackgroundDrawable(null)
    v.setPadding(0, 0, 0, 0)
    v.setFontFamily(null)
}

val SplashConfigProvider.redPacketPrizeDescription : String
    get() {
        // Integer division truncates, so a freeTime of 5400 seconds is reported as 1 and one under
        // 3600 as 0.
        val freeLength = (currentConfig()?.redPacket?.freeTime ?: 0) / 3600
        // Unit: min
        val minRidingTime = (currentConfig()?.redPacket?.minRidingTime ?: 0) / 60
        val maxMoney = currentConfig()?.redPacket?.maxMoney ?: 0

        return resources.getString(R.string.zallerex_red_packet_hint_title,
            freeLength, minRidingTime, maxMoney)!!
    }

/**
 * Uses the ad entry's clickIcon for this pageType when it is non-empty; an empty icon or no entry
 * at all loads the cash packet drawable.
 */
fun loadAdxIcon(pageType: Int, imageLoaderProvider: PicassoProvider): RequestCreator {
    val info = zallerexApp.adxPool.adxMap[pageType]
    if (info != null) {
        val creator = if (info.clickIcon.isEmpty()) imageLoaderProvider.picasso.load(R.drawable.home_prize_icon_cash_packet) else imageLoaderProvider.picasso.load(info.clickIcon)
        if (creator != null) {
            return creator
        }
    }
    return imageLoaderProvider.picasso.load(R.drawable.home_prize_icon_cash_packet)
}


fun createStrategyClickListener(activity: ModalHost): View.OnClickListener {
    return View.OnClickListener {
        // The share page opens only when LoginGuards.ensureLoggedIn returns true; otherwise the
        // click does nothing here.
        if (LoginGuards.ensureLoggedIn(activity.lifecycleProvider)) {
            val url = H5UrlBuilder.buildPocketShareUrl()
            val title = resources.getString(R.string.zallerex_my_red_pocket_stra_treasure)!!
            activity.startActivity(BaseWebViewActivity.createIntent(title, url))
        }
    }
}
