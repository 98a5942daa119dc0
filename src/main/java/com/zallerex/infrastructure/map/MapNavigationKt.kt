/*
 * Builds an Intent that opens an installed third-party map app with a route from one Location to
 * another. It returns null when no supported app is installed or when building the Intent fails.
 * Apps are tried in a fixed order, each with its own URI format. getTravelMode turns the shared
 * travelMode code (1 to 4) into the string each app expects, keyed by the selector each branch
 * passes.
 */
package com.zallerex.infrastructure.map

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.baidu.lbsyun.LBSCoordTransUtil
import com.zallerex.android.app.isPackageInstalled
import com.zallerex.infrastructure.location.Location
import java.util.Locale

@JvmOverloads
fun Context.invokeThirdPartyMapNavigation(from: Location, to: Location, toName: String = "", fromName: String = "",
                                          travelMode: Int = 1,
                                          preferGoogle: Boolean = false): Intent? {
    // TODO: 国际化　百度地图，腾讯地图的标题
    var intent: Intent? = null
    var error: Exception? = null

    // The google.navigation branch runs only when preferGoogle is true and the package is
    // installed. Otherwise the chain continues with com.autonavi.minimap.
    if (preferGoogle && isPackageInstalled("com.google.android.apps.maps")) {
        try {
            // Locale.US keeps the decimal separator a dot, so 31.5 stays 31.5 rather than becoming
            // 31,5 in comma locales.
            var destString = String.format(Locale.US, "google.navigation:q=%f,%f", to.latitude, to.longitude)
            destString += "&mode=" + getTravelMode(20, travelMode)
            intent = Intent(Intent.ACTION_VIEW, Uri.parse(destString))
            intent.setPackage("com.google.android.apps.maps")
        } catch (e: Exception) {
            // Exceptions are caught per branch and not rethrown, so a failure before the
            // assignment leaves intent null.
            error = e
        }

    } else if (isPackageInstalled("com.autonavi.minimap")) {
        try {
            // The t parameter uses selector 17, so travelMode 3 becomes "3" and 4 becomes "2".
            intent = Intent().setData(Uri.parse("amapuri://route/plan/?sourceApplication=softname&slat=" + from.latitude
                    + "&slon=" + from.longitude
                    + "&dlat=" + to.latitude + "&dlon=" + to.longitude + "&dname="
                    + toName + "&dev=0&m=0&t=" + getTravelMode(17, travelMode)
                    + "&rideType=" + "elebike"))
        } catch (e: Exception) {
            error = e
        }

    } else if (isPackageInstalled("com.baidu.BaiduMap")) {
        try {
            // Both points are converted with gcjToBaidu first. The first two array entries are
            // placed in the latlng pair in that order.
            val nd = LBSCoordTransUtil.gcjToBaidu(from.latitude, from.longitude)
            val ld = LBSCoordTransUtil.gcjToBaidu(to.latitude, to.longitude)
            // parseUri with flags 0 reads the intent: URI and takes the scheme and package from
            // its #Intent; section.
            intent = Intent.parseUri("intent://map/direction?" +
                    "origin=latlng:" + nd[0] + "," + nd[1] + "|name:" + fromName + "&" +
                    "destination=latlng:" + ld[0] + "," + ld[1] + "|name:" + toName + "&" +
                    "mode=" + getTravelMode(18, travelMode) + "&" +
                    "src=Name|AppName#Intent;" +
                    "scheme=bdapp;package=com.baidu.BaiduMap;end", 0)
        } catch (e: Exception) {
            error = e
        }

    } else if (isPackageInstalled("com.tencent.map")) {
        try {
            // Uri.Builder encodes each query value, so toName and the from label can hold
            // non-ASCII text.
            val builder = Uri.parse("qqmap://map/routeplan").buildUpon()
            builder.appendQueryParameter("type", getTravelMode(19, travelMode))
            builder.appendQueryParameter("from", "我的位置")
            builder.appendQueryParameter("fromcoord", "" + from.latitude + "," + from.longitude)
            builder.appendQueryParameter("tocoord", "" + to.latitude + "," + to.longitude)
            builder.appendQueryParameter("to", toName) //终点
            builder.appendQueryParameter("referer", packageName)
            builder.build()
            intent = Intent.parseUri(builder.toString(), 0)
        } catch (e: Exception) {
            error = e
        }

    }
    // Flags are added only when a branch produced an intent. Otherwise null is returned, which
    // signals that there is nothing to launch.
    intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)

    return intent
}

/**
 * Maps travelMode to the value for the app picked by app. An unknown mode falls back to the
 * travelMode 1 value, and an unknown app gives "". Selector 20 has no case for 2, so 2 gives "d".
 */
internal fun getTravelMode(app: Int, travelMode: Int): String {
    return when (app) {
        17 -> when (travelMode) {
            1 -> "0"
            2 -> "1"
            3 -> "3"
            4 -> "2"
            else -> "0"
        }
        18 -> when (travelMode) {
            1 -> "driving"
            2 -> "transit"
            3 -> "riding"
            4 -> "walking"
            else -> "driving"
        }
        19 -> when (travelMode) {
            1 -> "drive"
            2 -> "bus"
            3 -> "bike"
            4 -> "walk"
            else -> "drive"
        }
        20 -> when (travelMode) {
            1 -> "d"
            3 -> "b"
            4 -> "w"
            else -> "d"
        }
        else -> ""
    }
}
