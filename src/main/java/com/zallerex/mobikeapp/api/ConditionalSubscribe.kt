/*
 * Adapts a source Observable and a boolean condition to the ObservableSource interface for
 * UnlockMessage subscribers, checking the condition inside subscribe.
 */
package com.zallerex.mobikeapp.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer

internal class ConditionalSubscribe<T>(
        private val condition: Boolean,
        private val source: Observable<T>
) : ObservableSource<UnlockMessage> {

    override fun subscribe(it: Observer<in UnlockMessage>) {
        if (condition) source
    }

}
