/*
 * Maps a Throwable to an empty polyline overlay drawn with the map renderer's default stroke
 * colour and width, ignoring the error itself. apply casts its input, so a value that is not a
 * Throwable throws.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid

import com.zallerex.infrastructure.map.mid.MapRenderer
import com.zallerex.infrastructure.map.mid.PolylineOverlay
import io.reactivex.functions.Function

internal class ErrorToEmptyMapper : Function<Any, Any> {
    fun mapErrorToEmpty(error: Throwable): PolylineOverlay {
        return PolylineOverlay(Unit, emptyList(), MapRenderer.strokeColor, MapRenderer.strokeWidth, "", 0, 0)
    }

    override fun apply(t: Any): Any {
        return mapErrorToEmpty(t as Throwable)
    }

    companion object {
        val instance = ErrorToEmptyMapper()
    }
}
