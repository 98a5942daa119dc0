/*
 * An RxJava Action whose run does nothing.
 */
package com.zallerex.mobikeapp.ui.home

import io.reactivex.functions.Action

internal object HomeFragmentEmptyAction : Action {

    override fun run() {
        // Nothing
    }
}
