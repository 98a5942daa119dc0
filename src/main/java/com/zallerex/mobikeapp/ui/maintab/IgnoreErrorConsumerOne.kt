/*
 * Swallows each throwable it receives; accept has an empty body.
 */
package com.zallerex.mobikeapp.ui.maintab

import io.reactivex.functions.Consumer

internal object IgnoreErrorConsumerOne : Consumer<Throwable> {
    override fun accept(e: Throwable) {
    }
}
