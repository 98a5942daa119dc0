/*
 * No-op consumer for Unit values; each call returns immediately.
 */
package com.zallerex.mobikeapp.util

import io.reactivex.functions.Consumer

object UnitIgnoringConsumer:Consumer<Unit>{
    override fun accept(u: Unit) = Unit
}
