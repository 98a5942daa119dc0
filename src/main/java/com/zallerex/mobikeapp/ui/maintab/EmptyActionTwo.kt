/*
 * Rx Action with an empty run body; running it has no effect.
 */
package com.zallerex.mobikeapp.ui.maintab

import io.reactivex.functions.Action

internal object EmptyActionTwo : Action {
    override fun run() {
    }
}
