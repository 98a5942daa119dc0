package com.zallerex.mobikeapp.ui.maintab

/**
 * Each invocation builds a new RoamingCallback bound to this factory, through which the callback
 * reaches the main tab activity.
 */
internal class RoamingCallbackFactory(val mainActivity: MainTabActivity): () -> RoamingCallback{
    override fun invoke(): RoamingCallback {
        return createRoamingCallback()
    }

    private fun createRoamingCallback(): RoamingCallback {
        return RoamingCallback(this)
    }

}
