/*
 * Runs ensureBalanceOrRecharge first and returns false if it fails; only then does
 * LifecycleCheckStep decide the result.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.mobikeapp.ui.LoginGuards.ensureBalanceOrRecharge

class ShowAreaNoticeState : BikeFilter {
    override fun matches(worker: StateWorker): Boolean {
        if (!ensureBalanceOrRecharge(worker.provider)) {
            return false
        }
        return worker.applyState(LifecycleCheckStep())
    }
}
