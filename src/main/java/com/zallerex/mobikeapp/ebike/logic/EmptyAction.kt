/*
 * A no-argument callback that does nothing when invoked.
 */
package com.zallerex.mobikeapp.ebike.logic

private object EmptyAction : () -> Unit {
    override fun invoke() {
        doNothing()
    }

    private fun doNothing() {}
}
