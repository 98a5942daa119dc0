/*
 * Handles app lifecycle stages. On a foreground stage it refreshes the riding store's ride state,
 * but only when a user is logged in. All other stages are ignored. accept forwards to
 * handleAppEvent.
 */
package com.zallerex.mobikeapp.ui.home

import com.zallerex.android.app.LifecycleStage
import com.zallerex.mobikeapp.api.InstanceHolderB
import io.reactivex.functions.Consumer
import zallerex.android.common.services.ServiceLocator

internal object HomeFragmentAppEventListener : Consumer<LifecycleStage> {

    override fun accept(event: LifecycleStage) = handleAppEvent(event)

    fun handleAppEvent(stage: LifecycleStage) {
        when (stage) {
            is LifecycleStage.ForegroundState -> {
                if (ServiceLocator.Companion.instance().userService().isLoggedIn()) {
                    InstanceHolderB.getInstance().ridingStore().refreshRideState()
                }
            }
        }
    }
}
