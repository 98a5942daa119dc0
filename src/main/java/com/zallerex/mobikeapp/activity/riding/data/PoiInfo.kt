package com.zallerex.mobikeapp.activity.riding.data

import com.zallerex.infrastructure.location.Location

/**
 * A place picked on the parking-award address search: type 1 a search suggestion, 2 a history
 * entry, 3 the current location. Stored as JSON in the search history.
 */
data class PoiInfo(
        var type: Int,
        val location: Location,
        val poiName: String,
        val address: String
)
