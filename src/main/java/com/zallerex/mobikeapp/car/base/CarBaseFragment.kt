/*
 * Base fragment for car screens that forwards an optional business type to its parent.
 */
package com.zallerex.mobikeapp.car.base

import com.zallerex.mobikeapp.app.ZallerexADxFragment
import com.zallerex.modeladx.data.BusinessType

abstract class CarBaseFragment(businessType: BusinessType? = null) : ZallerexADxFragment(businessType) {


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
