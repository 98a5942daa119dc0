/*
 * Passed down BikeFilter chains: applyState hands the worker to a filter, which may call
 * applyState again for its next step, and checkPass starts the chain at UnlockWorkerCheck.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.mobikeapp.api.ApiManager
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.car.trip.RideTabs

class StateWorker(val provider: ModalHost, val mode: Int = RideTabs.BIKE) {

    /**
     * Read once when the worker is built.
     */
    private val memberInfo = ApiManager.instance.wallet.memberInfoSubject.getValue().toNullable()

    infix fun applyState(state: BikeFilter): Boolean {
        return state.matches(this)
    }

    fun checkPass(): Boolean {
        return applyState(UnlockWorkerCheck())
    }

}
