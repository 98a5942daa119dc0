/*
 * Consumes any throwable and drops it without logging or showing anything.
 */
package com.zallerex.mobikeapp.ui.maintab

import io.reactivex.functions.Consumer

internal object ErrorIgnoringConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable) {
    }
}
