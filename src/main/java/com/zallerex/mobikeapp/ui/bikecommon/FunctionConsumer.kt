/*
 * Adapts a Kotlin lambda to an RxJava Consumer, passing each value, null included, straight
 * through.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import io.reactivex.functions.Consumer

private class FunctionConsumer(
    private val callback: (Any?) -> Unit
) : Consumer<Any?> {
    override fun accept(t: Any?) {
        callback(t)
    }
}
