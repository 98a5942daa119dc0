/*
 * Reacts to app lifecycle stages by fetching combined wallet info when the app enters the
 * foreground with a logged-in account.
 */
package com.zallerex.mobikeapp.ebike

import com.zallerex.android.app.LifecycleStage
import com.zallerex.mobikeapp.api.api
import zallerex.android.common.services.ServiceLocator
import io.reactivex.functions.Consumer

object StageChangeHandler : Consumer<LifecycleStage> {
    override fun accept(t: LifecycleStage) {
        onStatusChanged(t)
    }

    fun onStatusChanged(stage: LifecycleStage) {
        // The fetched value is ignored, and errors go to ErrorLogger so they are logged rather
        // than left without an error handler.
        if (stage == LifecycleStage.ForegroundState && ServiceLocator.getInstance().getAccountService().isLoggedIn()) api.wallet.fetchCombinedInfo().subscribe({ }, ErrorLogger)
    }
}
