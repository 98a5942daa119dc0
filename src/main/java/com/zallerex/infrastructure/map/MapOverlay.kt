/*
 * Base type for a map marker. It holds the id, optional callback, marker option, position and tag,
 * and leaves drawing, removal and updates to each map implementation.
 */
package com.zallerex.infrastructure.map

import android.graphics.Bitmap
import com.zallerex.infrastructure.location.Location
import io.reactivex.functions.Consumer

/**
 * 地图覆盖物的抽象基类，由各地图实现继承。
 */
abstract class MapOverlay(
        val id: Long,
        val callback: Consumer<MapOverlay>?,
        @JvmField var option: MarkerOption2,
        val position: Location,
        val tag: Any?
) {

    protected var bitmap: Bitmap? = null

    abstract val title: String

    /**
     * Only code in the same module can set path.
     */
    var path: PathOverlay? = null
        internal set

    abstract fun remove()
    abstract fun refresh()

    abstract fun setPosition(position: Location)
    abstract fun setOption(option: MarkerOption2)
    abstract fun setTitle(title: String): MapOverlay
}
