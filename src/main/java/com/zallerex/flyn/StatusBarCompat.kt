/*
 * Requests dark status bar icons through a vendor-specific call on devices whose brand matches one
 * of two vendors; once that call fails, it is never tried again in this process.
 */
package com.zallerex.flyn

import android.app.Activity
import android.os.Build

private val brand = Build.BRAND.toLowerCase()
private var miuiSupported = true
private var meizuSupported = true


fun Activity.checkLightStatusBarSupportCompat() {
    if (brand.contains("xiaomi") && miuiSupported) {
        miuiSupported = StatusBarStyler.setMiuiStatusBarDarkMode(this, true)
    } else if (brand.contains("meizu") && meizuSupported) {
        meizuSupported = StatusBarStyler.setMeizuStatusBarDarkMode(this, true)
    }
}
