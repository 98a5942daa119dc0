/*
 * Check run after a bike or fence is selected: it fails when membership is not valid, and
 * otherwise defers to AccountLoginCheckStep through the worker's applyState.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.mobikeapp.ui.LoginGuards

/**
 * 在选中车辆或者围栏之后，需要执行的状态check
 */
class LifecycleCheckStep : BikeFilter {
    override fun matches(worker: StateWorker): Boolean {
        if (!LoginGuards.ensureMembershipValid(worker.provider)) return false
        return worker applyState AccountLoginCheckStep()
    }
}
