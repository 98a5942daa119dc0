/*
 * Keeps parking area data for the home map in step with login, map movement and popup selection,
 * and answers whether a location lies inside a parking area. Login and map-move subscriptions call
 * queryFencing, which fetches areas around a point and redraws markers when zoomed in, while popup
 * changes drive both the selection panel and the marker highlight. Every init subscription is
 * handed to lifecycleProvider.beforeDestroy. findParkingAt answers from the repository's fencing
 * cache, not from the list this class stores.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.android.app.LifecycleHost
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.map.MidMapper
import com.zallerex.infrastructure.map.PolygonUtils
import com.zallerex.mobikeapp.api.ApiHolder
import com.zallerex.mobikeapp.data.BikeParkingInfo
import com.zallerex.mobikeapp.data.BikeParkingInfoAndAction
import com.zallerex.mobikeapp.data.BikeParkingResponse
import com.zallerex.mobikeapp.data.RidingState
import com.zallerex.mobikeapp.ui.bikecommon.mid.NearbyBikeMidPresenter
import com.zallerex.mobikeapp.ui.home.BikeParkingSelectType
import com.zallerex.mobikeapp.ui.home.HomeStateController
import com.zallerex.mobikeapp.ui.splash.SplashConfigProvider
import com.zallerex.mobikeapp.util.ParkingConfigHelper
import timber.log.Timber

class ParkingAreaPresenter(private val model: HomeStateController,
                           private val map: NearbyBikeMidPresenter,
                           private val lifecycleProvider: LifecycleHost,
                           private val panel: ParkAreaAwardSelectionPanel,
                           private val midGeoSearcher: MidMapper) : SplashConfigProvider {

    private val zoomThreshold = 17
    private var fencingList: List<BikeParkingInfo>? = null
    private var currentLocation: Location? = null

    init {
        //登录后获取停车点
        ApiHolder.getInstance().login.loggedInObservable.subscribe {
            if (it) {
                // Prefers the map center and falls back to the device location when no center is
                // known.
                queryFencing(map.centerLocation ?: map.currentLocation)
            }
        }.let { lifecycleProvider.beforeDestroy(it) }

        //地图手势拖动，加载停车点数据
        model.getMapMoveCell().observe().subscribe {
            // The reference point is replaced only when a query fires, so distance is measured
            // from the last queried point: after a query at A, a move to 150 from A does nothing,
            // and a later move to 250 from A queries and becomes the new reference.
            if (it.isEnter()) {
                if (currentLocation == null) {
                    currentLocation = it.getData().requestCenter
                    queryFencing(it.getData().requestCenter)
                } else {
                    if ((currentLocation?.distance(it.getData().requestCenter) ?: 0.0) > 200) {
                        queryFencing(it.getData().requestCenter)
                        currentLocation = it.getData().requestCenter
                    }
                }
            }
        }.let { lifecycleProvider.beforeDestroy(it) }

        model.getPopupCell().observe().subscribe {
            val isEnter = it.isEnter()
            val entity = it.getData()
            val needToUpdate = it.isUpdate()
            val selection = entity.getSelection()
            if (isEnter) {
                // Selections that are not parking areas are ignored on enter, leaving panel and
                // map untouched.
                if (selection is BikeParkingInfo) {
                    panel.showSelection(BikeParkingInfoAndAction(entity.getType(),
                            selection))
                    map.showItem(isEnter, entity as MapHolder, selection)
                }
            } else {
                // On exit the marker is always un-highlighted, but with parking penalties on and
                // the rider in the Riding state the panel keeps the area with NO_SELECTION type
                // instead of clearing.
                if (ParkingConfigHelper.isParkingPenaltyEnabled()) {
                    //骑行中落锁时查询停车点
                    if (selection is BikeParkingInfo && ApiHolder.getInstance().ridingStore().currentState() is RidingState.Riding) {
                        panel.showSelection(BikeParkingInfoAndAction(BikeParkingSelectType.NO_SELECTION, selection))
                    } else {
                        panel.clearSelection()
                    }
                } else {
                    panel.clearSelection()
                }
                map.showItem(false, entity as MapHolder, selection)
            }
        }.let { lifecycleProvider.beforeDestroy(it) }
    }

    fun getMidMap() = map

    private fun queryFencing(location: Location) {
        ApiHolder.getInstance()
                .parkingRepository()
                .fetchFencing(location)
                .subscribe({
                    fencingList = it.fencingList
                    // Markers are redrawn only above zoom level 17; at exactly 17 the list is
                    // stored but nothing is drawn.
                    if (map.zoomLevel > zoomThreshold) {
                        map.refreshMarkers(true, fencingList = it.fencingList)
                    }
                }, {
                    Timber.e(it)
                })
    }


    fun hasParkingAt(currLocation: Location): Boolean {
        return findParkingAt(currLocation) != null
    }

    /**
     * Returns the first cached area whose geoJson polygon contains the point, so list order
     * decides between overlapping areas; null when none contains it.
     */
    fun findParkingAt(currLocation: Location): BikeParkingInfo? {
        return (ApiHolder.getInstance()
                .parkingRepository()
                .fencingCache()
                .value() as BikeParkingResponse)
                .data
                .fencingList
                .firstOrNull {
                    PolygonUtils.isPointInPolygon(it.geoJson, currLocation)
                }
    }

}
