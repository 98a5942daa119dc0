/*
 * Wires the e-scooter home map to EScooterMainViewModel. BaseNearbyPresenter watches map movement
 * and, after a distance-based delay on the main thread, uses NearbyBindings to post a new
 * EScooterNearbyLoading into model.userState. The userState subscription then calls requestNearby
 * or requestParkingFences. It writes the result back into markerShowingNearest, outOfCityState or
 * nearbyUnselected, whose subscriptions drive the NearbyMarkerLayer markers, zoom, pin and route
 * drawing. NearbyBindings.bind registers these subscriptions, all held in the component's
 * disposables, before calling bindViews; disposeAll ends them together.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid

import com.zallerex.android.os.MainThread
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.map.MapStatus
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.data.NearbyInfo
import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.data.OperationConfig
import com.zallerex.mobikeapp.data.SpockFenceInfo
import com.zallerex.mobikeapp.escooter.viewmodel.EScooterMainViewModel
import com.zallerex.mobikeapp.escooter.viewmodel.EScooterNearbyLoading
import com.zallerex.mobikeapp.escooter.viewmodel.ShowingNearestFence
import com.zallerex.mobikeapp.ui.ErrorHandler
import com.zallerex.mobikeapp.ui.bikecommon.HomeNearby
import com.zallerex.mobikeapp.ui.bikecommon.HomeNearbyFlag
import com.zallerex.mobikeapp.ui.bikecommon.HomeNearbyFlagChild
import com.zallerex.mobikeapp.ui.bikecommon.HomeNearbyRequest
import com.zallerex.mobikeapp.ui.splash.SplashConfigProvider
import com.zallerex.rxjava.plusAssign
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Maybe
import io.reactivex.Single

interface MidComponent : SplashConfigProvider {

    val disposables: CompositeDisposable

    val view: NearbyMarkerLayer

    val model: EScooterMainViewModel

    fun requestNearby(data: HomeNearbyRequest): Single<NearbyInfo>

    fun requestParkingFences(data: HomeNearbyRequest, radius: Double, geoFenceType: Int, limit: Int): Single<List<SpockFenceInfo>>

    val lifecycleHost: ModalHost

    fun buildLoadingState(loadingData: HomeNearbyRequest, data: NearbyInfo): HomeNearby =
            NearbyBindings.buildLoadingState(this, loadingData, data)

    fun bindViews()

    /**
     * Defers nearby refreshes while the map moves. visible gates all scheduling, and pendingUpdate
     * holds the one delayed runnable, so a newer camera change replaces an older one.
     */
    abstract class BaseNearbyPresenter(private val component: MidComponent) : DistanceCalculator, MapListener {

        val model: EScooterMainViewModel = component.model

        private var visible: Boolean = false

        private var pendingUpdate: Runnable? = null

        // Turning on cancels any queued refresh. If the current loading request was made by area,
        // it also re-emits that request's nearby data as a disabled flag into nearbyUnselected,
        // which the zoom subscription ignores. Turning off only clears visible, so a runnable that
        // is already posted still fires.
        override fun setEnabled(enabled: Boolean) {
            visible = enabled
            if (enabled) {
                if (pendingUpdate != null) {
                    MainThread.removeFromMainThread(pendingUpdate!!)
                }
                if (model.userState.hasData) {
                    val userLoading = model.userState.nonNullData
                    if (userLoading.parent.isByArea) {
                        model.nearbyUnselected.setData(HomeNearbyFlag(userLoading.parent.parent, false))
                    }
                }

            }
        }

        override fun onFeatureChanged(status: MapStatus) {

            if (!visible) {
                return
            }

            // the further the map moved from the last request center, the sooner the next request
            val requestIntervalMillis = if (model.nearby.hasData) {
                val nearbyData = model.nearby.nonNullData
                val currentLocation = status.center
                // Ratio of center movement to the distance computeDistance derives for the last
                // result. For example, a 250 m move against 100 m gives 2.5, so the refresh waits
                // 100 ms; a ratio of 1.5 waits 300 ms, and 1.0 or less schedules nothing.
                val centerChangeDistance = currentLocation.distance(nearbyData.requestCenter) /
                        computeDistance(nearbyData, distanceScale)
                when {
                    centerChangeDistance > 2 -> 100
                    centerChangeDistance > 1 -> 300
                    else -> 0
                }
            } else if (model.userState.hasData) {
                // With no nearby result yet but a loading state present, the refresh is retried
                // after 100 ms.
                100
            } else {
                0
            }

            // A zero delay means no refresh. A refresh also needs current userState data, and that
            // data's parking-tab choice is carried into the new request.
            if (requestIntervalMillis > 0) {
                model.userState.data?.let {
                    scheduleUpdate(status.center, requestIntervalMillis.toLong(), it.isSelectedParkingTab)
                }
            }
        }

        private fun scheduleUpdate(center: Location, delay: Long, isParkingSelected: Boolean) {
            // Removes the previously posted runnable before replacing the reference.
            pendingUpdate?.let { MainThread.removeFromMainThread(it) }
            // The check runs when the runnable fires, not when it is posted, so the refresh is
            // dropped if nearbyUnselected has lost its data in the meantime.
            pendingUpdate = Runnable {
                if (model.nearbyUnselected.hasData) {
                    NearbyBindings.dispatchLocation(component, center, true, isParkingSelected)
                }
            }

            MainThread.postOnMainThreadDelayed(pendingUpdate!!, delay)
        }

    }

    object NearbyBindings {

        fun bind(component: MidComponent): Unit = with(component) {
            bindSubscriptions(this)
            bindViews()
        }

        private fun bindSubscriptions(component: MidComponent) = with(component) {
            // Every subscription below goes into the component's disposables. Here, enter and exit
            // changes toggle the pin, while in-place updates are ignored.
            disposables += model.hasPin.observeChanges().subscribe { change ->
                val entered = change.enter

                if (!change.update) {
                    view.showPin(entered)
                }
            }


            disposables += model.nearby.observeChanges().subscribe { change ->
                val entered = change.enter
                val data = change.data
                val updated = change.update
                // Entering nearby data draws its bikes and mpls markers, and later updates redraw
                // them; leaving the state clears all markers.
                if (entered) {
                    val nearbyInfo = data.nearbyInfo
                    view.updateMapMarkers(true, data.bikes, nearbyInfo.mpls)
                } else if (!updated) {
                    view.updateMapMarkers(true, emptyList(), emptyList())
                }
            }

            disposables += model.userState.observeChanges().subscribe { change ->
                val entered = change.enter
                val data = change.data

                val updated = change.update

                // The loading indicator follows the state. Entering starts a request whose
                // disposable is stored on the request and tied to the host lifecycle through
                // beforeDestroy.
                view.showLoading(entered)
                if (entered) {
                    assert(model.loading.hasData)
                    val parent = data.parent
                    if (!data.isSelectedParkingTab) {
                        // Success publishes the result to markerShowingNearest with a flag that is
                        // true only when bikes or mpls came back. Failure republishes the previous
                        // nearby data, disabled, into nearbyUnselected and hands the error to
                        // ErrorHandler.ignoreAction.
                        parent.disposable = lifecycleHost.lifecycleProvider.beforeDestroy(requestNearby(parent).subscribe({ info ->
                            val display = buildLoadingState(parent, info)
                            model.markerShowingNearest.setData(
                                    HomeNearbyFlagChild(
                                            HomeNearbyFlag(
                                                    display,
                                                    info.bikes.isNotEmpty() || info.mpls.isNotEmpty()))
                            )
                        }, { e ->
                            model.nearbyUnselected.setData(HomeNearbyFlag(parent.parent, false))
                            ErrorHandler.ignoreAction(e)
                        }))
                    } else {
                        // On the parking tab, fences are fetched with the state's radius, type and
                        // limit. The display keeps the previous nearby info, and the flag is true
                        // only for a non-null, non-empty fence list.
                        parent.disposable = lifecycleHost.lifecycleProvider.beforeDestroy(
                                requestParkingFences(parent, data.radius, data.geoFenceType, data.limit)
                                        .subscribe({ fences ->
                                            val display = HomeNearby(parent.requestCenter, parent.parent.nearbyInfo)
                                            model.outOfCityState.setData(
                                                    ShowingNearestFence(
                                                            HomeNearbyFlag(display, fences != null && fences.isNotEmpty()),
                                                            fences
                                                    )
                                            )
                                        }, { e ->
                                            model.nearbyUnselected.setData(HomeNearbyFlag(parent.parent, false))
                                            ErrorHandler.ignoreAction(e)
                                        }))
                    }
                } else {
                    // When leaving the loading state comes as an update rather than an exit, the
                    // view's loading is also cancelled.
                    if (updated) {
                        view.cancelLoading()
                    }
                }
            }

            disposables += model.nearbyUnselected.observeChanges().subscribe { change ->
                val entered = change.enter
                val flag = change.data
                val display = flag.parent
                // Zooms only on a fresh entry with an enabled flag. Auto-zoom results fit the two
                // locations; others zoom around the request center.
                if (entered && !change.update) {
                    if (flag.enabled) {
                        if (display.nearbyInfo.isAutoZoom) {
                            view.zoomToBounds(display.firstLocation, display.secondLocation)
                        } else {
                            view.zoomToArea(display.firstLocation, display.secondLocation, display.requestCenter)
                        }
                    }
                }
            }

            disposables += model.markerShowingNearest.observeChanges().subscribe { change ->
                val entered = change.enter
                val item = change.data
                val bike = item.parent.parent.firstBike

                // Fence markers are cleared on every change here, so a nearby-bike result removes
                // fences drawn by an earlier parking request.
                view.updateSpockFenceMarkers(fences = emptyList())

                // The nearest-bike highlight is shown on entry and removed on exit, but only when
                // the result has a first bike.
                if (bike != null) {
                    view.showNearestBike(bike, entered)
                }

            }

            disposables += model.outOfCityState.observeChanges().subscribe { change ->
                val entered = change.enter
                val data = change.data

                change.update

                val fenceList = data.fenceList
                // A null or empty fence list leaves whatever fence markers are already on the map.
                if (fenceList != null && fenceList.isNotEmpty()) {
                    view.updateSpockFenceMarkers(fences = fenceList)
                }

            }

            disposables += model.nearbySelected.observeChanges().subscribe { change ->
                val entered = change.enter
                val data = change.data

                val destination = data.dest
                // Fence destinations get a cycling route; any other destination gets a route to
                // the destination.
                if (destination is SpockFenceInfo) {
                    view.showCyclingRoute(entered, data, data.dest)
                } else {
                    view.showRouteToDestination(entered, data, data.dest)
                }
            }

            disposables += model.panelState.observeChanges().subscribe { change ->
                val entered = change.enter
                val data = change.data

                val destination = data.dest
                // From the panel state, only fence destinations whose businessLayer equals "61"
                // draw a cycling route; other destinations draw nothing here.
                if (destination is SpockFenceInfo && destination.businessLayer == "61") {
                    view.showCyclingRoute(entered, data, data.dest)
                }
            }

            disposables += model.homeState.observeChanges().subscribe { change ->
                val entered = change.enter
                val data = change.data
                if (!change.update) {
                    // The cast throws ClassCastException if state3.bikeInfo is not a NearbyItem.
                    view.showRouteToDestination(entered, data, data.state3.bikeInfo as NearbyItem, data.pinPosition)
                }
            }

            disposables += model.riderState.observeChanges().subscribe { change ->
                val entered = change.enter
                val data = change.data

                if (!change.update) {
                    // Inverted: the pin hides while the rider state is active and returns when
                    // that state is left.
                    view.showPin(!entered)
                }
            }
        }

        fun disposeAll(component: MidComponent) = with(component) {
            // After CompositeDisposable.dispose, anything added to the same container is disposed
            // at once, so binding again on this component will not keep its subscriptions.
            disposables.dispose()
        }

        fun buildLoadingState(component: MidComponent, loadingData: HomeNearbyRequest, data: NearbyInfo): HomeNearby =
                HomeNearby(loadingData.requestCenter, if (!loadingData.isByArea) data.copy(isAutoZoom = true) else data)

        fun dispatchLocation(component: MidComponent, loc: Location, loading: Boolean, isSelectedParkingTab: Boolean) {
            postLocation(component, loc, loading, isSelectedParkingTab)
        }

        private fun postLocation(component: MidComponent, center: Location, show: Boolean, isSelectedParkingTab: Boolean) {
            // Expects model.nearby to hold data. Its current value becomes the base of the new
            // request, with the center and show flag taken from the caller.
            val nearby = component.model.nearby.nonNullData
            component.model.userState.setData(EScooterNearbyLoading(
                    HomeNearbyRequest(nearby, center, show),
                    isSelectedParkingTab
            ))
        }

        /**
         * These three only forward to the component's SplashConfigProvider methods.
         */
        fun observeOperationConfig(component: MidComponent): Maybe<OperationConfig> =
                component.loadConfigOnce()

        fun getCurrentLocation(component: MidComponent): Location? =
                component.currentLocation()

        fun getOperationConfig(component: MidComponent): OperationConfig =
                component.loadConfig()
    }
}
