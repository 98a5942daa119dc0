/*
 * Drives the home map during a ride from the controller's state cells. Entering the riding state
 * with bike info starts polling for nearby parking and red packet areas, keyed by location and a
 * five-minute timer, and redraws the markers from each response. When the parking award value is
 * 1, poll results and a separate location stream also move an automatic highlight through
 * updateNearbyLocation, while taps arrive through onNearbyItemSelected. Both write a
 * HomeRidingMarkerSelected into the map state cell, whose observer draws it and fills the award
 * panel or the i18n riding data.
 */
package com.zallerex.mobikeapp.ui.home

import com.zallerex.android.appResources
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationClientOption2
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.data.BikeType
import com.zallerex.mobikeapp.data.MplInfo
import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.data.RedPacketAreaInfo
import com.zallerex.mobikeapp.temp.NearbyFenceDistance
import com.zallerex.mobikeapp.ui.ErrorHandler
import com.zallerex.mobikeapp.ui.bikecommon.I18nMplModeRiding
import com.zallerex.mobikeapp.ui.bikecommon.ParkAreaAwardSelectionPanel
import com.zallerex.mobikeapp.ui.bikecommon.mid.NearbyBikeMidPresenter
import com.zallerex.mobikeapp.ui.splash.SplashConfigProvider
import com.zallerex.mobikeapp.util.ParkingConfigHelper
import com.zallerex.rxjava.filterSimilarRequest
import com.zallerex.rxjava.mainThreadScheduler
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.plusAssign
import java.util.concurrent.TimeUnit

