/*
 * Guards a bike action. With deposit status 1 and a stored remaining monthly-pass free-ride count
 * of 0, it opens the unlock-failure report and stops; otherwise NearbyCheckStep decides the
 * result.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.mobikeapp.model.utils.AppPreferences
import com.zallerex.mobikeapp.ui.home.deprecated.CustomerServiceHelper
import com.zallerex.mobikeapp.util.UserAccountManager as AccountManager

class MonthlyPassCheckState : BikeFilter {

    override fun matches(worker: StateWorker): Boolean {
        if (AccountManager.getInstance().depositStatus == 1 &&
            0 == AppPreferences.getInstance().getInt("com.zallerex.pref.monthly_pass_rest_free_ride_count", 1)) {
            CustomerServiceHelper.openUnlockFailReport(worker.provider.lifecycleProvider.activity)
            return false
        }
        if (!worker.applyState(NearbyCheckStep())) {
            return false
        }
        return true
    }

}
