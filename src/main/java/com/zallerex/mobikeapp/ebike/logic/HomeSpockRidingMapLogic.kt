/*
 * Serves only as the enclosing namespace for EbikeLocationFenceType; the class itself has no state
 * or behaviour.
 */
package com.zallerex.mobikeapp.ebike.logic

/**
 * The e-bike (spock) riding map's logic; the home map's marker layer holds one.
 */
class HomeSpockRidingMapLogic {

    /**
     * Where a lock was asked for, as the abnormal-return screen tells it: outside the operating
     * area, in a no-parking area, or outside a parking area (parking fee).
     */
    enum class EbikeLocationFenceType {
        OUT_CITY_AREA,
        FORBID_AREA,
        PARKING_AND_FEE_AREA
    }
}
