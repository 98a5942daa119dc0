/*
 * Map action with a null type; clearMap defaults to false and location to null.
 */
package com.zallerex.mobikeapp.mocar.ui.map

import com.zallerex.infrastructure.location.Location

data class LoadingAction(
    private val clearMap: Boolean = false,
    val location: Location? = null
) : MapAction(null)
