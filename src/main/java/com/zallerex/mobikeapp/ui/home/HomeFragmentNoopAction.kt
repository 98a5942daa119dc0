/*
 * A function object whose invoke calls runNoop, which does nothing.
 */
package com.zallerex.mobikeapp.ui.home

internal object HomeFragmentNoopAction : () -> Unit {

    override fun invoke() = runNoop()

    fun runNoop() {
        // Nothing
    }
}
