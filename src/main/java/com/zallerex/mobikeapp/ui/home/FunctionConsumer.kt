/*
 * Adapts a Kotlin lambda into an RxJava Consumer, forwarding each value.
 */
package com.zallerex.mobikeapp.ui.home

import io.reactivex.functions.Consumer

class FunctionConsumer<T>(private val action: (T) -> Unit) : Consumer<T> {
    override fun accept(t: T) {
        action.invoke(t)
    }
}
