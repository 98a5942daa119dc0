/*
 * Keeps a current list of nearby parking fences and drives the selection panel and map route from
 * marker selection changes. Fence lists come from bikeReportApi.a with layer "18" and an operate
 * type, and are pushed into fenceSubject. They are loaded either by a periodic subscription
 * started by refresh, which combines location updates with a one-minute timer, or by one-shot
 * calls to fetchFences. Every subscription is registered with the activity so it is released
 * before the activity is destroyed. clearDisposables lets refresh start the periodic load again.
 */
package com.zallerex.mobikeapp.ebike.logic

import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.infrastructure.map.PolygonUtils
import com.zallerex.mobikeapp.api.ServiceHolder
import com.zallerex.mobikeapp.api.api
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.data.EBikeRidingState
import com.zallerex.mobikeapp.data.OperationType
import com.zallerex.mobikeapp.data.SpockFenceInfo
import com.zallerex.mobikeapp.data.SpockFenceInfoAndAction
import com.zallerex.mobikeapp.ebike.viewmodel.EBikeParkingAreaViewModel
import com.zallerex.mobikeapp.ebike.viewmodel.ParkingAreaMakerSelectType
import com.zallerex.mobikeapp.ebike.viewmodel.ParkingAreaMarkerSelected
import com.zallerex.mobikeapp.ui.ErrorHandler
import com.zallerex.mobikeapp.ui.bikecommon.ParkAreaAwardSelectionPanel
import com.zallerex.mobikeapp.ui.bikecommon.mid.NearbyMarkerLayer
import com.zallerex.mobikeapp.ui.splash.SplashConfigProvider
import com.zallerex.rxjava.filterSimilarRequest
import com.zallerex.rxjava.mainThreadScheduler
import com.zallerex.statetree.StateTreeChange
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

/**
 * Loads nearby parking fences and reacts to parking area marker selection changes.
 */
class ParkingAreaController(private val model: EBikeParkingAreaViewModel, private val map: NearbyMarkerLayer, private val parkAreaSelectionPanel: ParkAreaAwardSelectionPanel, private val activity: ZallerexActivity) : SplashConfigProvider {

	/**
	 * Replays the latest fence list to late subscribers; it has no initial value, so nothing is
	 * emitted before the first load.
	 */
	private val fenceSubject: BehaviorSubject<List<SpockFenceInfo>> = BehaviorSubject.create()
	private val disposables = CompositeDisposable()
	/**
	 * Emits immediately and then once a minute on the main thread; each subscription starts its
	 * own timer.
	 */
	private val updateParkingTrigger = Observable.interval(0L, 1L, TimeUnit.MINUTES, mainThreadScheduler())

