/*
 * Completion action that does nothing when run.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import io.reactivex.functions.Action

private object EmptyCompleteAction : Action {
    override fun run() {
        // no-op
    }
}
