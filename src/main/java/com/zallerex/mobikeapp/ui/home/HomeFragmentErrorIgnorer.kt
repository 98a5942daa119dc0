/*
 * An RxJava error consumer whose accept drops each throwable without handling it.
 */
package com.zallerex.mobikeapp.ui.home

import io.reactivex.functions.Consumer

internal object HomeFragmentErrorIgnorer : Consumer<Throwable> {

    override fun accept(error: Throwable) = ignoreError(error)

    fun ignoreError(e: Throwable) {
        // Nothing
    }
}
