/*
 * One eagerly made singleton that answers from the app's context and package info on each call.
 */
package com.zallerex.mobikeapp.app

import com.zallerex.android.app.AppContext
import com.zallerex.utils.DeviceIdSource

/**
 * What the app tells about itself to the services it asks (the update check): the device's
 * union id and the installed version's code.
 */
class AppEnvironment private constructor() {

    fun unionIdProvider(): DeviceIdSource = DeviceIdSource

    @Suppress("DEPRECATION")
    fun versionCode(): Int {
        val context = AppContext.get()
        // versionCode is deprecated on newer Android in favour of longVersionCode, hence the
        // suppression; it is read fresh from the package manager on each call.
        return context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    }

    companion object {
        private val instance = AppEnvironment()

        @JvmStatic
        fun getInstance(): AppEnvironment = instance
    }
}
