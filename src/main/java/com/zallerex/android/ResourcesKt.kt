/*
 * Caches the app's Resources and DisplayMetrics in file-level vals and serves them, along with
 * string lookups, the context and preference names and files, through several getters and aliases.
 * The two caches are read from AppContext once, when this file's class first loads. Every
 * resources and metrics getter except fetchDisplayMetrics returns those cached instances. The
 * context and preference getters call AppContext or AppPreferences on each access.
 */
@file:JvmName("ResourcesKt")

package com.zallerex.android

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.support.annotation.StringRes
import android.util.DisplayMetrics
import com.zallerex.android.app.AppContext

/**
 * Runs at class load, so AppContext must already supply a context by then; the !! throws if its
 * resources are null.
 */
private val sResources: Resources = AppContext.get().resources!!

private val sDisplayMetrics: DisplayMetrics = sResources.displayMetrics!!

fun getAppResources(): Resources {
    return sResources
}

fun getDisplayMetrics(): DisplayMetrics {
    return sDisplayMetrics
}

/**
 * Unlike getDisplayMetrics, this asks AppContext for Resources on every call instead of using the
 * cached field.
 */
fun fetchDisplayMetrics(): DisplayMetrics {
    return AppContext.get().resources!!.displayMetrics
}

fun getAppString(@StringRes resId: Int): String {
    return getAppResources().getString(resId)!!
}

fun getFormattedString(@StringRes resId: Int, vararg formatArgs: Any): String {
    return getAppResources().getString(resId, *formatArgs)!!
}

// The same holders under the names that other files read them by.

val resources: Resources
    get() = sResources

val appResources: Resources
    @JvmName("appResources") get() = sResources

val zallerexResources: Resources
    get() = sResources

val displayMetrics: DisplayMetrics
    @JvmName("displayMetrics") get() = sDisplayMetrics

fun getString(@StringRes resId: Int): String = getAppString(resId)

/**
 * Not cached: each read calls AppContext.get() again.
 */
val appContext: Context
    @JvmName("appContext") get() = AppContext.get()

fun getAppContext(): Context = AppContext.get()

/**
 * The name of the app's default preferences file, for the preference subjects.
 */
fun appPreferences(): String = AppPreferences.getPreferencesName()

val appPreferences: String
    get() = AppPreferences.getPreferencesName()

val preferencesName: String
    get() = AppPreferences.getPreferencesName()

/**
 * Obtained from AppPreferences on each access rather than held here.
 */
val appSharedPreferences: SharedPreferences
    get() = AppPreferences.getDefaultPreferences()

/**
 * The app's own preferences that are not the user's settings (reminders shown, their times).
 */
val internalSharedPreferences: SharedPreferences
    get() = AppContext.get().getSharedPreferences(AppPreferences.getPreferencesName() + "_internal", Context.MODE_PRIVATE)
