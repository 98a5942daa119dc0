/*
 * Error consumer that does nothing, so any throwable given to it is swallowed.
 */
package com.zallerex.mobikeapp.api

import io.reactivex.functions.Consumer

internal object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }

}
