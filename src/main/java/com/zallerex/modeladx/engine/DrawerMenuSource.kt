/*
 * Loads a drawer menu entry from the ads-hermes resource endpoint and keeps the latest result in a
 * preference-backed cache. fetchDrawerMenu sends the request, maps the response to an Optional
 * through DrawerMenuMapper and writes that Optional to the cache before emitting it.
 * getValidMenuInfo reads the cache later and drops an entry whose end time has passed.
 */
package com.zallerex.modeladx.engine

import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.toOptional
import com.zallerex.common.util.MapBuilder
import com.zallerex.jsonadapter.optionalAdapter
import com.zallerex.mobikeapp.api.ApiInstanceHolder
import com.zallerex.mobikeapp.net.network.okhttp.request
import com.zallerex.modeladx.data.BusinessType
import com.zallerex.modeladx.data.Placement
import com.zallerex.modeladx.http.DrawerMenuInfo
import com.zallerex.modeladx.http.DrawerMenuResponse
import com.zallerex.rxjava.PreferenceDefaultSubject
import com.zallerex.rxjava.value
import com.zallerex.rxjava.observeMainSingle
import io.reactivex.Single
import io.reactivex.functions.Function

abstract class DrawerMenuSource(
        private val business: BusinessType,
        private val spot: Placement
) {

    protected val cache = PreferenceDefaultSubject(
            "adx",
            "data${spot.label}${business.label}",
            None,
            DrawerMenuInfo.Companion.optionalAdapter()
    )

    protected fun fetchDrawerMenu() = requestApi(business, spot)
            .map(DrawerMenuMapper(business, spot))
            .map {
                // None is stored as well, so an empty or mismatched response clears a previously
                // cached menu.
                cache.setValue(it)
                it
            }

    // clears the cached menu once it has expired
    protected fun getValidMenuInfo() = when (cache.value.toNullable()?.isOutdated()) {
        // An expired entry is erased and null is returned. An empty cache makes the when subject
        // null, which falls to else and also returns null.
        true -> {
            cache.setValue(None)
            null
        }
        else -> cache.value.toNullable()
    }


    /**
     * Besides the id and empty-list checks, a first info with no items also yields None, so
     * fetchDrawerMenu never caches a menu without items.
     */
    class DrawerMenuMapper(
            private val business: BusinessType,
            private val spot: Placement
    ) : Function<DrawerMenuResponse, Optional<DrawerMenuInfo>> {

        fun toDrawerMenuInfo(o: DrawerMenuResponse) = when {
            o.data.spotId != spot.code || o.data.businessId != business.code -> None
            o.data.infos.isEmpty() -> None
            o.data.infos.first().items.isEmpty() -> None
            else -> o.data.infos.first().toOptional()
        }

        override fun apply(t: DrawerMenuResponse) = toDrawerMenuInfo(t)
    }

    /**
     * Uses the same path as AdxDataSource.requestApi but sends no density and applies
     * observeMainSingle inside cacheSingle.
     */
    private fun requestApi(
            business: BusinessType,
            spot: Placement,
            orderId: String? = null
    ): Single<DrawerMenuResponse> {

        val params = MapBuilder.buildMap("businessId", business.code, "spotId", spot.code)
        if (orderId != null) {
            params["orderId"] = orderId
        }
        return ApiInstanceHolder.getInstance().cacheSingle(
                ApiInstanceHolder.getInstance().http.request( "/api/ads-hermes/resource", params, DrawerMenuResponse.Companion)
                        .observeMainSingle())

    }


}
