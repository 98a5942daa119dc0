/*
 * Holds the app's location singletons: the provider implementations, the preference-backed choice
 * of location SDK, a fallback location and a cache of the last location. The active provider is
 * picked from the stored SDK type on first access. Each implementation is built only when first
 * needed, and all of them share one location name.
 */
package com.zallerex.infrastructure.location

import com.zallerex.android.AppPreferences
import com.zallerex.infrastructure.location.baiduimpl.BaiduLocationProvider
import com.zallerex.infrastructure.location.meituanimpl.HttpClientProvider
import com.zallerex.infrastructure.location.meituanimpl.MeituanLocationProvider
import com.zallerex.infrastructure.location.tencentimpl.TencentLocationProvider
import com.zallerex.rxjava.PreferenceDefaultSubject
import com.zallerex.rxjava.PreferenceSubject
import org.snailya.kotlinparsergenerator.d

object LocationServices {

/***
 * Indicates whether location features are available on this device
 */
@JvmStatic val isAvailable: Boolean
    get() = true

private val locationName = "location"

@JvmStatic fun getLocationName(): String = locationName

//美团定位需要客户端做HTTP调用，需要由model注入能力
@JvmStatic lateinit var meituanOkHttpClient: HttpClientProvider

private val baiduLocationProvider: LocationProvider by lazy { BaiduLocationProvider(locationName) }

private val tencentLocationProvider: LocationProvider by lazy { TencentLocationProvider(locationName) }

/**
 * meituanOkHttpClient must be assigned before this is first read, including through
 * locationProvider when the stored type is "meituan"; otherwise the lateinit access throws.
 */
@JvmStatic val meituanLocationProvider: LocationProvider by lazy { MeituanLocationProvider(locationName, meituanOkHttpClient) }

/**
 * The SDK type is read only once, on first access, so changing the preference later does not
 * switch providers within the same process. Any unrecognized value falls back to the Baidu
 * provider.
 */
@JvmStatic val locationProvider: LocationProvider by lazy {
    when (locationSdkType.getValue()) {
        "tencent" -> tencentLocationProvider
        "baidu" -> baiduLocationProvider
        "meituan" -> meituanLocationProvider
        else -> baiduLocationProvider
    }
}

@JvmStatic val defaultLocation: Location by lazy { Location(39.9087311069, 116.3975323161, CoordinateType.GCJ02, countryCode = "0", zallerexCityCode = "010") }

@JvmStatic var locationSdkType = PreferenceDefaultSubject(AppPreferences.preferencesName, "locationSDKType", "baidu", d.h())

@JvmStatic var tencentLocationFlag = PreferenceDefaultSubject(AppPreferences.preferencesName, "isTencentLocation", false, d.c())

// A location restored from the cache is marked before it is handed out
val locationCache = PreferenceSubject(locationName, "BaiduLocationProvider.location", Location.Companion,
        { validate(it.copy(stale = true)) })

/**
 * Returns the given location unchanged.
 */
@JvmStatic fun validate(location: Location): Location = location
}
