/*
 * An RxJava Function that replaces any error with an empty PolylineOverlay drawn with
 * MapRenderer's default stroke color and width.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid

import com.zallerex.infrastructure.map.mid.MapRenderer
import com.zallerex.infrastructure.map.mid.PolylineOverlay
import io.reactivex.functions.Function

object ErrorFallbackMapperTwo : Function<Throwable, PolylineOverlay> {

    override fun apply(e: Throwable): PolylineOverlay {
        return createFallbackResult(e)
    }

    /**
     * The Throwable is ignored, and every call returns a new overlay with no points.
     */
    fun createFallbackResult(e: Throwable): PolylineOverlay {
        return PolylineOverlay(Unit, listOf(), MapRenderer.strokeColor, MapRenderer.strokeWidth,
                "", 0, 0)
    }
}
