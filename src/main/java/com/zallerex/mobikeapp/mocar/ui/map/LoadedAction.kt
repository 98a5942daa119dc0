/*
 * Map action of type Loaded holding nullable marker options; its private factory still counts in
 * data-class equality.
 */
package com.zallerex.mobikeapp.mocar.ui.map

import com.zallerex.infrastructure.map.MarkerOption2
import com.zallerex.mobikeapp.ui.mapcommon.MapItemFactory

data class LoadedAction(
    val markerOptions: List<MarkerOption2>?,
    private val markerFactory: MapItemFactory<*>
) : MapAction(ActionType.Loaded)
