/*
 * Maps each listed BusinessType subtype to its front-end protocol BizType, returning null for
 * anything else.
 */
package com.zallerex.mobikeapp.app

import com.zallerex.common.proto.FrontEnd.BizType
import com.zallerex.modeladx.data.BusinessType

fun BusinessType.toBizType(): BizType? {
    // Subtypes outside the seven listed fall through to null, so callers must handle a missing
    // BizType.
    return when (this) {
        is BusinessType.Bus -> BizType.PUBLIC_TRANSIT
        is BusinessType.Car -> BizType.LIMO
        is BusinessType.MotorCar -> BizType.MOCAR
        is BusinessType.Taxi -> BizType.TAXI
        is BusinessType.CarPooling -> BizType.CARPOOL
        is BusinessType.Bike -> BizType.BIKE
        is BusinessType.Spock -> BizType.SPOCK
        else -> null
    }
}
