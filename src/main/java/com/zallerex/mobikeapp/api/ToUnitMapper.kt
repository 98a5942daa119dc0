/*
 * Maps a Unit value to Unit, leaving the stream's content unchanged.
 */
package com.zallerex.mobikeapp.api

import io.reactivex.functions.Function

internal object ToUnitMapper : Function<Unit, Unit> {
    override fun apply(t: Unit) {
    }
}
