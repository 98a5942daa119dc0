/*
 * If login is not required, passes the worker on to ModeFilter and returns its result. Otherwise
 * starts login with the current activity, which may be null, and returns false.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import zallerex.android.common.services.ServiceLocator

class LoggedInFilter : BikeFilter {
    override fun matches(worker: StateWorker): Boolean {
        return if (!ServiceLocator.instance().accountService().isLoginRequired()) {
            worker.applyState(ModeFilter())
        } else {
            ServiceLocator.instance().accountService().startLogin(worker.provider.lifecycleProvider.activityOrNull)
            false
        }
    }

}
