/*
 * An Rx action that calls stop on the wrapped Stoppable each time it runs.
 */
package com.zallerex.mobikeapp.ebike.logic

import com.zallerex.infrastructure.location.Stoppable
import io.reactivex.functions.Action

internal class StopLocationAction(private val stoppable: Stoppable) : Action {
    override fun run() {
        stoppable.stop()
    }
}
