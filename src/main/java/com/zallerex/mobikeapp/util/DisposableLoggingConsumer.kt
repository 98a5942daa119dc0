/*
 * Accepts a subscription's Disposable and does nothing with it, neither storing nor disposing it.
 */
package com.zallerex.mobikeapp.util


import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

object DisposableLoggingConsumer : Consumer<Disposable> {
    override fun accept(t: Disposable) = Unit
}
