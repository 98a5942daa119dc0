/*
 * Fetches one scan-QR dialog ad for a bike and converts the response into an optional AdxInfo. It
 * always uses the Bike business, whatever the caller needs.
 */
package com.zallerex.modeladx.engine

import com.gojuno.koptional.Optional
import com.zallerex.modeladx.data.BusinessType
import com.zallerex.modeladx.data.Placement
import com.zallerex.modeladx.http.AdxInfo
import com.zallerex.rxjava.observeMainSingle
import io.reactivex.Single

class ScanQrDialogAd(private val bikeId: String, type: Int = 0) : AdxDataSource(BusinessType.Bike, Placement.ScanQrDialog) {
    fun fetch(): Single<Optional<AdxInfo>> {
        return requestApi(BusinessType.Bike, Placement.ScanQrDialog, bikeId = bikeId)
                .map(AdxDataSource.AdxInfoMapper(BusinessType.Bike, Placement.ScanQrDialog))
                .observeMainSingle()
    }
}
