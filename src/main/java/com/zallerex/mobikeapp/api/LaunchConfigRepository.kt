/*
 * Provides the app's launch config from a preference cache keyed by city code, and reloads it from
 * the launch-config endpoint. The cache key is built once at construction from the current
 * location's city code, falling back to the default location's city code. getValue, get and
 * subscribers all read through that cache. A request sends the last selected tab and a country
 * flag, stores the response's data under a key built from the response's city code, and passes
 * back the location it was given. The hub's cacheCompletable and cacheSingle wrap that request for
 * the two public entry points.
 */
package com.zallerex.mobikeapp.api

import org.snailya.kotlinparsergenerator.d

import com.zallerex.android.AppPreferences
import com.zallerex.common.util.MapBuilder
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.mobikeapp.data.LaunchConfig
import com.zallerex.mobikeapp.data.LaunchConfigResponse
import com.zallerex.mobikeapp.mmkv.CipPreference
import com.zallerex.mobikeapp.net.network.okhttp.ioRequest
import com.zallerex.rxjava.PreferenceDefaultSubject
import com.zallerex.rxjava.ValueObservable
import com.zallerex.rxjava.observeMainSingle
import io.reactivex.Completable
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.functions.Function

class LaunchConfigRepository(private val api: ApiHub) : ValueObservable<LaunchConfig>() {

    private val essentialConfigCache: CipPreference<LaunchConfig>

    override fun getValue(): LaunchConfig? =
        essentialConfigCache.getValue()

    /**
     * Tab choice persisted in preferences and created on first use; the default -1 means no tab
     * was chosen and is sent as an empty currentServiceType.
     */
    private val lastSelectedTabHolder: PreferenceDefaultSubject<Int> by lazy {
        PreferenceDefaultSubject<Int>(
                AppPreferences.getPreferencesName(),
                "lastSelectedTab",
                -1,
                org.snailya.kotlinparsergenerator.d.g()
        )
    }

    fun setLastSelectedTab(lastSelectedTab: Int) {
        lastSelectedTabHolder.setValue(lastSelectedTab)
    }

    fun tabSelected(tripType: Int) = setLastSelectedTab(tripType)

    /** Whether the launch config lists a tab of this trip type. */
    fun isTabEnabled(tripType: Int): Boolean = getValue()?.tabs?.any { it.tripType == tripType } ?: false

    fun get(): LaunchConfig? = getValue()

    fun refresh(location: Location): Completable = requestLaunchInfoCompletable(location)

    init {
        // The last argument returns a copy with stale = 1, which isFresh reads as not fresh; the
        // city code in the key is fixed for as long as this repository lives.
        essentialConfigCache = CipPreference(api.apiTag, "essentialConfig_" + (LocationServices.locationProvider.locationStream.getValue()?.zallerexCityCode
                ?: LocationServices.defaultLocation.zallerexCityCode),
                LaunchConfig.Companion,
                result@{ config -> config.copy(stale = 1) })
    }

    /**
     * Gives the same result as isTabEnabled: false with no config or no tabs; with tabs of trip
     * types 1 and 2, trip type 2 gives true and 3 gives false.
     */
    fun hasTripType(tripType: Int): Boolean {
        if (getValue() != null && getValue()!!.tabs != null) {
            for (item in getValue()!!.tabs!!) {
                if (item.tripType == tripType) {
                    return true
                }
            }
        }
        return false
    }

    fun isNearbyUnlockEnabled(): Boolean {
        return getValue()?.unlock?.enableNearbyUnlock == true
    }

    override fun subscribeActual(observer: Observer<in LaunchConfig>) {
        essentialConfigCache.subscribe(observer)
    }

    /**
     * The location result is dropped, so the caller sees only completion or error.
     */
    fun requestLaunchInfoCompletable(location: Location): Completable {
        return api.cacheCompletable(requestLaunchInfo(location).toCompletable())
    }

    fun fetchLaunchLocation(location: Location): Single<Location> {
        return api.cacheSingle(requestLaunchInfo(location))
    }

    private fun requestLaunchInfo(location: Location): Single<Location> {
        // observeMainSingle comes before map, so the cache write below runs where
        // observeMainSingle delivers results; userCountry carries !location.isChina() converted by
        // BooleanToInt.
        return api.okHttpClient.ioRequest(
                "/api/v3/app/appLaunchConfig", MapBuilder.buildMap(
                "currentServiceType", if (lastSelectedTabHolder.getValue() == -1) "" else lastSelectedTabHolder.getValue().toString(),
                "userCountry", BooleanToInt.toInt(!location.isChina())
        ),
                LaunchConfigResponse.Companion
        ).observeMainSingle()
                .map(Function<LaunchConfigResponse, Location> {
                    // The key uses the response's city code, which need not match the key chosen
                    // at construction.
                    essentialConfigCache.setValueForKey("essentialConfig_" + it.data.cityCode, it.data)
                    location
                })
    }

    companion object {
    }
}
