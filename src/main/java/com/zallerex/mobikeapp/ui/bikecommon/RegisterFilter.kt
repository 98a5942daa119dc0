/*
 * Always hands the worker to RegisterCheckStep and returns its result.
 */
package com.zallerex.mobikeapp.ui.bikecommon

class RegisterFilter : BikeFilter {
    override fun matches(worker: StateWorker) = worker.applyState(RegisterCheckStep())

}
