/*
 * Holds a fixed, ordered list of banner rules that is built once at construction, and asks each
 * rule in turn which one applies now. Each rule gets the selector itself, so it can read the
 * public provider and enabled values. The answer is worked out again on every call and is never
 * cached.
 */
package com.zallerex.mobikeapp.ui.home

import com.zallerex.mobikeapp.app.ModalHost

/**
 * Picks the first registered rule that accepts this selector, so registration order is priority
 * order.
 */
class HomeBannerSelector(val provider: ModalHost, val enabled: Boolean) {
    private val steps: MutableList<HomeItem> = ArrayList()

    /**
     * The rules must be registered before any lookup, or getActiveState would always return null.
     */
    init {
        registerStates()
    }

    fun getActiveState(): HomeItem? {
        return findApplicableState()
    }

    private fun findApplicableState(): HomeItem? {
        // Network first, then login, location, Bluetooth: the first match wins and later rules are
        // never asked.
        for (rule in steps) {
            if (rule.accepts(this)) return rule
        }
        // Null when no rule accepts, meaning no blocking state applies.
        return null
    }

    private fun registerStates() {
        steps.add(HomeBannerRules.NetworkUnavailableRule())
        steps.add(HomeBannerRules.LoginRequiredRule())
        steps.add(HomeBannerRules.LocationOffRule())
        steps.add(HomeBannerRules.BluetoothOffRule())
    }
}
