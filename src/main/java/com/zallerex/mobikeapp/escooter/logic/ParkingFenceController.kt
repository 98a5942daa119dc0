/*
 * Keeps the map's fence overlay and the parking-area panel in step with e-scooter fence data.
 * Fence lists enter spockFenceInfoChanges from two sources: a location- and timer-driven request
 * stream and one-off nearby fetches. Each emission redraws the fences and reruns pendingActions.
 * Separately, init follows the model's noParkingState enter and leave changes, and it highlights a
 * fence or shows or clears the panel according to the selection type and the fence's
 * businessLayer. The init subscriptions end with the activity, while the periodic stream lives in
 * disposables until stopUpdates. findFenceAt is a blocking lookup that does not touch the map.
 */
package com.zallerex.mobikeapp.escooter.logic

import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices.locationProvider
import com.zallerex.infrastructure.map.PolygonUtils
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.api
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.data.EScooterFenceInfoResponse
import com.zallerex.mobikeapp.data.SpockFenceInfo
import com.zallerex.mobikeapp.escooter.viewmodel.EScooterFenceInfoAndAction
import com.zallerex.mobikeapp.escooter.viewmodel.EScooterMainViewModel
import com.zallerex.mobikeapp.escooter.viewmodel.EScooterParkingAreaMakerSelectType
import com.zallerex.mobikeapp.ui.bikecommon.ParkAreaAwardSelectionPanel
import com.zallerex.mobikeapp.ui.bikecommon.mid.NearbyMarkerLayer
import com.zallerex.mobikeapp.ui.ErrorHandler.ignoreAction
import com.zallerex.mobikeapp.ui.splash.SplashConfigProvider
import com.zallerex.rxjava.filterSimilarRequest
import com.zallerex.rxjava.mainThreadScheduler
import com.zallerex.rxjava.plusAssign
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber
import java.util.concurrent.TimeUnit

