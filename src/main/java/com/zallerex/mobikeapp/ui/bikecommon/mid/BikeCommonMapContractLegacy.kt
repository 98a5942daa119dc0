/*
 * Drives the nearby-bikes map from tree-style view-model state whose data is nullable and is
 * unwrapped with !!, so a subscriber throws if a change arrives without data. pushLocation stores
 * a request whose parent is the current nearby state. In bind, entering a request starts the fetch
 * and leaving it disposes the fetch. Success goes to the child-flag tree, which drives
 * nearest-bike highlighting, and failure goes to the flag tree, which drives zooming.
 */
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

    /**
     * Non-area requests force isAutoZoom to true, so their results later take the zoomToBounds
     * branch; area requests keep the fetched flag.
     */
    fun buildState(loadingData: HomeNearbyRequest, data: NearbyInfo): HomeNearby {
        return if (!loadingData.byArea)
            HomeNearby(loadingData.requestCenter, data.copy(isAutoZoom = true))
        else
            HomeNearby(loadingData.requestCenter, data)
    }

    fun requestNearby(request: HomeNearbyRequest): Single<NearbyInfo>

    fun pushLocation(newLocation: Location, byArea: Boolean) {
        // The current nearby state becomes the request's parent and is republished as a disabled
        // flag if the fetch fails.
        val home = bikeViewModel.nearbyTree.getNonNullData()
        bikeViewModel.nearbyRequestTree.setData(HomeNearbyRequest(home, newLocation, byArea))
    }

    val bikeViewModel: BikeCommonViewModel

    val bubbleView: NearbyMarkerLayer

    val activityHost: ModalHost

    fun bind() {
        bikeViewModel.mapStateTree.observeChanges().subscribe {
            // Only entering or leaving the map state toggles selection; updates are skipped.
            if (!it.isUpdate)
                bubbleView.toggleSelection(it.isEnter)
        }

        bikeViewModel.nearbyTree.observeChanges().subscribe {
            if (it.isEnter) {
                // On enter the three marker lists come from the tree data; a plain exit clears
                // them, and updates change nothing.
                bubbleView.updateNearbyItems(true, it.data!!.bikes, it.data!!.data.mpls, it.data!!.data.redPacketAreas)
            } else if (!it.isUpdate) {
                bubbleView.updateNearbyItems(true, emptyList(), emptyList(), emptyList())
            }
        }

        bikeViewModel.nearbyRequestTree.observeChanges().subscribe { change ->
            val request = change.data!!
            bubbleView.updateSelectedMarker(change.isEnter)
            if (change.isEnter) {
                assert(bikeViewModel.nearbyRequestTree.hasData())
                // activityHost is non-null here, so the fetch is always bound to the lifecycle and
                // its disposable is stored on the request.
                val lifecycle = activityHost.lifecycleProvider
                request.disposable = lifecycle.beforeDestroy(requestNearby(request)
                        .subscribe({ info ->
                            bikeViewModel.nearbyFlagChildTree.setData(HomeNearbyFlagChild(HomeNearbyFlag(buildState(request, info), true)))
                        }, { error ->
                            bikeViewModel.nearbyFlagTree.setData(HomeNearbyFlag(request.parent, false))
                            ErrorHandler.ignoreAction(error)
                        }))
            } else {
                // Leaving the request cancels a fetch that is still pending; disposing one that
                // has already finished does nothing.
                request.disposable?.dispose()
            }
        }

        bikeViewModel.nearbyFlagTree.observeChanges().subscribe {
            // Zooming happens only on a fresh entry of an enabled result; a failed fetch leaves
            // the camera where it is.
            if (it.isEnter && !it.isUpdate) {
                val data = it.data!!.parent
                if (it.data!!.enabled) {
                    // The flag forced by buildState sends every non-area result here to
                    // zoomToBounds.
                    if (data.data.isAutoZoom) {
                        bubbleView.zoomToBounds(data.firstLocation, data.secondLocation)
                    } else {
                        bubbleView.animateToArea(data.firstLocation, data.secondLocation, data.requestCenter)
                    }
                }
            }
        }

        // Highlighting follows entry and exit of the child result, and only when the result has a
        // first bike.
        bikeViewModel.nearbyFlagChildTree.observeChanges().subscribe { change ->
            change.data!!.parent.parent.firstBike?.let { bike ->
                bubbleView.highlightNearestBike(bike, change.isEnter)
            }
        }
    }
}