internal class HomeMapPresenter(
        val activity: ModalHost,
        val map: NearbyBikeMidPresenter,
        val model: HomeStateController,
        val panel: ParkAreaAwardSelectionPanel,
        val ridingPanel: RidingLayoutLogic,
        val pendingAction: Runnable?
) : NearbyItemListener, SplashConfigProvider {
    // Highlights the nearest not yet highlighted area unless the current highlight is still close enough
    private fun updateNearbyLocation(location: Location) {
        val value = model.mapStateCell.getData()
        // A rider's own selection, of any type other than HIGHLIGHT, is never replaced by an
        // automatic highlight.
        if (value != null && value.type != HomeRidingSelectionType.HIGHLIGHT) return
        // An existing highlight stays while the rider is near it: with a half limit of 50 and a
        // distance of 30, nothing changes.
        if (value != null && NearbyFenceDistance.distanceWithinFence(value.selection, location)
                < NearbyFenceDistance.getHalfLimit()) return
        // The set of highlighted items is passed in and only grows, by one per new highlight, for
        // the presenter's lifetime.
        val item = map.findNearestItem(location, selectedItems)
        when {
            item != null -> {
                selectedItems += item
                model.mapStateCell.setData(HomeRidingMarkerSelected(item, HomeRidingSelectionType.HIGHLIGHT))
            }
            // With no new item but an existing selection, the cell refreshes its parent instead of
            // being cleared.
            model.mapStateCell.hasData() -> model.mapStateCell.refreshParent()
        }
    }

    val disposables = CompositeDisposable()
    private val selectedItems: MutableSet<NearbyItem> = mutableSetOf()

    var locationSubscription: Disposable? = null

    override fun onNearbyItemSelected(any: NearbyItem) {
        // Taps on any item that is not one of these two area types are ignored.
        if (any !is MplInfo && any !is RedPacketAreaInfo) return
        // A tapped area within the half limit becomes an award selection and is recorded like a
        // highlight; farther areas become a plain selection.
        val highlight = NearbyFenceDistance.distanceWithinFence(any, currentLocation()) < NearbyFenceDistance.getHalfLimit()
        if (highlight) {
            selectedItems += any
        }
        model.mapStateCell.setData(HomeRidingMarkerSelected(any, if (highlight) {
            HomeRidingSelectionType.HIGHLIGHT_SELECTION
        } else {
            HomeRidingSelectionType.SELECTION
        }))
    }

    init {
        // Each change is (enter, data, update): enter starts polling, update does nothing, and
        // anything else means leaving the riding state.
        disposables += model.ridingCell.observeChanges().subscribe { (enter, ridingData, update) ->
            // A change always carries the cell's data: the new one on enter, the last one on exit.
            val riding = ridingData!!
            when {
                enter -> {
                    val bikeInfo = riding.bikeInfo

                    // The null check keeps a repeated enter from starting a second poll.
                    if (locationSubscription == null && bikeInfo != null) {
                        val locationObservable = LocationServices.locationProvider.locationMaybe
                        // Emits 0 at once and then 1, 2 and so on every five minutes;
                        // combineLatest waits for a first location before pairing it with the
                        // latest tick.
                        val timerObservable = Observable.interval(0, 5, TimeUnit.MINUTES, mainThreadScheduler())
                        // Nearby areas are requested again on every location change and every five minutes
                        val pollingObservable = Observable.combineLatest(locationObservable, timerObservable,
                                BiFunction<Location, Long, Pair<Location, Long>> { location: Location,
                                                                                   index: Long -> location to index })
                        // Pairs count as the same request when the locations are less than 500
                        // apart on the same tick, so moving 300 sends nothing, while a new tick
                        // forces a request; errors are ignored.
                        locationSubscription = activity.lifecycleProvider.displayWhileStarted(pollingObservable)
                                .filterSimilarRequest(
                                        isSimilar = { first, second ->
                                            first.first.distance(second.first) < 500 && first.second == second.second
                                        },
                                        requestFactory = { (location) ->
                                            InstanceHolderB.instance.api.bikeReportApi
                                                    .b(location, bikeInfo.type == BikeType.RED_PACKET)
                                        },
                                        onRequestError = ErrorHandler.ignoreAction
                                ).subscribe { info ->
                                    map.refreshMarkers(true, mpls = info.mpls, redPackets = info.redPacketAreas)
                                    // Markers refresh on every response, but the pending action
                                    // and the highlight run only while the award value is 1.
                                    if (ParkingAwardState.getParkingAwardOpened().getValue() == 1) {
                                        if (info.mpls.isNotEmpty() || info.redPacketAreas.isNotEmpty()) pendingAction?.run()
                                        updateNearbyLocation(currentLocation())
                                    }
                                }
                        disposables.add(locationSubscription!!)
                    }
                }
                update -> {
                }
                else -> {
                    // This also ends the map state observer and this riding observer; RxJava
                    // disposes anything later added to a disposed composite at once.
                    disposables.dispose()
                    map.refreshMarkers(true, mpls = emptyList(), redPackets = emptyList())
                }
            }
        }

        // The flag is read only once, so a later change neither starts nor stops this location
        // tracking.
        if (ParkingAwardState.getParkingAwardOpened().getValue() == 1) {
            disposables += activity.lifecycleProvider.subscribeWhileStarted {

                // The provider starts, with 10 * 1000, each time the lifecycle subscription
                // begins, and doFinally stops it when that subscription ends.
                LocationServices.locationProvider.start(LocationClientOption2(10 * 1000)).let { stopper ->
                    LocationServices.locationProvider.locationMaybe
                            .doFinally {
                                stopper.stop()
                            }.subscribe { location -> updateNearbyLocation(location) }
                }
            }
        }


        disposables += model.mapStateCell.observeChanges().subscribe { (enter, selected, update) ->
            val data = selected!!
            // Only enter and exit show or hide the riding panel; an update leaves it as it is.
            if (!update) {
                ridingPanel.setPanelVisible(enter)
            }
            when {
                enter -> {
                    if (data.type == HomeRidingSelectionType.HIGHLIGHT) {
                        map.showAreaTitle(data.selection, true)
                    } else {
                        map.showItem(enter, data, data.selection,
                                isAward = data.type == HomeRidingSelectionType.HIGHLIGHT_SELECTION)
                    }
                    // The selection goes to the i18n riding data with the area code cleared and
                    // the distance from the last location in the banner, truncated (123.7 becomes
                    // 123) or 0 with no location.
                    if (ParkingConfigHelper.INSTANCE.isScanCodeRequired()) {
                        val cell = model.i18nModeRidingTree
                        if (cell.hasData()) {
                            val current = cell.getData()
                            if (current != null) {
                                model.i18nModeRidingTree.setData(I18nMplModeRiding(
                                        parent = current.parent,
                                        startQRForParkingArea = current.startQRForParkingArea,
                                        parkingAreaCode = "",
                                        bannerContent = appResources.getString(R.string.zallerex_mpl_distance_mpl,
                                                LocationServices.locationProvider.locationStream.getValue()?.distance(data.selection.location)?.toInt() ?: 0),
                                        location = data.selection.location))
                            }
                        }
                    } else {
                        panel.showSelection(data.selection)
                    }
                }
                else -> {
                    // On exit the item's marker is hidden and the panel selection is cleared.
                    map.showItem(false, data, data.selection)
                    panel.clearSelection()
                }
            }
        }
    }
}
