/*
 * One reporting call, which packs the header flag, the place type and the query into a single
 * colon-separated status.
 */
package com.zallerex.mobikeapp.activity.riding.data

import com.zallerex.mobikeapp.event.EventReporter

/**
 * Reports what the rider does on the riding-related screens.
 */
object RidingDataUploader {

    /**
     * Reports the place picked on the parking-award address search, with the query typed before
     * it; fromHeader is 1 when the current-location header was picked, 0 for a row of the list.
     */
    @JvmStatic
    @JvmOverloads
    fun uploadPoiSearch(poi: PoiInfo, query: String, fromHeader: Int = 0) {
        // Example: a history entry (type 2) picked from the list after typing "park" is reported
        // as "0:2:park".
        EventReporter.trackAction("POI_SEARCH_SELECT", entityStatus = "$fromHeader:${poi.type}:$query",
                entityName = poi.poiName)
    }
}
