package com.zallerex.mobikeapp.escooter

import com.zallerex.mobikeapp.app.ZallerexADxFragment
import com.zallerex.modeladx.data.BusinessType

/**
 * The e-scooter tab; its ads are the e-scooter business's.
 */
class EScooterFragment : ZallerexADxFragment(BusinessType.EScooter)
