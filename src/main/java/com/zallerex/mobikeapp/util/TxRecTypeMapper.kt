/*
 * Maps every TxRecType value to Unit, dropping which type it was.
 */
package com.zallerex.mobikeapp.util

import com.meituan.zallerex.inter.event.TxRecType
import io.reactivex.functions.Function

object TxRecTypeMapper : Function<TxRecType, Unit> {
    override fun apply(t: TxRecType) = Unit
}
