/*
 * Open base of all map actions; type is nullable, as LoadingAction passes null.
 */
package com.zallerex.mobikeapp.mocar.ui.map

open class MapAction constructor(
    val type: ActionType?
)