class ParkingFenceController(
        private val model: EScooterMainViewModel,
        private val map: NearbyMarkerLayer,
        private val parkAreaSelectionPanel: ParkAreaAwardSelectionPanel,
        private val activity: ZallerexActivity,
        private val pendingActions: List<Runnable>? = null
) : SplashConfigProvider {

    /**
     * A BehaviorSubject, so a later subscriber gets the latest fence list at once.
     */
    val spockFenceInfoChanges = BehaviorSubject.create<List<SpockFenceInfo>>()
    private var disposables = CompositeDisposable()
    /**
     * Ticks at 0 and then every 30 seconds on the main thread, so a request can be made again even
     * when the location has not changed.
     */
    private val updateParkingTrigger = Observable.interval(0, 30, TimeUnit.SECONDS, mainThreadScheduler())

    init {
        val mainFeedSubscription = model.noParkingState.observeChanges().subscribe { (enter, state, previous) ->
            val data = state!!
            val selected = data.parent
            // enter is true when a marker becomes selected and false when the selection leaves it.
            if (enter) { // enter
                val enterMarker = selected.dest
                if (enterMarker is SpockFenceInfo) {
                    // Only fences whose businessLayer is exactly "61" get a map highlight. For any
                    // other fence, only the three out-of-city and no-parking types show the panel.
                    when (enterMarker.businessLayer) {
                        "61" -> {
                            when (data.typeEScooter) {
                                // HIGHLIGHT highlights whatever the rider's position. The
                                // SELECTION and NAVIGATION_DEST cases below highlight only when
                                // currentLocation() lies inside the fence polygon.
                                EScooterParkingAreaMakerSelectType.HIGHLIGHT -> {
                                    map.showAreaSelection(enterMarker, true, R.drawable.home_marker_title_bg, R.string.zallerex_spock_in_parking)
                                }
                                EScooterParkingAreaMakerSelectType.SELECTION, EScooterParkingAreaMakerSelectType.NEAREST_SELECTION -> {
                                    // The panel is shown before the inside check, so it appears
                                    // even when the rider is outside this fence.
                                    parkAreaSelectionPanel.showSelection(EScooterFenceInfoAndAction(data.typeEScooter, enterMarker))

                                    if (PolygonUtils.isPointInPolygon(enterMarker.geoJson, currentLocation())) {
                                        map.showAreaSelection(enterMarker, true, R.drawable.home_marker_title_bg, R.string.zallerex_spock_in_parking)
                                    }
                                }
                                EScooterParkingAreaMakerSelectType.NAVIGATION_DEST -> {
                                    if (PolygonUtils.isPointInPolygon(enterMarker.geoJson, currentLocation())) {
                                        map.showAreaSelection(enterMarker, true, R.drawable.home_marker_title_bg, R.string.zallerex_spock_in_parking)
                                    }
                                }
                                else -> {}
                            }
                        }
                        else -> {
                            if (data.typeEScooter == EScooterParkingAreaMakerSelectType.OUT_OF_CITY_SELECTION
                                    || data.typeEScooter == EScooterParkingAreaMakerSelectType.NO_PARKING_SELECTION
                                    || data.typeEScooter == EScooterParkingAreaMakerSelectType.OUT_OF_CITY_HOME_PANEL) {
                                parkAreaSelectionPanel.showSelection(EScooterFenceInfoAndAction(data.typeEScooter, enterMarker))
                            }
                        }
                    }

                }
            } else {
                val changedMarker = selected.dest
                if (changedMarker is SpockFenceInfo) {
                    // The panel is cleared whenever any SpockFenceInfo is deselected, whatever its
                    // type.
                    parkAreaSelectionPanel.clearSelection()
                    if(data.typeEScooter != EScooterParkingAreaMakerSelectType.OUT_OF_CITY_SELECTION &&
                            data.typeEScooter != EScooterParkingAreaMakerSelectType.NO_PARKING_SELECTION &&
                            data.typeEScooter != EScooterParkingAreaMakerSelectType.OUT_OF_CITY_HOME_PANEL){

                        PolygonUtils.isPointInPolygon(changedMarker.geoJson, currentLocation())
                    }
                }
            }
        }
        // Disposed when the activity is destroyed, not by stopUpdates.
        activity.beforeDestroy(mainFeedSubscription)

        val fenceChangeSubscription = spockFenceInfoChanges.subscribe {
            // The whole list replaces the map's fences. pendingActions run after every emission,
            // not only the first, so they repeat on each refresh.
            map.refreshSpockFences(true, it, false)
            pendingActions?.forEach {
                it.run()
            }
        }

        activity.beforeDestroy(fenceChangeSubscription)
    }

    fun refreshParkingFences() {
        // Each call adds another stream to disposables and does not end earlier ones.
        subscribeParkingUpdates()
    }

    fun stopUpdates() {
        // Ends only the periodic streams. The init subscriptions and fetchNearbyFences requests
        // stay until the activity is destroyed.
        disposables.dispose()
    }

    private fun subscribeParkingUpdates() {
        // combineLatest emits only after both a location and a tick have arrived, so the first
        // request waits for the first location fix. After that, every new location or tick gives a
        // pair.
        disposables += activity.displayWhileStarted(Observables.combineLatest(locationProvider.locationMaybe, updateParkingTrigger))
                .filterSimilarRequest({ previous, current -> previous.first.distance(current.first) < 10 }, {
                    api.bikeReportApi.eScooterGeoFence(it.first, "2", 5.0)
                }, ignoreAction).subscribe { spockFenceInfoChanges.onNext(it) }
    }

    fun fetchNearbyFences(location: Location?) {
        // The location falls back from the argument to map.selectedLocation and then to
        // currentLocation(). Results feed the same subject as the periodic stream, and errors are
        // only logged.
        activity.beforeDestroy(api.bikeReportApi.a(
                location ?: map.selectedLocation ?: currentLocation(), "2", 3.0, 20)
                .subscribe({ spockFenceInfoChanges.onNext(it) }, { Timber.d(it) }))
    }

    fun findFenceAt(location: Location, fenceType: String): SpockFenceInfo? {
        // blockingGet holds the calling thread until the response arrives, so this must not run on
        // the main thread.
        val response: EScooterFenceInfoResponse = api.bikeReportApi.a(fenceType).blockingGet()
        // a match in a later zone list replaces a match found in an earlier one
        var info: SpockFenceInfo? = null
        // Each zone list stops at its first containing fence. The lists are checked as parking,
        // then non-parking, then operation.
        for (fence in response.data.parkingZone) {
            if (PolygonUtils.isPointInPolygon(fence.geoJson, location)) {
                info = fence
                break
            }
        }
        for (fence in response.data.nonParkingZone) {
            if (PolygonUtils.isPointInPolygon(fence.geoJson, location)) {
                info = fence
                break
            }
        }
        for (fence in response.data.operationZone) {
            if (PolygonUtils.isPointInPolygon(fence.geoJson, location) && PolygonUtils.isPointInPolygon(fence.geoJson, location)) {
                info = fence
                break
            }
        }
        // Null when the location lies in no fence of any of the three lists.
        return info
    }
}
