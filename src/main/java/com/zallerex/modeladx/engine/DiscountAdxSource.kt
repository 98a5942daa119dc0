/*
 * Fetches the return-confirm placement's ad and sends the discount-bike operation type as
 * parkingType.
 */
package com.zallerex.modeladx.engine

import com.zallerex.mobikeapp.data.OperationType
import com.zallerex.modeladx.data.BusinessType
import com.zallerex.modeladx.data.Placement

class DiscountAdxSource(business: BusinessType) : AdxDataSource(business, Placement.ReturnConfirm) {

    fun fetchDiscountInfo() = requestDiscountUrl(parkingType = OperationType.EBIKE_DISCOUNT_BIKE.value)

}
