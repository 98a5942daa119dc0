/*
 * Gathers the device fields and settings that the version check needs. Each value is read when it
 * is called for and not cached.
 */
package com.zallerex.mobikeapp.update.ui

import android.os.Build

/**
 * What the version check sends besides the app's version: the device it runs on, and the update
 * service's password and signature, read from the settings `update.password` and
 * `update.signature` (system properties; null while unset).
 */
object UpdateParams {

    /**
     * Every value is non-null: release, brand and model fall back to empty strings, so the map
     * always holds all five keys.
     */
    @JvmStatic
    fun params(): Map<String, String> = mapOf(
            "os" to "android",
            "osVersion" to Build.VERSION.RELEASE.orEmpty(),
            "sdkInt" to Build.VERSION.SDK_INT.toString(),
            "brand" to Build.BRAND.orEmpty(),
            "model" to Build.MODEL.orEmpty())

    @JvmStatic
    fun password(): String? = System.getProperty("update.password")

    @JvmStatic
    fun signature(): String? = System.getProperty("update.signature")
}
