/*
 * Tells whether a network is connected and is of the Wi-Fi type.
 */
package com.zallerex.android.net

import android.net.ConnectivityManager
import android.net.NetworkInfo

fun NetworkInfo.isWifi(): Boolean = isConnected && type == ConnectivityManager.TYPE_WIFI
