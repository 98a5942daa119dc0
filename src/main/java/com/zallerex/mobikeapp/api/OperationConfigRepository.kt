/*
 * Keeps the app's operation config in a CipPreference cache under "config" and exposes it as a
 * nullable observable, so getValue and subscribers read the cache. fetchConfigByLocation, which
 * refresh also calls, asks the server for the config at a location and writes it back. It keeps
 * the red-packet settings already cached and stamps the location's city code, and on failure it
 * rewrites the cached copy instead. setOverseas and setMoCoinEnabled patch single fields of
 * whatever is cached. The remaining calls fetch tab red-point, push and parking-award data from
 * the server and never touch the cache.
 */
package com.zallerex.mobikeapp.api

import com.gojuno.koptional.Optional
import com.gojuno.koptional.toOptional
import com.zallerex.common.util.MapBuilder
import com.zallerex.infrastructure.location.Location
import com.zallerex.mobikeapp.data.AppPushInfoResponse
import com.zallerex.mobikeapp.data.OperationConfig
import com.zallerex.mobikeapp.data.OperationConfigResponse
import com.zallerex.mobikeapp.data.ParkAwardBanner
import com.zallerex.mobikeapp.data.ParkAwardEntranceInfo
import com.zallerex.mobikeapp.data.PushInfo
import com.zallerex.mobikeapp.data.RedPacketConfig
import com.zallerex.mobikeapp.mmkv.CipPreference
import com.zallerex.mobikeapp.net.network.okhttp.ioRequest
import com.zallerex.rxjava.NullableObservable
import com.zallerex.rxjava.observeMainSingle
import com.zallerex.rxjava.onErrorReturnOptonal
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.Single
import org.snailya.kotlinparsergenerator.d

class OperationConfigRepository (private val api: ApiHub) :
        NullableObservable<OperationConfig>() {
    private val configCache: CipPreference<OperationConfig> = CipPreference<OperationConfig>(
        api.apiTag,
        "config",
        OperationConfig.Companion,
        { config -> config.copy(1) })

    /**
     * Null until a config has been stored.
     */
    override fun getValue(): OperationConfig? =
        configCache.getValue()

    override fun subscribeActual(observer: Observer<in OperationConfig>) {
        configCache.subscribe(observer)
    }

    /**
     * Request params are version 0 and the location's coordinates. They also include the city code
     * resolved from that location, the user id or "" when userId is null, and areastat, which
     * comes from BooleanToInt of !location.isChina().
     */
    fun fetchConfigByLocation(location: Location): Completable {
        return api.cacheCompletable(observeMainSingle<OperationConfigResponse>(
            api.okHttpClient.ioRequest(
                "/api/v2/api/config/v1.do", MapBuilder.buildMap(
                    "version", 0,
                    "latitude", location.latitude,
                    "longitude", location.longitude,
                    "citycode", api.resolveCityCode(location),
                    "userid", api.userSession.userId ?: "",
                    "areastat", BooleanToInt.toInt(!location.isChina())
                ),
                OperationConfigResponse.Companion
            )
        )
            .map { (config) ->
                val redPacketConfig: RedPacketConfig =
                    configCache.getValue()?.redPacket ?: RedPacketConfig(
                        120,
                        2 * 60 * 60,
                        5000 * 10
                    )
                // The server's own redPacket is replaced. The cached one wins, and only when
                // nothing is cached does the default RedPacketConfig(120, 7200, 50000) apply (2 *
                // 60 * 60 = 7200, 5000 * 10 = 50000). localBaiduCityCode comes from the request
                // location, not from the response.
                configCache.setValue(config.copy(
                    redPacket = redPacketConfig,
                    localBaiduCityCode = location.cityCode
                ))

                // Emits the server config as received, not the patched copy stored above.
                config
            }.onErrorReturnOptonal { `_`: Throwable ->
                val getValue = getValue() ?: return@onErrorReturnOptonal null
                // On an error with a cached config, the cache is rewritten as copy(2) of itself.
                // With nothing cached, the lambda returns null instead.
                configCache.setValue(getValue.copy(2))

                // Returns the config as it was before the error, not the copy(2) version just
                // stored.
                getValue
            }
            .toCompletable())
    }

    fun refresh(location: Location): Completable = fetchConfigByLocation(location)

    /** Tells the server the tab's red point was seen. */
    fun clearNavRedPoint(serviceType: String): Completable = showTabRedPoint(serviceType)

    fun pushInfo(tab: Int): Observable<PushInfo> = getTabPushInfo(tab)

    fun parkingAwardBanner(): Single<Optional<ParkAwardEntranceInfo>> = getParkAwardEntrance()

    fun showTabRedPoint(serviceType: String): Completable {
        // Sends the service type along with api.currentCityCode rather than a location-resolved
        // code. toCompletable drops the response body.
        return api.cacheCompletable((observeMainSingle(api.okHttpClient.ioRequest(
            "/api/chariot/tabRedPoint/show",
            MapBuilder.buildMap(
                "serviceType",
                serviceType,
                "cityCode",
                api.currentCityCode
            ), d.d()
        )).toCompletable()))
    }

    fun setOverseas(isOverseas: Boolean) {
        val getValue: OperationConfig = getValue() ?: return

        // isInLaunchedCountry is the inverse of isOverseas. Nothing happens when no config is
        // cached.
        configCache.setValue(getValue.copy(isInLaunchedCountry = !isOverseas))
    }

    /**
     * Switches the Mo coin in the cached config, as the user's own info reports it; no-op when
     * nothing is cached yet.
     */
    fun setMoCoinEnabled(enabled: Boolean) {
        val getValue: OperationConfig = getValue() ?: return

        configCache.setValue(getValue.copy(modouOn = enabled))
    }

    fun getParkAwardEntrance(): Single<Optional<ParkAwardEntranceInfo>> {
        val result: Single<Optional<ParkAwardEntranceInfo>> = observeMainSingle<ParkAwardBanner>(
            api.okHttpClient.ioRequest(
                "/api/v2/getPoiMapEntry.do",
                MapBuilder.buildMap(),
                ParkAwardBanner.Companion
            )
        )
            .map { it.data.toOptional() }
        // Yields None when the banner's data is null, so callers get a value either way.
        return api.cacheSingle(result);
    }

    /**
     * The request goes through api.cacheSingle and keeps only data.inAppPushInfo. The Single is
     * then turned into an Observable that emits that one value.
     */
    fun getTabPushInfo(tab: Int): Observable<PushInfo> {
        return api.cacheSingle(observeMainSingle<AppPushInfoResponse>(
            api.okHttpClient.ioRequest(
                "/api/v2/tab/getTabInfo",
                MapBuilder.buildMap("tab", tab),
                AppPushInfoResponse.Companion
            )
        ).map { appPushInfoResponse ->
            appPushInfoResponse.data.inAppPushInfo
        }).toObservable()
    }

    companion object {

    }
}
