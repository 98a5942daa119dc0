/*
 * A BikeFilter that matches exactly when worker.applyState(LoginRequiredAction()) returns true.
 */
package com.zallerex.mobikeapp.ui.bikecommon

class UnlockWorkerCheck : BikeFilter {

    override fun matches(worker: StateWorker): Boolean {
        if (worker.applyState(LoginRequiredAction())) {
            return true
        }
        return false
    }
}
