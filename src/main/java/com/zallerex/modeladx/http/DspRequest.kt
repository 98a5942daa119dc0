/*
 * Immutable, Java-serializable value carrying device, network, location and identifier fields for
 * a request.
 */
package com.zallerex.modeladx.http

import android.os.Build
import java.io.Serializable

/**
 * Omitted trailing arguments fall back to android.os.Build release, model and brand, read at
 * construction, or to empty strings.
 */
data class DspRequest(
    val accu: Int,
    val bundle: String,
    val carrier: String,
    val connectionType: Int,
    val gpid: String,
    val ifa: String,
    val ip: String,
    val latitude: Double,
    val locale: String,
    val longitude: Double,
    val md5_imei: String,
    val o1: String,
    val orientation: Int,
    val sha1_imei: String,
    val type: Int,
    val ua: String,
    val um5: String,
    val width: String,
    val height: String,
    val androidId: String = "",
    val osVersion: String = Build.VERSION.RELEASE,
    val model: String = Build.MODEL,
    val manufacturer: String = Build.BRAND,
    val oaid: String = ""
) : Serializable
