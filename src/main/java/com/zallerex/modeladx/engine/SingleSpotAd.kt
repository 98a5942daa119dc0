/*
 * Fetches a single banner ad for the given business as an optional AdxInfo, delegating entirely to
 * fetchAdxInfo.
 */
package com.zallerex.modeladx.engine

import com.gojuno.koptional.Optional
import com.zallerex.modeladx.data.BusinessType
import com.zallerex.modeladx.data.Placement
import com.zallerex.modeladx.http.AdxInfo
import io.reactivex.Single

class SingleSpotAd(business: BusinessType) : AdxDataSource(business, Placement.Banner) {
    fun fetch(): Single<Optional<AdxInfo>> {
        return fetchAdxInfo()
    }
}
