/*
 * Requests ad data from the ads-hermes resource endpoints and keeps only answers that belong to
 * this source's business and placement. A subclass fixes one business type and one or more
 * placements. Single-spot calls use only the first placement, while fetchResourceList sends all of
 * them. Every request is built by requestApi or requestResourcesApi, which fill the parameter map
 * and wrap the HTTP Single in the API holder's cacheSingle. The nested mapper classes then turn
 * each response into a result, and in this class the preference cache is written only through
 * saveAdxInfo.
 */
package com.zallerex.modeladx.engine

import android.support.v4.util.ArrayMap
import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.toOptional
import com.zallerex.android.getDensity
import com.zallerex.common.util.MapBuilder
import com.zallerex.jsonadapter.optionalAdapter
import com.zallerex.mobikeapp.api.ApiInstanceHolder
import com.zallerex.mobikeapp.net.network.okhttp.request
import com.zallerex.modeladx.data.BusinessType
import com.zallerex.modeladx.data.Placement
import com.zallerex.modeladx.http.AdxInfo
import com.zallerex.modeladx.http.AdxResponse
import com.zallerex.modeladx.http.MapResourceInfo
import com.zallerex.modeladx.http.ResourcesResponse
import com.zallerex.rxjava.PreferenceDefaultSubject
import com.zallerex.rxjava.observeMainSingle
import io.reactivex.Single
import io.reactivex.functions.Function
import timber.log.Timber

/**
 * spot must hold at least one placement, because the cache key and every single-spot request call
 * spot.first(), which throws on an empty vararg.
 */
