/*
 * Keeps the home map's stopping-fence data in step with two state-tree states. While fences are
 * enabled, it polls a fence API and redraws the fence markers; while a fence is selected, it
 * drives marker selection, highlighting and the fence info panel. Entering the enabled state
 * builds one request stream, which is handed to both subscribeFence and an optional
 * LimitedFenceController; a real exit disposes both. Requests come from combining the map pin or
 * device location with a five-minute tick; they are dropped while logged out and matched for
 * similarity by NearbyLocationMatcher. Both state subscriptions are released before the host is
 * destroyed.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.infrastructure.map.MidMapper
import com.zallerex.mobikeapp.api.ApiServices
import com.zallerex.mobikeapp.api.fetchStoppingFenceControl
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.data.BikeStoppingFenceControl
import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.ui.ErrorHandler
import com.zallerex.mobikeapp.ui.bikecommon.mid.NearbyBikeMidPresenter
import com.zallerex.mobikeapp.ui.home.HomeStateController
import com.zallerex.mobikeapp.ui.home.PrizeCardView
import com.zallerex.mobikeapp.ui.mapcommon.MidMapPinLoadingController
import com.zallerex.mobikeapp.ui.splash.SplashConfigProvider
import com.zallerex.rxjava.filterSimilarRequest
import com.zallerex.rxjava.mainThreadScheduler
import com.zallerex.statetree.StateTreeChange
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function3
import io.reactivex.functions.Predicate
import zallerex.android.common.services.ServiceLocator
import java.util.concurrent.TimeUnit

class StoppingFenceController(
        private val model: HomeStateController,
        val map: NearbyBikeMidPresenter,
        private val activity: ModalHost,
        private val selectionLogic: BikeSelectionInfoView,
        val midGeoSearcher: MidMapper,
        private val pricePanel: PrizeCardView
) : SplashConfigProvider {

    /**
     * Handed to both subscribeFence and the LimitedFenceController; it is null when geo fencing is
     * off in the config.
     */
    private var fenceObservable: Observable<BikeStoppingFenceControl>? = null
    /**
     * Latest fence response, replaced on each successful fetch and null until the first one
     * arrives.
     */
    var stoppingFenceControl: BikeStoppingFenceControl? = null
    var fenceTask: LimitedFenceController? = null
        private set
    private var fenceEnabledDisposable: Disposable? = null
    private var fenceSelectedDisposable: Disposable? = null

    init {
        // Update-only events, where enter is false and update is true, match neither branch, so
        // the running stream is kept; only an exit with both flags false disposes it.
        val disposableFenceEnabled = model.fenceEnabledState().changes().subscribe { event ->
            if (event.enter) {
                fenceObservable = createFenceStream()
                fenceEnabledDisposable = subscribeFence(fenceObservable)
                // Receives the same stream object as subscribeFence above, which may be null.
                fenceSelectedDisposable = startFenceTask(fenceObservable)
            } else if (!event.enter && !event.update) {
                fenceEnabledDisposable?.dispose()
                fenceSelectedDisposable?.dispose()
            }
        }
        val disposableFenceSelected = model.fenceSelectionState().changes().subscribe { i ->
            map.setFenceHighlighted(i.data.fenceInfo, i.enter)
            // An update that is not an enter only clears the marker's selected look; the full
            // teardown in the last branch runs only on an exit.
            if (i.update && !i.enter) {
                map.showItemSelected(i.data.fenceInfo as NearbyItem, false)
            } else if (i.enter) {
                map.showItemSelected(i.data.fenceInfo as NearbyItem, true)
                if (pricePanel.isVisible()) {
                    pricePanel.hidePrize()
                }
                selectionLogic.showFenceInfo(i.data.fenceInfo, midGeoSearcher)
            } else {
                map.showItemSelected(i.data.fenceInfo as NearbyItem, false)
                // On exit, the marker tagged nearest_fence_marker is updated with null and any
                // reservation in the selection view is stopped.
                map.updateFenceOnMap(map.findMarkerByTag("nearest_fence_marker"), null)
                selectionLogic.stopReserving()
            }
        }

        // Registered with the host lifecycle so that neither subscription outlives the host's
        // destroy.
        activity.lifecycleProvider.beforeDestroy(disposableFenceEnabled)
        activity.lifecycleProvider.beforeDestroy(disposableFenceSelected)
    }

    private fun createFenceStream(): Observable<BikeStoppingFenceControl>? {
        // A missing config counts as off, so no stream is built and both consumers receive null.
        if (currentConfig()?.geoFencingOn != true) {
            return null
        }
        // An initial delay of 0 emits tick 0 at once, so combineLatest does not wait five minutes;
        // ticks 1, 2, … then follow every five minutes.
        val intervalObservable = Observable.interval(0, 5, TimeUnit.MINUTES, mainThreadScheduler)
        // startWith seeds a change with both flags false, so LocationTimeCombiner first falls back
        // to the device location; if the location stream has no value yet, the seed uses
        // LocationServices.defaultLocation.
        val centerObservable = map.pinLocationChanges
                .startWith(StateTreeChange(false, MidMapPinLoadingController.VisibleData(
                        LocationServices.locationProvider.locationStream.getValue() ?: LocationServices.defaultLocation), false))

        //移动超过500米 或者 每5分钟抓一次
        val fenceObservable = activity.lifecycleProvider.displayWhileStarted(Observable.combineLatest(centerObservable,
                LocationServices.locationProvider.locationStream, intervalObservable, LocationTimeCombiner()))
                .filter(LoginFilter)
                .filterSimilarRequest(NearbyLocationMatcher, FenceFetcher, ErrorHandler.ignoreAction())
        // combineLatest emits only after the pin, location and tick sources have each emitted
        // once, and after that on every new value from any of them.
        return fenceObservable
    }

    internal object LoginFilter : Predicate<Pair<Location, Long>> {
        override fun test(v: Pair<Location, Long>): Boolean {
            val account = ServiceLocator.instance.passport
            // Checked for each emission, so moves and ticks while logged out never reach
            // FenceFetcher.
            if (account.isLogin()) {
                return true
            }
            return false

        }
    }

    internal object NearbyLocationMatcher : Function2<Pair<Location, Long>, Pair<Location, Long>, Boolean> {
        override fun invoke(a: Pair<Location, Long>, b: Pair<Location, Long>): Boolean {
            // Two requests match only within the same tick and under 500 apart: pins 300 apart at
            // tick 2 match, but the same spot at tick 3 does not, so both a large move and a new
            // tick make them differ.
            return a.first.distance(b.first) < 500 && a.second == b.second
        }

    }

    internal object FenceFetcher : Function1<Pair<Location, Long>, Single<BikeStoppingFenceControl>> {
        override fun invoke(a: Pair<Location, Long>): Single<BikeStoppingFenceControl> {
            // Only the location is sent to the API; the tick number is used only for matching.
            return ApiServices.instance.bikeApi.fetchStoppingFenceControl(a.first)
        }

    }

    private fun subscribeFence(m: Observable<BikeStoppingFenceControl>?): Disposable? {
        // When the stream is disposed, the markers are redrawn with an empty bike list; a null
        // stream yields a null disposable.
        val fenceDisposable = m?.doOnDispose {
            map.refreshMarkers(moving = true, bikes = emptyList())
        }?.subscribe({
            // Stored before redrawing, so anyone reading stoppingFenceControl sees the data now
            // shown on the map.
            this@StoppingFenceController.stoppingFenceControl = it
            // The fence, target parking fences and target parking point all come from the same
            // response.
            map.refreshMarkers(moving = true, fence = it,
                    parkingFences = it.targetParkingFenceList, parkingPoint = it.targetParkingPoint)
            map.updateZoomMarkers()
        }, {
            // 忽略错误
        })
        return fenceDisposable
    }

    private fun startFenceTask(m: Observable<BikeStoppingFenceControl>?): Disposable? {
        // With no config or no lotharJson, no limited-fence task is created and the result is
        // null.
        val lotharInfo = currentConfig()?.lotharJson ?: return null

        with(lotharInfo) {
            // Only an explicit true switch creates the task; a null limitedFence or switch leaves
            // fenceTask unchanged and returns null.
            val fenceDisposable = if (limitedFence?.limitedSwitch == true) {
                fenceTask = LimitedFenceController(
                        m, model, map, selectionLogic, midGeoSearcher, activity, pricePanel
                )
                // The result of start() becomes the disposable that an exit from the fence-enabled
                // state disposes.
                fenceTask?.start()
            } else null

            return fenceDisposable
        }
    }

    internal class LocationTimeCombiner : Function3<
            StateTreeChange<MidMapPinLoadingController.VisibleData>,
            Location,
            Long,
            Pair<Location, Long>> {
        override fun apply(center: StateTreeChange<MidMapPinLoadingController.VisibleData>,
                           location: Location,
                           time: Long): Pair<Location, Long> {
            // The pin location wins while the pin change is an enter or an update, such as a
            // dragged pin; otherwise the device location is used, as for the seeded first event.
            val loc = if (center.enter || center.update) {
                center.data.location
            } else location
            // The tick is passed along so that NearbyLocationMatcher can tell separate five-minute
            // polls apart.
            return loc to time
        }

    }
}
