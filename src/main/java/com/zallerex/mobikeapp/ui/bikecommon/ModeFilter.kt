/*
 * Routes the worker to RegisterFilter when registration is required, otherwise to StateCheckStep,
 * and returns that step's result.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.mobikeapp.api.ApiManager

class ModeFilter : BikeFilter {
    override fun matches(worker: StateWorker): Boolean {
        return if (ApiManager.getInstance().isRegistrationRequired()) worker.applyState(RegisterFilter()) else worker.applyState(StateCheckStep())
    }

}