	init {
		activity.beforeDestroy(disposables)
		val disposable = model.panelState.observeChanges().subscribe(Consumer { stateTreeChange: StateTreeChange<ParkingAreaMarkerSelected> ->
			val enter = stateTreeChange.isEnter
			// Throws if a state change carries no data.
			val data = stateTreeChange.data!!
			val shift = stateTreeChange.isUpdate
			// On entry, layer "18" fences are handled by selection type, and only the out-of-city
			// and no-parking types open the panel for other layers.
			if (enter) {
				if (data.selection is SpockFenceInfo) {
					when (data.selection.businessLayer) {
						"18" -> when (data.type) {
							// Plain and nearest selections open the award panel and draw the
							// cycling route; a navigation destination only draws the route.
							ParkingAreaMakerSelectType.SELECTION, ParkingAreaMakerSelectType.NEAREST_SELECTION -> {
								parkAreaSelectionPanel.showSelection(SpockFenceInfoAndAction(data.type, data.selection))
								map.showCyclingRoute(enter, data, data.selection)
							}
							ParkingAreaMakerSelectType.NAVIGATION_DEST -> map.showCyclingRoute(enter, data, data.selection)
							ParkingAreaMakerSelectType.HIGHLIGHT -> {
								map.showAreaSelection(data.selection, true)
							}
							else -> {}
						}
						else -> if (data.type === ParkingAreaMakerSelectType.OUT_OF_CITY_SELECTION
							|| data.type === ParkingAreaMakerSelectType.NO_PARKING_SELECTION
							|| data.type === ParkingAreaMakerSelectType.OUT_OF_CITY_HOME_PANEL) {
							parkAreaSelectionPanel.showSelection(SpockFenceInfoAndAction(data.type, data.selection))
						}
					}
				}
			} else {
				// On exit, the panel is always cleared, and the route is updated only for types
				// that drew one on entry.
				if (data.selection is SpockFenceInfo) {
					parkAreaSelectionPanel.clearSelection()
					if (data.type !== ParkingAreaMakerSelectType.OUT_OF_CITY_SELECTION
						&& data.type !== ParkingAreaMakerSelectType.NO_PARKING_SELECTION
						&& data.type !== ParkingAreaMakerSelectType.OUT_OF_CITY_HOME_PANEL) {
						// If the user already stands inside the fence, the destination marker is
						// kept while the route is updated.
						if (!PolygonUtils.isPointInPolygon(data.selection.geoJson, currentLocation())) {
							map.showCyclingRoute(enter, data, data.selection)
						} else {
							map.showCyclingRoute(enter, data, data.selection, removeDestMarker = false)
						}
					}
				}
			}
		})
		activity.beforeDestroy(disposable)
	}

	/**
	 * Callers subscribe here to receive every fence list loaded by either path.
	 */
	fun getFenceSubject(): BehaviorSubject<List<SpockFenceInfo>> =
		fenceSubject

	fun refresh() {
		subscribeNearbyFences()
	}

	/**
	 * Emptying the composite also reopens the guard in subscribeNearbyFences.
	 */
	fun clearDisposables() {
		disposables.clear()
	}

	private fun subscribeNearbyFences() {
		// A non-empty composite means the periodic load is already running, so repeated refresh
		// calls do not stack subscriptions.
		if (disposables.size() > 0) {
			return
		}
		// The stream is re-evaluated on every new location and every minute tick, and
		// LocationNearbyComparator treats pairs within 500 of each other as similar.
		disposables += activity.displayWhileStarted(Observable.combineLatest(LocationServices.locationProvider.locationMaybe,
				updateParkingTrigger, LocationTimerZipper())).filterSimilarRequest(LocationNearbyComparator,
				{
					// The request uses currentLocation() at call time, not the location in the
					// combined pair.
					api.bikeReportApi.a(currentLocation(), "18", resolveOperateType())
				}, ErrorHandler.ignoreAction, disposables).subscribe(Consumer { location: List<SpockFenceInfo> -> this.fenceSubject.onNext(location) })
	}

	/**
	 * Unlike refresh, this is not deduplicated: each call issues a new request, and errors are
	 * only logged.
	 */
	fun fetchFences(loc: Location? = null, type: Int? = null) {
		// Falls back from the given location to the map centre; the subscription is released when
		// the activity is destroyed.
		activity.beforeDestroy(api.bikeReportApi.a(loc ?: map.mapCenter,
				"18", type ?: resolveOperateType()).subscribe(Consumer { location: List<SpockFenceInfo> ->
			this.fenceSubject.onNext(location)
		}, LogErrorConsumer))
	}

	fun findFenceContaining(location: Location, fenceType: String): SpockFenceInfo? {
		// blockingGet blocks the calling thread until the response arrives and rethrows any
		// request error.
		val response = api.bikeReportApi.b(fenceType).blockingGet()
		// Returns the first fence whose polygon contains the location, or null if none does.
		return response.data.find { PolygonUtils.isPointInPolygon(it.geoJson, location) }
	}

	private fun resolveOperateType(): Int {
		val state = ServiceHolder.getInstance().state()
		// During a ride the bike's own operate type is used; in any other state the discount
		// e-bike type is the default.
		if (state is EBikeRidingState.Riding) {
			return state.bikeInfo.operateType
		}
		return OperationType.EBIKE_DISCOUNT_BIKE.value
	}
}
