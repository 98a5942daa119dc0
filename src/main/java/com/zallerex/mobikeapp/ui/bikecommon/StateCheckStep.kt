/*
 * Check step run before unlocking that passes only when LoginGuards.ensureAllChecksPassed accepts
 * the worker's provider.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.mobikeapp.ui.LoginGuards

/**
 * 在执行解锁等操作之前，对账号和车锁的状态检查step
 */
class StateCheckStep : BikeFilter {
    override fun matches(worker: StateWorker): Boolean {
        return LoginGuards.ensureAllChecksPassed(worker.provider)
    }
}
