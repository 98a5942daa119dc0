/*
 * Passed to subscribe when a stream must run but its values are unused.
 */
package com.zallerex.mobikeapp.escooter.ui

import io.reactivex.functions.Consumer

/**
 * Consumer that ignores every value it receives.
 */
object NoOpConsumer : Consumer<Boolean> {
    override fun accept(t: Boolean) {

    }
}
