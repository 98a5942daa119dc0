package com.zallerex.mobikeapp.ui.bikecommon

import zallerex.android.common.services.ServiceLocator

/**
 * When logged out, opens login and stops the chain by returning false.
 */
class LoginRequiredAction : BikeFilter {

    override fun handle(worker: StateWorker): Boolean {
        return if (!ServiceLocator.registry.get().passport.isLogin()) {
            ServiceLocator.registry.get().passport.login(worker.host().lifecycleProvider.getActivityOrNull())
            false
        } else {
            worker.proceed(AfterLoginFilter())
        }
    }
}
