/*
 * When not logged in, starts the passport login with the activity, which may be null, and returns
 * false; otherwise returns the result of applying LoggedInFilter.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import zallerex.android.common.services.ServiceLocator

class LoginRequiredAction : BikeFilter {

    override fun matches(worker: StateWorker): Boolean {
        return if (!ServiceLocator.registry.get().passport.isLogin()) {
            ServiceLocator.registry.get().passport.login(worker.provider.lifecycleProvider.activityOrNull)
            false
        } else {
            worker.applyState(LoggedInFilter())
        }
    }
}