abstract class AdxDataSource(
        private val business: BusinessType,
        private vararg val spot: Placement) {

    /**
     * The preference key combines the first placement's label and the business label under the
     * "adx" group, and the value starts as None.
     */
    private val cache = PreferenceDefaultSubject(
            "adx",
            "data${spot.first().label}${business.label}",
            None,
            AdxInfo.Companion.optionalAdapter()
    )

    protected val savedInfos = ArrayMap<String, AdxInfo>()

    /**
     * Yields the first info of the response, or None when the response names another spot or
     * business or carries no infos. Nothing here is saved to the cache.
     */
    protected open fun fetchAdxInfo(): Single<Optional<AdxInfo>> =
            requestApi(business, spot.first())
                    .map(AdxInfoMapper(business, spot.first()))
                    .observeMainSingle()


    /**
     * Sends every placement in one request and hands back the response's data list through
     * AtmosphereFunction, with no id check.
     */
    protected open fun fetchResourceList(): Single<List<MapResourceInfo>> {

        return requestResourcesApi(business, spot.asList())
                .map(AtmosphereFunction())

    }

    /**
     * Uses the same request and id checks as fetchAdxInfo but keeps every info instead of only the
     * first.
     */
    protected open fun fetchAdxInfoList(): Single<Optional<List<AdxInfo>>> =
            requestApi(business, spot.first())
                    .map(AdxInfoListMapper(business, spot.first()))
                    .observeMainSingle()


    /**
     * parkingType and spockType reach the query only when non-null, so a call with no arguments
     * sends the same request as fetchAdxInfo.
     */
    protected open fun requestDiscountUrl(parkingType: Int? = null, spockType: Int? = null): Single<Optional<AdxInfo>> =
            requestApi(business, spot.first(), parkingType = parkingType, spockType = spockType)
                    .map(AdxInfoMapper(business, spot.first()))
                    .observeMainSingle()


    /**
     * Adds the DSP device JSON and the required image size to the request. The Optional is passed
     * on unchanged after the side effect below.
     */
    protected fun fetchAdxInfoForDsp(dspJson: String, requiredImageSize: String?): Single<Optional<AdxInfo>> =
            requestApi(business, spot.first(), dspJson, requiredImageSize = requiredImageSize)
                    .map(AdxInfoMapper(business, spot.first()))
                    .observeMainSingle()
                    .map {
                        it.toNullable().let { it ->
                            if (it != null) {
                                // Third-party ads, meaning inmobi or GDT by dspType, are never
                                // cached, and neither is None.
                                if (!it.isThirdAd()) {
                                    saveAdxInfo(it)
                                }
                            }
                        }
                        it
                    }


    /**
     * Replaces the single cached value, so only the most recently saved info is kept.
     */
    protected open fun saveAdxInfo(adxInfo: AdxInfo) {
        Timber.d("save ad info={ id:${adxInfo.id}, business:${business.label}, spot:${spot.first().label} }")
        cache.setValue(adxInfo.toOptional())
    }

    /**
     * businessId, spotId and density are always sent. orderId, parkingType, spockType and bikeId
     * are added only when non-null, while dspJson and requiredImageSize are also skipped when
     * empty.
     */
    protected fun requestApi(
            business: BusinessType,
            spot: Placement,
            dspJson: String? = "",
            orderId: String? = null,
            parkingType: Int? = null,
            spockType: Int? = null,
            requiredImageSize: String? = null,
            bikeId: String? = null
    ): Single<AdxResponse> {

        val params = MapBuilder.buildMap("businessId", business.code, "spotId", spot.code)
        if (!dspJson.isNullOrEmpty()) {
            params["deviceDSP"] = dspJson!!
        }
        if (orderId != null) {
            params["orderId"] = orderId
        }

        // Density is rounded to the nearest whole number before sending, so 2.75 becomes "3" and
        // 1.5 becomes "2".
        params["density"] = Math.round(getDensity()).toString()

        if (parkingType != null) {
            params["parkingType"] = parkingType.toString()
        }
        if (spockType != null) {
            params["spockType"] = spockType.toString()
        }

        if (!requiredImageSize.isNullOrEmpty()) {
            params["requiredImageSize"] = requiredImageSize
        }
        if (bikeId != null) {
            params["bikeId"] = bikeId
        }
        // Here cacheSingle wraps the raw request, and the public fetch methods apply
        // observeMainSingle after mapping; requestResourcesApi applies it inside the wrap instead.
        return ApiInstanceHolder.getInstance().cacheSingle(
                ApiInstanceHolder.getInstance().http.request( "/api/ads-hermes/resource", params, AdxResponse.Companion))


    }

    private fun requestResourcesApi(
            business: BusinessType,
            spots: List<Placement>,
            orderId: String? = null
    ): Single<ResourcesResponse> {
        // comma-separated spot codes
        val spotList =
                StringBuilder()
        spots.map { spot -> spot.code.toString() }.forEach {
            spotList.append(it)
            spotList.append(",")
        }
        // Spot codes are joined with a trailing comma that deleteCharAt then removes, so codes 3
        // and 7 give "3,7". spots must not be empty, since an empty builder makes deleteCharAt(-1)
        // throw.
        val params = MapBuilder.buildMap("businessId", business.code, "spotIdList", spotList.deleteCharAt(spotList.length - 1))
        if (orderId != null) {
            params["orderId"] = orderId
        }
        params["density"] = Math.round(getDensity()).toString()

        return ApiInstanceHolder.getInstance().cacheSingle(
                ApiInstanceHolder.getInstance().http.request( "/api/ads-hermes/resourceList", params, ResourcesResponse.Companion)
                        .observeMainSingle())

    }


    /**
     * Any infos after the first are dropped.
     */
    class AdxInfoMapper(
            private val business: BusinessType,
            private val spot: Placement
    ) : Function<AdxResponse, Optional<AdxInfo>> {

        fun toOptionalInfo(o: AdxResponse) = when {
            o.data.spotId != spot.code || o.data.businessId != business.code -> None
            o.data.infos.isEmpty() -> None
            else -> o.data.infos.first().toOptional()
        }

        override fun apply(t: AdxResponse) = toOptionalInfo(t)
    }

    /**
     * An empty info list becomes None rather than an Optional holding an empty list.
     */
    class AdxInfoListMapper(
            private val business: BusinessType,
            private val spot: Placement
    ) : Function<AdxResponse, Optional<List<AdxInfo>>> {

        fun toOptionalInfoList(o: AdxResponse) = when {
            o.data.spotId != spot.code || o.data.businessId != business.code -> None
            o.data.infos.isEmpty() -> None
            else -> o.data.infos.toOptional()
        }

        override fun apply(t: AdxResponse) = toOptionalInfoList(t)
    }


    class AtmosphereFunction : Function<ResourcesResponse, List<MapResourceInfo>> {

        fun toResourceList(o: ResourcesResponse) = o.data
        override fun apply(t: ResourcesResponse): List<MapResourceInfo> {
            return toResourceList(t)
        }
    }
}
