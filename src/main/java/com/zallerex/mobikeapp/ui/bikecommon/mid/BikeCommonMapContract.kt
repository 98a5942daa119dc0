/*
 * Drives the nearby-bikes map from view-model state: pushLocation stores a request, and bind
 * subscribes to five state sources and turns their enter, update and exit changes into calls on
 * the bubble view. When a request is entered, the nearby fetch and a stopping-fence lookup both
 * start for the request center. A successful fetch is published as a child result, and a failed
 * one is published as a disabled result built from the request's parent. Zooming follows the
 * result state, and nearest-bike highlighting follows the child result.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid

import com.zallerex.infrastructure.location.Location
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.api.fetchStoppingFenceControl
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.data.NearbyInfo
import com.zallerex.mobikeapp.ui.ErrorHandler
import com.zallerex.mobikeapp.ui.bikecommon.BikeCommonViewModel
import com.zallerex.mobikeapp.ui.bikecommon.HomeNearby
import com.zallerex.mobikeapp.ui.bikecommon.HomeNearbyFlag
import com.zallerex.mobikeapp.ui.bikecommon.HomeNearbyFlagChild
import com.zallerex.mobikeapp.ui.bikecommon.HomeNearbyRequest
import com.zallerex.mobikeapp.ui.splash.SplashConfigProvider
import com.zallerex.rxjava.observeMain
import io.reactivex.Single

interface BikeCommonMapContract : SplashConfigProvider {

    /**
     * When the request was not made by area, the info is copied with isLoading set to true; an
     * area request keeps the info as fetched. In both cases the state is centred on the request's
     * center.
     */
    fun buildState(loadingData: HomeNearbyRequest, data: NearbyInfo): HomeNearby {
        return if (!loadingData.byArea)
            HomeNearby(loadingData.requestCenter, data.copy(isLoading = true))
        else
            HomeNearby(loadingData.requestCenter, data)
    }

    /**
     * Its result feeds buildState on success; on error, the request's parent is republished as a
     * disabled result.
     */
    fun requestNearby(request: HomeNearbyRequest): Single<NearbyInfo>

    //推送data
    fun pushLocation(newLocation: Location, byArea: Boolean) {
        // The current home state becomes the new request's parent, so a failed request can publish
        // it back through nearbyResult.
        val home = bikeViewModel.homeNearby().currentData()
        bikeViewModel.nearbyLoading().setNewData(HomeNearbyRequest(home, newLocation, byArea))
    }

    val bikeViewModel: BikeCommonViewModel

    val bubbleView: NearbyBikeMidPresenter

    val activityHost: ModalHost?

    fun bind() {
        //地图展示状态改变
        bikeViewModel.mapDisplay().observeChanges().subscribe {
            // Update changes are skipped, so the view is told only when the map display state is
            // entered or left.
            if (!it.update)
                bubbleView.setMapDisplayed(it.enter)
        }

        //地图数据改变
        bikeViewModel.homeNearby().observeChanges().subscribe {
            // On enter every marker set is redrawn from the data; on a plain exit all three marker
            // lists are cleared; updates are ignored.
            if (it.enter) {
                bubbleView.refreshMarkers(true, it.data.bikes, it.data.nearbyInfo.mpls, it.data.nearbyInfo.redPacketAreas)
            } else if (!it.update) {
                bubbleView.refreshMarkers(true, emptyList(), emptyList(), emptyList())
            }
        }

        //地图动画状态改变
        bikeViewModel.nearbyLoading().observeChanges().subscribe { change ->
            val request = change.data
            // The view's loading state follows whether a request is active: true when it is
            // entered, false when it is left.
            bubbleView.setLoading(change.enter)
            if (change.enter) {
                //开始动画
                assert(bikeViewModel.nearbyLoading().hasData())
                // With no activity host, lifecycle is null and the safe call skips its argument,
                // so the fetch is never subscribed and the disposable stays null for the exit
                // branch.
                val lifecycle = activityHost?.lifecycleProvider
                request.disposable = lifecycle?.beforeDestroy(requestNearby(request)
                        .subscribe({ info ->
                            bikeViewModel.nearbyResultChild().setNewData(HomeNearbyFlagChild(HomeNearbyFlag(buildState(request, info), true)))
                        }, { error ->
                            bikeViewModel.nearbyResult().setNewData(HomeNearbyFlag(request.parent, false))
                            ErrorHandler.ignoreAction(error)
                        }))
                // This lookup runs alongside the fetch for the same center, and its result chooses
                // which bubble is shown.
                activityHost?.lifecycleProvider?.beforeDestroy(
                        InstanceHolderB.instance.nearby().fetchStoppingFenceControl(request.requestCenter)
                                .observeMain()
                                .subscribe({ control ->
                                    bubbleView.showBubble(control.bubble, request.requestCenter, activityHost?.lifecycleProvider?.activityOrNull)
                                }, {
                                    // A failed lookup still calls showBubble, using the NONE
                                    // type's ordinal.
                                    bubbleView.showBubble(BubbleType.NONE.ordinal, request.requestCenter, activityHost?.lifecycleProvider?.activityOrNull)
                                })
                )
            } else {
                //停止动画
                request.disposable?.dispose()
            }
        }

        //请求NarbyInfo回来了
        bikeViewModel.nearbyResult().observeChanges().subscribe {
            // Only a fresh entry zooms; updates and exits leave the camera alone, and a disabled
            // result from a failed fetch skips zooming.
            if (it.enter && !it.update) {
                val data = it.data.parent
                if (it.data.enabled) {
                    // With isAutoZoom the view fits both locations; otherwise the request center
                    // is also passed to the region zoom.
                    if (data.nearbyInfo.isAutoZoom) {
                        bubbleView.zoomToBounds(data.firstLocation, data.secondLocation)
                    } else {
                        bubbleView.zoomToRegion(data.firstLocation, data.secondLocation, data.requestCenter)
                    }
                }
            }
        }

        //请求完成后附近车的数据
        bikeViewModel.nearbyResultChild().observeChanges().subscribe { change ->
            change.data.parent.parent.firstBike?.let { bike ->
                bubbleView.highlightNearest(bike, change.enter)
            }
        }
    }
}
