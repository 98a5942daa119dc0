/*
 * Fetches the unlock-confirm banner ad with no parking or spock type, which is the same request as
 * a plain fetchAdxInfo.
 */
package com.zallerex.modeladx.engine

import com.zallerex.modeladx.data.BusinessType
import com.zallerex.modeladx.data.Placement

class GeneralAdxSource(
        business: BusinessType
) : AdxDataSource(business, Placement.UnlockConfirmBanner) {

    fun fetchGeneralInfo() = requestDiscountUrl()

}
