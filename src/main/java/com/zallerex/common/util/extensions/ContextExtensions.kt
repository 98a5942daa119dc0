/*
 * Context helpers that check runtime permissions, network state and location state, open the
 * location settings and show the soft keyboard. Each helper reads system services or secure
 * settings when called and keeps no state of its own.
 */
package com.zallerex.common.util.extensions

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.provider.Settings
import android.support.v4.content.PermissionChecker
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

val Context.hasReadPhoneStatePermission
    get() = hasPermissions(Manifest.permission.READ_PHONE_STATE)

val Context.hasLocationPermission: Boolean
    get() = hasPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

/**
 * True only if every listed permission is granted, so hasLocationPermission needs both the coarse
 * and the fine permission; an empty list yields true.
 */
fun Context.hasPermissions(vararg permissions: String): Boolean {
    for (permission in permissions) {
        if (PermissionChecker.checkSelfPermission(this, permission) != PermissionChecker.PERMISSION_GRANTED) {
            return false
        }
    }

    return true
}

fun Context.startGpsSettingsActivity() {
    val intent = Intent()
    intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        // If no activity handles the location settings action, the same intent is retried with the
        // general settings screen; a second failure is only logged.
        intent.action = Settings.ACTION_SETTINGS
        try {
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

fun Context.getActiveNetworkInfo(): NetworkInfo? {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    return connectivityManager?.activeNetworkInfo
}

fun Context.isNetworkConnected(): Boolean {
    val netInfo = getActiveNetworkInfo()
    // A null network info, including one caused by a missing ConnectivityManager, counts as not
    // connected.
    return netInfo != null && netInfo.isAvailable
}

fun Context.showSoftKeyboard(view: View) {
    if (view.requestFocus()) {
        // The keyboard is requested 200 ms after the view takes focus; if focus is refused,
        // nothing happens.
        Observable.just("")
                .delay(200, TimeUnit.MILLISECONDS)
                .subscribe { _ ->
                    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
                }
    }
}

fun Context.isLocationOpen(): Boolean {
    // From KitKat on, location counts as open unless its mode is off, and a missing setting counts
    // as closed; older versions treat any non-empty list of allowed providers as open.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        try {
            Settings.Secure.getInt(contentResolver, Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
            false
        }
    } else {
        val locationProviders: String = Settings.Secure.getString(contentResolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
        !TextUtils.isEmpty(locationProviders)
    }
}


fun Context.isLocationEnable(): Boolean {
    val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
    // Android P and later ask LocationManager directly; earlier versions need either the GPS or
    // the network provider to be enabled.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        return locationManager.isLocationEnabled
    }
    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
}
