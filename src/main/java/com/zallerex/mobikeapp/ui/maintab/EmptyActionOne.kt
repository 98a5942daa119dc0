/*
 * Rx Action whose run does nothing, for places that need an Action but no work.
 */
package com.zallerex.mobikeapp.ui.maintab

import io.reactivex.functions.Action

internal object EmptyActionOne : Action {
    override fun run() {
    }
}
