package com.zallerex.mobikeapp.ui.bikecommon.mid

import com.zallerex.infrastructure.location.Location
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.data.NearbyInfo
import com.zallerex.mobikeapp.ui.ErrorHandler
import com.zallerex.mobikeapp.ui.bikecommon.BikeCommonViewModel
import com.zallerex.mobikeapp.ui.bikecommon.HomeNearby
import com.zallerex.mobikeapp.ui.bikecommon.HomeNearbyFlag
import com.zallerex.mobikeapp.ui.bikecommon.HomeNearbyFlagChild
import com.zallerex.mobikeapp.ui.bikecommon.HomeNearbyRequest
import com.zallerex.mobikeapp.ui.splash.SplashConfigProvider
import io.reactivex.Single

interface BikeCommonMapContractLegacy : SplashConfigProvider {

    fun buildState(loadingData: HomeNearbyRequest, data: NearbyInfo): HomeNearby {
        // Non-area requests keep the loading flag on in the result; area requests pass the data
        // through unchanged.
        return if (!loadingData.byArea)
            HomeNearby(loadingData.requestCenter, data.copy(isLoading = true))
        else
            HomeNearby(loadingData.requestCenter, data)
    }

    fun requestNearby(request: HomeNearbyRequest): Single<NearbyInfo>

    fun pushLocation(newLocation: Location, byArea: Boolean) {
        // The current nearby data is kept as the request's parent for the failure path.
        val home = mapView.homeNearby().currentData()
        mapView.nearbyLoading().setNewData(HomeNearbyRequest(home, newLocation, byArea))
    }

    val mapView: BikeCommonViewModel

    val bubbleView: NearbyMarkerLayer

    val activityHost: ModalHost

    fun bind() {
        mapView.mapDisplay().observeChanges().subscribe {
            // Update changes are ignored, so only a real show or hide reaches the layer.
            if (!it.update)
                bubbleView.setMapDisplayed(it.enter)
        }

        mapView.homeNearby().observeChanges().subscribe {
            if (it.enter) {
                bubbleView.updateMapMarkers(true, it.data.bikes, it.data.nearbyInfo.mpls, it.data.nearbyInfo.redPacketAreas)
            } else if (!it.update) {
                // Only a real exit clears the markers; an update exit is followed by an enter that
                // redraws them.
                bubbleView.updateMapMarkers(true, emptyList(), emptyList(), emptyList())
            }
        }

        mapView.nearbyLoading().observeChanges().subscribe { change ->
            val request = change.data
            bubbleView.setLoading(change.enter)
            if (change.enter) {
                assert(mapView.nearbyLoading().hasData())
                val lifecycle = activityHost.lifecycleProvider
                // activityHost is non-null here, so every loading change starts a request bound to
                // the host's destroy. The handle is stored so a later exit can cancel it.
                request.disposable = lifecycle.beforeDestroy(requestNearby(request)
                        .subscribe({ info ->
                            mapView.nearbyResultChild().setNewData(HomeNearbyFlagChild(HomeNearbyFlag(buildState(request, info), true)))
                        }, { error ->
                            mapView.nearbyResult().setNewData(HomeNearbyFlag(request.parent, false))
                            ErrorHandler.ignoreAction(error)
                        }))
            } else {
                // Leaving the loading state cancels any request still running.
                request.disposable?.dispose()
            }
        }

        mapView.nearbyResult().observeChanges().subscribe {
            // Zooms only when a new result arrives, not on updates.
            if (it.enter && !it.update) {
                val data = it.data.parent
                if (it.data.enabled) {
                    if (data.nearbyInfo.isAutoZoom) {
                        bubbleView.zoomToBounds(data.firstLocation, data.secondLocation)
                    } else {
                        bubbleView.zoomToArea(data.firstLocation, data.secondLocation, data.requestCenter)
                    }
                }
            }
        }

        // Nothing is highlighted when the result has no first bike.
        mapView.nearbyResultChild().observeChanges().subscribe { change ->
            change.data.parent.parent.firstBike?.let { bike ->
                bubbleView.showNearestBike(bike, change.enter)
            }
        }
    }
}
