/*
 * Child state of an I18nMplMode root; parkingAreaCode has no default, so callers must pass it even
 * when it is null, while the other fields have defaults.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.infrastructure.location.Location
import com.zallerex.statetree.TreeData

data class I18nMplModeRiding(val parent: I18nMplMode,
                             val startQRForParkingArea: Boolean = false,
                             val parkingAreaCode: String?,
                             val bannerContent: String = "",
                             val location: Location? = null) : TreeData<I18nMplMode> {
    override fun getState(): I18nMplMode {
        return parent
    }
}
