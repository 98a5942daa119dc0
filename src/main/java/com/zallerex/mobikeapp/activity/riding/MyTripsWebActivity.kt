/*
 * Declares the trips web activity and a builder for its intent. The tab goes into the trips URL,
 * the URL into a web intent, and setClass points that intent at this activity.
 */
package com.zallerex.mobikeapp.activity.riding

import android.content.Context
import android.content.Intent
import com.zallerex.mobikeapp.util.WebViewConfig
import com.zallerex.mobikeapp.web.AndroidWebActivity
import com.zallerex.mobikeapp.web.H5UrlBuilder

/**
 * The rider's trips, a web page; a business's tab key ("car", "microBus") opens it on that
 * business's trips.
 */
class MyTripsWebActivity : AndroidWebActivity() {

    /**
     * A null tab is handed on to the URL builder unchanged.
     */
    object TripsIntentBuilder {
        fun build(context: Context, tab: String?): Intent =
                WebViewConfig.buildUrlIntent(H5UrlBuilder.buildTrackUrl(tab))
                        .setClass(context, MyTripsWebActivity::class.java)
    }

    companion object {
        /**
         * Exposes the same builder object through the companion, so callers can reach it as
         * MyTripsWebActivity.tripsIntentBuilder.
         */
        val tripsIntentBuilder = TripsIntentBuilder
    }
}
