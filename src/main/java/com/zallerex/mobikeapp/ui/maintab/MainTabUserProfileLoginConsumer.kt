/*
 * Maps login-state emissions onto the drawer lock. A true emission locks the drawer only if the
 * API holder also reports a logged-in user and otherwise unlocks it. A false emission locks it.
 */
package com.zallerex.mobikeapp.ui.maintab

import com.zallerex.mobikeapp.api.InstanceHolderB
import io.reactivex.functions.Consumer

class MainTabUserProfileLoginConsumer(private val drawer: HomeDrawerLogic) : Consumer<Boolean> {
    override fun accept(t: Boolean) = handleLoginState(t)
    private fun handleLoginState(loggedIn: Boolean) {
        if (loggedIn) {
            if (InstanceHolderB.getInstance().isLoggedIn()) {
                drawer.setDrawerLocked(true)
            } else {
                drawer.setDrawerLocked(false)
            }
        } else {
            // Here loggedIn is false, so !loggedIn is true and this branch always locks the
            // drawer.
            drawer.setDrawerLocked(!loggedIn)
        }
    }
}
