/*
 * Shows a parking hint while riding. It fetches the riding fences for an order, styles the bell
 * notice and hands the fences to the map, then rechecks whether parking is allowed on every
 * location update and shows a bubble saying so. requestRidingFences must run first, because its
 * response fills parkingFenceList and starts observeParkingStatus. The stopping fences, target
 * parking fences and target parking points are instead read from stoppingFenceSource on each
 * update. release disposes the location subscription and undoes the map and bell changes.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.android.app.LifecycleHost
import com.zallerex.android.resources
import com.zallerex.android.setVisibleOrGone
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.infrastructure.map.PolygonUtils
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.data.BikeInfo
import com.zallerex.mobikeapp.data.FenceInfo
import com.zallerex.mobikeapp.data.ParkingFenceInfo
import com.zallerex.mobikeapp.data.RidingParkingInfo
import com.zallerex.mobikeapp.data.TargetParkingFenceInfo
import com.zallerex.mobikeapp.data.TargetParkingPointInfo
import com.zallerex.mobikeapp.ui.bikecommon.mid.NearbyBikeMidPresenter
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * map receives the fence markers and the message bubble; when stoppingFenceSource is null, only
 * the riding parking fences take part in the check.
 */
class ParkingFenceController(
    val map: NearbyBikeMidPresenter,
    val stoppingFenceSource: StoppingFenceController?,
    private val lifecycleProvider: LifecycleHost,
    private val bikeRidingView: BikeRidingStatusBarView
) {

    /**
     * Holds only the most recent location subscription from observeParkingStatus, which is the one
     * release disposes.
     */
    private var disposable: Disposable? = null

    /**
     * Set only from a fence response; while it is null or empty, no position counts as parkable
     * unless a target parking point contains it.
     */
    private var parkingFenceList: List<ParkingFenceInfo>? = null
    /**
     * This and the next two lists are overwritten from stoppingFenceSource on every location
     * update, and stay null when that source or its stoppingFenceControl is null.
     */
    private var fenceList: List<FenceInfo>? = null
    private var targetParkingFenceList: List<TargetParkingFenceInfo>? = null
    private var targetParkingPointList: List<TargetParkingPointInfo>? = null

    /**
     * Each successful response redraws the markers and starts another location subscription
     * through observeParkingStatus.
     */
    fun requestRidingFences(orderId: String, bikeInfo: BikeInfo) {
        lifecycleProvider.beforeDestroy(
            InstanceHolderB.getInstance().riding.getRidingFence(orderId, bikeInfo).subscribe(Consumer<RidingParkingInfo> { ridingParkingInfo ->
                if (ridingParkingInfo.content.isNotEmpty() && ridingParkingInfo.contentType
                        .isNotEmpty()
                ) {
                    // The bell is shown only when both content and contentType are non-empty;
                    // otherwise the bell views are left as they were.
                    bikeRidingView.bellLayout.setVisibleOrGone(true)
                    bikeRidingView.bellTv.text = ridingParkingInfo.content
                    // contentType "1" gets the red background with white text and a white bell;
                    // any other non-empty value gets the grey style.
                    if (ridingParkingInfo.contentType == "1") {
                        bikeRidingView.bellLayout.background = resources.getDrawable(R.drawable.zallerex_bg_red_bike_riding_bell_layout)!!
                        bikeRidingView.bellTv.setTextColor(resources.getColor(R.color.white))
                        bikeRidingView.bellTv.setCompoundDrawablesWithIntrinsicBounds(
                            resources.getDrawable(R.drawable.zallerex_ic_bell_white)!!,
                            null,
                            null,
                            null
                        )
                    } else {
                        bikeRidingView.bellLayout.background = resources.getDrawable(R.drawable.zallerex_bg_bike_riding_bell_layout)!!
                        bikeRidingView.bellTv.setTextColor(resources.getColor(R.color.cff616161))
                        bikeRidingView.bellTv.setCompoundDrawablesWithIntrinsicBounds(
                            resources.getDrawable(R.drawable.zallerex_ic_bell_grey)!!,
                            null,
                            null,
                            null
                        )
                    }
                }
                // release calls addOperationBounds to undo this.
                map.clearOperationBounds()
                val parkingFenceList = mutableListOf<ParkingFenceInfo>()
                // fenceType is written onto the response's own objects, 2 for expanded fences and
                // 3 for operation fences, and expanded fences come first in the combined list.
                ridingParkingInfo.expandedFenceList.forEach {
                    it.fenceType = 2
                    parkingFenceList.add(it)
                }
                ridingParkingInfo.operationFenceList.forEach {
                    it.fenceType = 3
                    parkingFenceList.add(it)
                }
                // Stored before observeParkingStatus starts, so the first location update already
                // sees these fences.
                this.parkingFenceList = parkingFenceList
                map.refreshMarkers(parkingFenceInfo = parkingFenceList)
                observeParkingStatus()
            }, IgnoreErrorConsumer)
        )
    }

    /**
     * Ends the live parking check and reverts the map and bell; if no fence response has arrived
     * yet, disposable is null and only the map and bell calls take effect.
     */
    fun release() {
        disposable?.dispose()
        map.addOperationBounds()
        map.removeParkingFenceOverlays()
        map.showMessageBubble(message = "")
        bikeRidingView.bellLayout.setVisibleOrGone(false)
    }

    /**
     * Each update rebuilds the polygon lists from the latest fence data and skips fences whose
     * geoJson is empty, so changes in stoppingFenceSource apply from the next location on.
     */
    private fun observeParkingStatus() {
        disposable = LocationServices.locationProvider.locationStream.subscribe(Consumer<Location> { location ->
            fenceList = stoppingFenceSource?.stoppingFenceControl?.data
            val fenceGeoJsonList = mutableListOf<List<Location>>()
            fenceList?.forEach {
                if (it.geoJson.isNotEmpty()) {
                    fenceGeoJsonList.add(it.geoJson)
                }
            }
            targetParkingFenceList = stoppingFenceSource?.stoppingFenceControl?.targetParkingFenceList
            val targetParkingFenceGeoJsonList = mutableListOf<List<Location>>()
            targetParkingFenceList?.forEach {
                if (it.geoJson.isNotEmpty()) {
                    targetParkingFenceGeoJsonList.add(it.geoJson)
                }
            }

            targetParkingPointList = stoppingFenceSource?.stoppingFenceControl?.targetParkingPoint
            val targetParkingPointGeoJsonList = mutableListOf<List<Location>>()
            targetParkingPointList?.forEach {
                if (it.geoJson.isNotEmpty()) {
                    targetParkingPointGeoJsonList.add(it.geoJson)
                }
            }

            val parkingFenceGeoJsonList = mutableListOf<List<Location>>()
            parkingFenceList?.forEach {
                if (it.geoJson.isNotEmpty()) {
                    parkingFenceGeoJsonList.add(it.geoJson)
                }
            }
            // Inside a target parking point: can park. Otherwise target parking fences and
            // stopping fences forbid parking, and the riding parking fences decide the rest.
            val canPark =
                if (targetParkingPointGeoJsonList.isEmpty() || !isLocationInFences(
                    targetParkingPointGeoJsonList,
                    LocationServices.locationProvider.locationStream.getValue()
                )
                ) {
                    // Every containment test reads the stream's current value, not the emitted
                    // location. For example, with no target points, a position inside a target
                    // parking fence gives false. A position outside the target and stopping fences
                    // but inside a riding fence gives true. A null position fails every test, so
                    // canPark is false. An empty but non-null fenceList still reaches
                    // isLocationInFences, which returns false for it.
                    !(targetParkingFenceGeoJsonList.isNotEmpty() && isLocationInFences(
                        targetParkingFenceGeoJsonList,
                        LocationServices.locationProvider.locationStream.getValue()
                    ))
                    && !(fenceList != null && isLocationInFences(
                        fenceGeoJsonList,
                        LocationServices.locationProvider.locationStream.getValue()
                    ))
                    && isLocationInFences(
                        parkingFenceGeoJsonList,
                        LocationServices.locationProvider.locationStream.getValue()
                    )
                } else {
                    // Reached only when a target parking point contains the position; the other
                    // fence lists are then not checked.
                    true
                }
            // The allowed bubble passes no icon argument, while the forbidden one passes the
            // no-parking drawable.
            if (canPark) {
                map.showMessageBubble(
                    message = resources.getString(R.string.zallerex_can_park)!!
                )
            } else {
                map.showMessageBubble(
                    R.drawable.icon_bubble_no_parking,
                    resources.getString(R.string.zallerex_no_park)!!
                )
            }
        }, IgnoreErrorConsumer2)
        // Besides being kept for release, the subscription is handed to
        // lifecycleProvider.beforeDestroy, just as the fence request subscription is.
        disposable?.let {
            lifecycleProvider.beforeDestroy(it)
        }
    }

    /**
     * Returns true at the first polygon that PolygonUtils.isPointInPolygon reports as containing
     * location; an empty list or a null location gives false without any check.
     */
    private fun isLocationInFences(list: List<List<Location>>, location: Location?): Boolean {
        if (list.isNotEmpty() && location != null) {
            for ( item in list) {
                if (PolygonUtils.isPointInPolygon(item, location)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * A failed fence request therefore leaves the bell, the markers and any location subscription
     * as they were.
     */
    private object IgnoreErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable?) {
            // errors are ignored
        }
    }

    /**
     * A location stream error ends that subscription without any message, so the bubble keeps its
     * last text.
     */
    private object IgnoreErrorConsumer2 : Consumer<Throwable> {
        override fun accept(e: Throwable?) {
            // errors are ignored
        }
    }
}
