/*
 * Only groups the nested BindingStubProxy contract; the outer interface declares no members.
 */
package com.zallerex.mobikeapp.ui.home

/**
 * The riding panel's "needs help" entry.
 */
interface NeedsHelpController {

    /**
     * A panel whose needs-help button sits in a view stub that may not be inflated yet.
     */
    interface BindingStubProxy {
        fun setNeedsHelpEnabled(enabled: Boolean)
    }
}
