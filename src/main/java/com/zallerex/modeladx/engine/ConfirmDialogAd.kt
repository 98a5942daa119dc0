/*
 * Fetches one confirm-dialog ad for a given bike. It sends the business, spot and bike IDs to the
 * resource endpoint through ApiManager, converts the response into an optional AdxInfo with
 * AdxInfoMapper, and passes the result through observeMainSingle.
 */
package com.zallerex.modeladx.engine

import com.gojuno.koptional.Optional
import com.zallerex.common.util.MapBuilder
import com.zallerex.mobikeapp.api.ApiManager
import com.zallerex.mobikeapp.net.network.okhttp.request
import com.zallerex.modeladx.data.BusinessType
import com.zallerex.modeladx.data.Placement
import com.zallerex.modeladx.http.AdxInfo
import com.zallerex.modeladx.http.AdxResponse
import com.zallerex.rxjava.observeMainSingle
import io.reactivex.Single

class ConfirmDialogAd(private val bikeId: String, private val adBusiness: BusinessType) {

    fun fetch(): Single<Optional<AdxInfo>> {
       return requestApi(adBusiness, Placement.ConfirmDialog, bikeId)
                .map(AdxDataSource.AdxInfoMapper(adBusiness, Placement.ConfirmDialog))
                .observeMainSingle()
    }

    private fun requestApi(businessType: BusinessType, placement: Placement, bikeId: String?): Single<AdxResponse> {
        // fetch always passes a non-null bikeId, so the null check never leaves it out here.
        val params = MapBuilder.buildMap("businessId", businessType.code, "spotId", placement.code).also {
            if (bikeId != null) {
                it.put("bikeId", bikeId)
            }
        }
        val request = ApiManager.getInstance().http.request<AdxResponse>(
                "/api/ads-hermes/resource", params, AdxResponse.Companion)
        return ApiManager.getInstance().cacheSingle(request)
    }
}
