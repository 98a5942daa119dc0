/*
 * RxJava BiFunction that yields true only when both flags are false.
 */
package com.zallerex.mobikeapp.ebike

import io.reactivex.functions.BiFunction

class CombineFlags : BiFunction<Boolean, Boolean, Boolean> {
    override fun apply(first: Boolean, second: Boolean): Boolean {
        return !first && !second
    }
}
