/*
 * Singleton no-argument function whose invocation does nothing.
 */
package com.zallerex.mobikeapp.ebike

object EmptyAction : () -> Unit {
    override fun invoke() {
        doNothing()
    }

    fun doNothing() {
    }
}
