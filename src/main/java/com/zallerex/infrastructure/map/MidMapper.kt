/*
 * Wraps a map SDK's asynchronous reverse geocoding and route searches as RxJava Singles, and adds
 * a local helper that picks a display name for a location. Each Single is built from a private
 * SingleOnSubscribe source. On subscribe, the source creates a fresh search object, registers a
 * listener and then starts the request. The listener moves to the main thread, destroys the search
 * object, and emits either a MidMapException or a result converted into the app's Location types.
 * Instances come only from create, which initialises the SDK for the chosen implementation type
 * first.
 */
package com.zallerex.infrastructure.map

import com.baidu.middleware.map.LatLng
import com.baidu.middleware.search.DrivingRouteResult
import com.baidu.middleware.search.ERRORNO
import com.baidu.middleware.search.GeoCoder
import com.baidu.middleware.search.OnGetGeocodeResultListener
import com.baidu.middleware.search.OnGetRoutePlanResultListener
import com.baidu.middleware.search.ReGeoCodeResult
import com.baidu.middleware.search.ReGeocodeOption
import com.baidu.middleware.search.RoutePlanSearch
import com.baidu.middleware.search.WalkingRouteResult
import com.baidu.middleware.util.CoordType
import com.baidu.middleware.util.ZallerexCityCodeConverter
import com.zallerex.android.os.runOnMainThread
import com.zallerex.infrastructure.location.AreaCodeLookup
import com.zallerex.infrastructure.location.CoordinateType
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.fromBd09
import com.zallerex.infrastructure.map.mid.MapRenderer
import com.zallerex.infrastructure.map.mid.PolylineOverlay
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * The constructor is private, so every instance goes through create and its SDK initialisation.
 */
class MidMapper private constructor(private val type: ImplementationType) {

    companion object {
        @JvmStatic
        fun create(type: ImplementationType): MidMapper {
            // Runs on every call to create, before the instance is built.
            BaseMapController.initSdk(type)

            return MidMapper(type)
        }
    }

    private var scale: Float = 2F
    /**
     * Returns "" for null. A Chinese location with a city name returns that city name. Anything
     * else returns the country name or "". For example, a location outside China with cityName
     * "Paris" and countryName "France" gives "France".
     */
    fun getRegionName(location: Location?): String {
        if (location == null) {
            return ""
        }
        if (location.isChina() && location.cityName != null) {
            return location.cityName!!
        }

        return location.countryName ?: ""
    }

