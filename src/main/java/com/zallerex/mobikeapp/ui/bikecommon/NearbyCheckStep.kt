/*
 * Filter step: if ensureNoOutstandingDebt on the worker's provider returns true, it applies
 * ShowAreaNoticeState and returns that result; otherwise it returns false.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.mobikeapp.ui.LoginGuards

class NearbyCheckStep : BikeFilter {
    override fun matches(worker: StateWorker): Boolean {
        val isNeedRepay = LoginGuards.ensureNoOutstandingDebt(worker.provider)
        if (isNeedRepay) {
            return worker.applyState(ShowAreaNoticeState())
        }
        return false;
    }
}
