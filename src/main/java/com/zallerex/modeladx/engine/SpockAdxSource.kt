/*
 * Fetches the scan-QR dialog ad and sends the discount-bike operation type as spockType rather
 * than parkingType.
 */
package com.zallerex.modeladx.engine

import com.zallerex.mobikeapp.data.OperationType
import com.zallerex.modeladx.data.BusinessType
import com.zallerex.modeladx.data.Placement

class SpockAdxSource(business: BusinessType) : AdxDataSource(business, Placement.ScanQrDialog) {

    fun fetchSpockInfo() = requestDiscountUrl(spockType = OperationType.EBIKE_DISCOUNT_BIKE.value)

}
