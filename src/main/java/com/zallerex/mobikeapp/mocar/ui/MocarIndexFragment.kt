package com.zallerex.mobikeapp.mocar.ui

import com.zallerex.mobikeapp.app.ZallerexADxFragment
import com.zallerex.modeladx.data.BusinessType

/**
 * The car-sharing tab; its ads are the car-sharing business's.
 */
class MocarIndexFragment : ZallerexADxFragment(BusinessType.MotorCar)