    /**
     * The Single is cold, so each subscription starts its own request. If no result comes within 5
     * seconds, it fails with a TimeoutException delivered on the main thread scheduler, and the
     * subscription is disposed.
     */
    fun reverseGeocode(location: Location): Single<ReverseGeoCodeResult2> {
        return Single.create(ReverseGeocodeSource(location)).timeout(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
    }

    /**
     * No timeout is applied here, unlike reverseGeocode, so the Single waits until the listener
     * fires.
     */
    fun planRoute(walking: Boolean, from: Location, to: Location): Single<RouteOption> {
        return Single.create(RouteOptionSource(from, walking, to))
    }

    /**
     * Same request as planRoute, but the result is emitted as a drawable PolylineOverlay instead
     * of a RouteOption.
     */
    fun planPolyline(walking: Boolean, from: Location, to: Location): Single<PolylineOverlay> {
        return Single.create(PolylineRouteSource(from, walking, to))
    }

    private class ReverseGeocodeSource(private val location: Location): SingleOnSubscribe<ReverseGeoCodeResult2> {
        override fun subscribe(emitter: SingleEmitter<ReverseGeoCodeResult2>) {

            // A new GeoCoder is made per subscription and destroyed inside the callback once a
            // result arrives.
            val geoCoder = GeoCoder.newInstance()
            // The listener is registered before reverseGeoCode is called below, so the result
            // always has a receiver.
            geoCoder.setOnGetGeoCodeResultListener(object : OnGetGeocodeResultListener {
                override fun onGetReverseGeoCodeResult(it: ReGeoCodeResult?) {
                    // The GeoCoder is destroyed first, before any branch, so every outcome
                    // releases it.
                    runOnMainThread {
                        geoCoder.destroy()
                        if (it == null) {
                            // Because tryOnError is used, an error that arrives after the timeout
                            // has disposed the emitter is dropped instead of reaching the global
                            // RxJava error handler.
                            emitter.tryOnError(MidMapException("Baidu reverse geo code error: null result"))
                            return@runOnMainThread
                        }

                        if (it.error != ERRORNO.NO_ERROR) {
                            emitter.tryOnError(MidMapException("Baidu reverse geo code returned error ${it.error}"))
                            return@runOnMainThread
                        }
                        // The returned coordinates are mapped by the result's coordType. BD09LL
                        // goes through fromBd09, GCJ02 is kept as GCJ02, and any other type is
                        // treated as WGS84.
                        val location = if (it.coordType == CoordType.BD09LL) {
                            fromBd09(it.location.latitude, it.location.longitude)
                        } else if (it.coordType == CoordType.GCJ02) {
                            Location(it.location.latitude, it.location.longitude, CoordinateType.GCJ02)
                        } else {
                            Location(it.location.latitude, it.location.longitude, CoordinateType.WGS84)
                        }
                        location.run {
                            // geoCoder.source decides how the codes are filled. Source 0 sets
                            // cityCode, a converted city code and adCode. Source 1 uses
                            // AreaCodeLookup and an empty cityCode. Any other value behaves like 0
                            // but leaves adCode unchanged.
                            if (geoCoder.source == 0) {
                                // Inside takeIf, "it" is the converted string, not the result. A
                                // blank conversion such as "  " becomes null, so a null
                                // zallerexCityCode means no usable code.
                                var location: Location = location.copy(countryCode = it.addressDetail?.countryCode, cityCode = it.citycode.toString(), zallerexCityCode = ZallerexCityCodeConverter.convertChineseBaiduCityCode(it.citycode.toString())?.takeIf { it.trim().isNotEmpty() }, adCode = it.adCode.toString())
                                emitter.onSuccess(ReverseGeoCodeResult2(location, it.address, it.poiInfo))

                            } else if (geoCoder.source == 1) {
                                // cityCode is set to an empty string here, not null, so callers
                                // checking for null will treat it as present.
                                var location: Location = location.copy(countryCode = it.addressDetail?.countryCode, cityCode = "", zallerexCityCode = AreaCodeLookup.getAreaCode(it.citycode.toString()), adCode = it.adCode.toString())
                                emitter.onSuccess(ReverseGeoCodeResult2(location, it.address, it.poiInfo))
                            } else {
                                // adCode is not passed, so copy keeps whatever adCode the
                                // converted location already had.
                                var location: Location = location.copy(countryCode = it.addressDetail?.countryCode, cityCode = it.citycode.toString(), zallerexCityCode = ZallerexCityCodeConverter.convertChineseBaiduCityCode(it.citycode.toString())?.takeIf { it.trim().isNotEmpty() })
                                emitter.onSuccess(ReverseGeoCodeResult2(location, it.address, it.poiInfo))
                            }
                        }

                    }
                }
            })
            // Only the latitude and longitude of the input location are sent; its coordinate type
            // is not passed to the request.
            val reGeocodeOption = ReGeocodeOption()
            reGeocodeOption.location(LatLng(location.latitude, location.longitude))
            geoCoder.reverseGeoCode(reGeocodeOption)
        }
    }

    /**
     * This source serves both walking and driving searches, chosen by the
     * walking flag.
     */
    private class RouteOptionSource(private val origin: Location, private val walking: Boolean, private val destination: Location): SingleOnSubscribe<RouteOption> {
        override fun subscribe(emitter: SingleEmitter<RouteOption>) {
            // A fresh search object per subscription, destroyed in whichever callback fires.
            val routePlanSearch = RoutePlanSearch.newInstance()
            routePlanSearch.setOnGetRoutePlanResultListener(object : OnGetRoutePlanResultListener{
                // Null results, non-success error codes and empty path lists each fail the Single
                // with a MidMapException before any conversion.
                override fun onGetDrivingRouteResult(it: DrivingRouteResult?) {

                    runOnMainThread {
                        routePlanSearch.destroy()
                        if (it == null) {
                            emitter.onError(MidMapException("Baidu walking search error: null result"))
                            return@runOnMainThread
                        }
                        if (it.error != ERRORNO.NO_ERROR) {
                            emitter.onError(MidMapException("Baidu walking search error: ${it.error}"))
                            return@runOnMainThread
                        }
                        val paths = it.paths
                        if (paths == null || paths.isEmpty()) {
                            emitter.onError(MidMapException("Baidu walking search error: no route"))
                            return@runOnMainThread
                        }
                        // Every path point is tagged with the origin's coordinate type, not a type
                        // reported by the result.
                        val path = paths.map { Location(it.latitude, it.longitude, origin.coordinateType) }
                        // The driving distance is passed through as returned, with no clamping.
                        emitter.onSuccess(RouteOption(it.duration, it.distance, path))

                    }

                }

                // Runs the same three failure checks as the driving callback, on the main thread.
                override fun onGetWalkingRouteResult(it: WalkingRouteResult?) {
                    runOnMainThread {
                        routePlanSearch.destroy()
                        if (it == null) {
                            emitter.onError(MidMapException("Baidu walking search error: null result"))
                            return@runOnMainThread
                        }
                        if (it.error != ERRORNO.NO_ERROR) {
                            emitter.onError(MidMapException("Baidu walking search error: ${it.error}"))
                            return@runOnMainThread
                        }
                        val paths = it.paths
                        if (paths == null || paths.isEmpty()) {
                            emitter.onError(MidMapException("Baidu walking search error: no route"))
                            return@runOnMainThread
                        }
                        val path = paths.map { Location(it.latitude, it.longitude, origin.coordinateType) }
                        // Negative walking distances are clamped to zero, for example -1 becomes
                        // 0, while durations are passed as returned.
                        emitter.onSuccess(RouteOption(it.duration, Math.max(0, it.distance), path))
                    }

                }

            })
            // The walking flag selects which search starts, and so which of the two callbacks is
            // expected to fire. Only the endpoints' latitude and longitude are sent.
            if (walking)
                routePlanSearch.walkingSearch(LatLng(origin.latitude, origin.longitude), LatLng(destination.latitude, destination.longitude))
            else
                routePlanSearch.drivingSearch(LatLng(origin.latitude, origin.longitude), LatLng(destination.latitude, destination.longitude))
        }
    }

    /**
     * Same flow as RouteOptionSource, but emits a PolylineOverlay built from the raw result, the
     * converted path and the renderers' default stroke colour and width.
     */
    private class PolylineRouteSource(private val origin: Location, private val walking: Boolean, private val destination: Location): SingleOnSubscribe<PolylineOverlay> {
        override fun subscribe(emitter: SingleEmitter<PolylineOverlay>) {
            // A separate search object per subscription, with the same lifecycle as in
            // RouteOptionSource.
            val routePlanSearch = RoutePlanSearch.newInstance()
            routePlanSearch.setOnGetRoutePlanResultListener(object : OnGetRoutePlanResultListener{
                // The driving result object itself is handed to PolylineOverlay along with the
                // converted path.
                override fun onGetDrivingRouteResult(it: DrivingRouteResult?) {

                    runOnMainThread {
                        routePlanSearch.destroy()
                        if (it == null) {
                            emitter.onError(MidMapException("Baidu walking search error: null result"))
                            return@runOnMainThread
                        }
                        if (it.error != ERRORNO.NO_ERROR) {
                            emitter.onError(MidMapException("Baidu walking search error: ${it.error}"))
                            return@runOnMainThread
                        }
                        val paths = it.paths
                        if (paths == null || paths.isEmpty()) {
                            emitter.onError(MidMapException("Baidu walking search error: no route"))
                            return@runOnMainThread
                        }
                        val path = paths.map { Location(it.latitude, it.longitude, origin.coordinateType) }
                        // Stroke values are read when the result arrives, not when the request was
                        // made.
                        emitter.onSuccess(PolylineOverlay(it, path, MapRenderer.strokeColor, MapRenderer.strokeWidth, "", it.duration, it.distance))

                    }

                }

                // Walking counterpart of the driving callback above, with the same failure checks.
                override fun onGetWalkingRouteResult(it: WalkingRouteResult?) {
                    runOnMainThread {
                        routePlanSearch.destroy()
                        if (it == null) {
                            emitter.onError(MidMapException("Baidu walking search error: null result"))
                            return@runOnMainThread
                        }
                        if (it.error != ERRORNO.NO_ERROR) {
                            emitter.onError(MidMapException("Baidu walking search error: ${it.error}"))
                            return@runOnMainThread
                        }
                        val paths = it.paths
                        if (paths == null || paths.isEmpty()) {
                            emitter.onError(MidMapException("Baidu walking search error: no route"))
                            return@runOnMainThread
                        }
                        val path = paths.map { Location(it.latitude, it.longitude, origin.coordinateType) }
                        // As in RouteOptionSource, only the walking branch clamps distance at
                        // zero. The stroke colour and width are read from MapRenderer at emit
                        // time.
                        emitter.onSuccess(PolylineOverlay(it, path, MapRenderer.strokeColor, MapRenderer.strokeWidth, "", it.duration, Math.max(0, it.distance)))
                    }

                }

            })
            // Starts the search only after the listener is set, so the callback cannot be missed.
            if (walking)
                routePlanSearch.walkingSearch(LatLng(origin.latitude, origin.longitude), LatLng(destination.latitude, destination.longitude))
            else
                routePlanSearch.drivingSearch(LatLng(origin.latitude, origin.longitude), LatLng(destination.latitude, destination.longitude))
        }
    }
}
