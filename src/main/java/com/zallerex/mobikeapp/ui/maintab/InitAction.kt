/*
 * When invoked, gets the session from ApiManager's shared instance and refreshes it, returning
 * Unit.
 */
package com.zallerex.mobikeapp.ui.maintab

import com.zallerex.mobikeapp.api.ApiManager

internal object InitAction : () -> Unit {
    override operator fun invoke() = refreshSession()

    private fun refreshSession() {
        ApiManager.getInstance().getSession().refresh()
    }
}
