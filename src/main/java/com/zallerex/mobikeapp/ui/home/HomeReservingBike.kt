/*
 * Pairs a reserving riding state with the map pin location, as a MapHolder that also acts as a
 * state-tree root.
 */
package com.zallerex.mobikeapp.ui.home

import com.zallerex.infrastructure.location.Location
import com.zallerex.mobikeapp.data.RidingState
import com.zallerex.mobikeapp.ui.bikecommon.MapHolder
import com.zallerex.statetree.StateTreeRoot

internal data class HomeReservingBike(val state: RidingState.Reserving,
                                      val pinPosition: Location) : MapHolder(), StateTreeRoot
