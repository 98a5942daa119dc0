package com.zallerex.mobikeapp.exp

import com.zallerex.android.app.AppContext
import com.zallerex.utils.DeviceIdManager
import zallerex.android.experiment.service.expManager

/**
 * Experiments read per call, bucketed by the device id like [ExpFeatures]'.
 */
object Experiments {

    /**
     * Whether a signed-out user who has not agreed yet is asked to agree to the privacy policy
     * (the experiment "privacy_dialog").
     */
    @JvmStatic
    fun isPrivacyDialogEnabled(): Boolean =
        expManager.getSimpleExp("privacy_dialog", DeviceIdManager.getDeviceId(AppContext.getContext()))
}
