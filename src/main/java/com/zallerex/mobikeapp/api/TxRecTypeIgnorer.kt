/*
 * Maps every TxRecType record to Unit, dropping which type arrived.
 */
package com.zallerex.mobikeapp.api

import com.meituan.zallerex.inter.event.TxRecType
import io.reactivex.functions.Function

internal object TxRecTypeIgnorer : Function<TxRecType, Unit> {
    override fun apply(t: TxRecType) {
    }
}
