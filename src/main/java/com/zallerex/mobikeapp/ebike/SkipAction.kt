/*
 * Singleton no-argument function that performs no work when invoked.
 */
package com.zallerex.mobikeapp.ebike

object SkipAction : () -> Unit {
    override fun invoke() {
        doNothing()
    }

    fun doNothing() {
    }
}
