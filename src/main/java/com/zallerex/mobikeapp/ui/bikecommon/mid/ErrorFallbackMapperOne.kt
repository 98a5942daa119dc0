/*
 * An RxJava Function that maps any Throwable to an empty PolylineOverlay using MapRenderer's
 * stroke color and width. The error itself is never read.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid

import com.zallerex.infrastructure.map.mid.MapRenderer
import com.zallerex.infrastructure.map.mid.PolylineOverlay

object ErrorFallbackMapperOne : io.reactivex.functions.Function<Throwable, PolylineOverlay> {
    override fun apply(e: Throwable) = createFallbackResult(e)

    fun createFallbackResult(e: Throwable): PolylineOverlay {
        return PolylineOverlay(Unit, listOf(), MapRenderer.strokeColor, MapRenderer.strokeWidth,
                "", 0, 0)
    }

}
