package com.zallerex.mobikeapp.util

import io.reactivex.disposables.b
import io.reactivex.functions.Consumer

/**
 * Receives each subscription's disposable and does nothing with it.
 */
object DisposableLoggingConsumer : Consumer<b> {
    override fun accept(t: b) = Unit
}
