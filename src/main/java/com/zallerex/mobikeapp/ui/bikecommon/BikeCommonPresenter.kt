/*
 * Connects a presenter's state tree to its map view: bind subscribes to five notifiers and turns
 * each state change into map calls. A location update stores a new nearby request. Entering that
 * request shows loading and calls requestNearby. A reply is turned into nearby state by
 * buildNearbyState and stored as an enabled flag inside a flag child, which drives the empty
 * message and the nearest-bike highlight. A failure stores a disabled flag, so no zoom happens.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.infrastructure.location.Location
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.data.BikeInfo
import com.zallerex.mobikeapp.data.NearbyInfo
import com.zallerex.mobikeapp.ui.ErrorHandler
import com.zallerex.mobikeapp.ui.splash.SplashConfigProvider
import com.zallerex.statetree.RootState
import com.zallerex.statetree.StateTreeChange

interface BikeCommonPresenter : SplashConfigProvider {
    fun getStateTree(): BikeCommonViewModel
    fun getMapView(): NearbyMapController
    fun requestNearby(request: HomeNearbyRequest): io.reactivex.v<NearbyInfo>
    fun buildNearbyState(request: HomeNearbyRequest, nearbyInfo: NearbyInfo): HomeNearby
    /**
     * Implementers inherit this unless they override it; it builds the request from the current
     * nearby state and the new location.
     */
    fun updateLocation(newLocation: Location, isRequestNearby: Boolean) {
        StateBindings.dispatchLocation(this, newLocation, isRequestNearby)
    }
    fun submitText(): ModalHost

    object StateBindings {
        fun bind(presenter: BikeCommonPresenter) {
            // Submit status reaches the map only for changes that are not updates, and it passes
            // whether the state was entered.
            presenter.getStateTree().updateSubmitStatusNotifier.observe().subscribe { thisChange: StateTreeChange<RootState> ->
                if (!thisChange.update) {
                    presenter.getMapView().updateSubmitStatus(thisChange.enter)
                }
            }

            presenter.getStateTree().nearbyNotifier.observe().subscribe { thisChange: StateTreeChange<HomeNearby> ->
                val enter: Boolean = thisChange.enter
                val data: HomeNearby = thisChange.data
                val update: Boolean = thisChange.update
                // Entering draws the response's bikes, mpls and red packet areas, and a non-update
                // exit clears all three lists. An update without entry leaves the markers as they
                // are.
                if (enter) {
                    presenter.getMapView().refreshMarkers(true, data.getBikes(), data.getNearbyInfo().mpls, data.getNearbyInfo().redPacketAreas)
                } else if (!update) {
                    presenter.getMapView().refreshMarkers(true, emptyList(), emptyList(), emptyList())
                }
            }

            presenter.getStateTree().nearbyRequestNotifier.observe().subscribe { thisChange: StateTreeChange<HomeNearbyRequest> ->
                val enter: Boolean = thisChange.enter
                val request: HomeNearbyRequest = thisChange.data
                // The loading indicator follows every request change, including updates: it is on
                // when entered and off otherwise.
                presenter.getMapView().setLoading(enter)

                if (enter) {
                    val result: Boolean = presenter.getStateTree().nearbyRequestNotifier.isActive()
                    assert(result)
                    val single: io.reactivex.v<NearbyInfo> = presenter.requestNearby(request)
                    // The call is tied to the host lifecycle through beforeDestroy. Its disposable
                    // is stored on the request so the exit branch below can cancel it.
                    val disposable = presenter.submitText().getLifecycleProvider().beforeDestroy(single.a({ nearbyInfo: NearbyInfo ->
                        val state: HomeNearby = presenter.buildNearbyState(request, nearbyInfo)
                        // Success wraps the built state in an enabled flag inside a flag child;
                        // the last observer reads it for the empty message and the highlight.
                        presenter.getStateTree().nearbyFlagChildNotifier.setData(HomeNearbyFlagChild(HomeNearbyFlag(state, true)))
                    }) { throwable: Throwable ->
                        presenter.getStateTree().nearbyFlagNotifier.setData(HomeNearbyFlag(request.getParent(), false))
                        ErrorHandler.ignoreAction(throwable)
                    })
                    request.setDisposable(disposable)
                } else {
                    // Leaving the request state cancels the call it started; a request that never
                    // stored a disposable is skipped.
                    val disposable = request.getDisposable()
                    if (disposable != null) {
                        disposable.dispose()
                    }
                }
            }

            presenter.getStateTree().nearbyFlagNotifier.observe().subscribe { thisChange: StateTreeChange<HomeNearbyFlag> ->
                val enter: Boolean = thisChange.enter
                val data: HomeNearbyFlag = thisChange.data
                val update: Boolean = thisChange.update
                // Zooming happens only on a fresh entry of an enabled flag. With auto zoom the map
                // fits both corner locations; otherwise it zooms to those bounds around the
                // request center.
                if (enter && !update) {
                    val nearby: HomeNearby = data.getParent()
                    if (data.isEnabled()) {
                        if (nearby.getNearbyInfo().isAutoZoom) {
                            presenter.getMapView().fitBounds(nearby.getFirstLocation(), nearby.getSecondLocation())
                        } else {
                            presenter.getMapView().zoomToBounds(nearby.getFirstLocation(), nearby.getSecondLocation(), nearby.getRequestCenter())
                        }
                    }
                }
            }

            presenter.getStateTree().nearbyFlagChildNotifier.observe().subscribe { thisChange: StateTreeChange<HomeNearbyFlagChild> ->
                val enter: Boolean = thisChange.enter
                // The nearby state sits two parents up: from the flag child to the flag, then to
                // HomeNearby.
                val nearby: HomeNearby = thisChange.data.getParent().getParent()
                val bike: BikeInfo? = nearby.getFirstBike()
                // Example: an entered state with zero items shows the empty message, and an exit
                // hides it whatever the item count.
                presenter.getMapView().setNoNearbyVisible(!nearby.hasItems() && enter)
                if (bike != null) {
                    presenter.getMapView().highlightNearest(bike, enter)
                }
            }
        }

        /**
         * The cast requires the nearby notifier to hold a non-null HomeNearby; otherwise it throws
         * before any request is stored.
         */
        fun dispatchLocation(presenter: BikeCommonPresenter, newLocation: Location, isRequestNearby: Boolean) {
            val state: HomeNearby = presenter.getStateTree().nearbyNotifier.getData() as HomeNearby
            presenter.getStateTree().nearbyRequestNotifier.setData(HomeNearbyRequest(state, newLocation, isRequestNearby))
        }
    }
}
