/*
 * Pairs a nearby map item with how it became selected, stored as the data of the map state cell.
 */
package com.zallerex.mobikeapp.ui.home

import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.ui.bikecommon.MapHolder
import com.zallerex.statetree.StateTreeRoot

data class HomeRidingMarkerSelected(
        val selection: NearbyItem,
        val type: HomeRidingSelectionType
) : MapHolder(), StateTreeRoot
