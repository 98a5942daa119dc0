/*
 * Moves a pin between a floating view and a Picasso-loaded marker added through a
 * BaseMapController. Entering freeState switches the view to a custom loading view and waits until
 * the map centre reaches the free location. It then shows the view and removes the marker unless
 * locationState has been entered. Entering locationState replaces the marker at the rooted
 * location and hides the view after 100 ms. Entering rootedState hides the view and removes the
 * marker.
 */
package com.zallerex.mobikeapp.ui.mapcommon

import android.annotation.SuppressLint
import android.view.View
import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.getDensity
import com.zallerex.android.os.MainThread
import com.zallerex.glide.SizeTransform
import com.zallerex.infrastructure.animation.PinLoadingParent
import com.zallerex.infrastructure.animation.PinLoadingType
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.map.BaseMapController
import com.zallerex.infrastructure.map.MapOverlay
import com.zallerex.infrastructure.map.MarkerOption2
import com.zallerex.mobikeapp.R
import com.zallerex.statetree.RootState
import com.zallerex.statetree.TreeData
import com.zallerex.statetree.StateTree
import com.zallerex.statetree.StateTreeRoot
import com.zallerex.statetree.StateTrees
import com.squareup.picasso.RequestCreator

@SuppressLint("CheckResult")
class PicassoPinLoadingController(
    private val imageLoaderProvider: PicassoProvider,
    val view: PinLoadingParent,
    val midMap: BaseMapController
) {
    private val rootTree: StateTree<RootState> = StateTrees.createRootTree(false)
    val visibleState: StateTree<StateVisibleData> = rootTree.createChild(false)
    val rootedState: StateTree<RootState> = rootTree.createChild(true)
    val locationState: StateTree<RootedData> = visibleState.createChild(true)
    val freeState: StateTree<FreeData> = visibleState.createChild(true)
    /**
     * The single overlay returned by addMarker, taken off the map through its own remove().
     */
    private var marker: MapOverlay? = null

    @JvmField
    val pinHeight = (44 * getDensity() + 0.5f).toInt()

    init {
        rootedState.observeChanges().subscribe {
            // Entering rootedState hides the view and drops any marker, leaving the field null.
            if (it.enter) {
                view.setVisibility(View.INVISIBLE)
                marker?.remove()
                marker = null
            }
        }

        freeState.observeChanges().subscribe { change ->
            if (change.enter) {
                // Every entry resets the view to the custom loading type with an empty argument
                // before the loading flag is applied.
                view.setLoadingType(PinLoadingType.CUSTOM_VIEW, "")
                view.setLoading(change.data.loading)
                val location = change.data.freeLocation
                // Show the pin once the map has moved onto the free location
                MainThread.pollUntil(
                    predicate = {
                        midMap.getMapOptions().center.distance(location) <= 1
                    }, action = {
                        if (freeState.hasData()) {
                            // Shown only if freeState still has data once the centre has come
                            // within a distance of 1 of the location.
                            view.setVisibility(View.VISIBLE)
                            // Deferred with zero delay so that locationState is tested on a later
                            // main-thread pass, and a marker added meanwhile is kept.
                            MainThread.postOnMainThreadDelayed({
                                if (!locationState.hasData()) {
                                    removeMarker()
                                }
                            }, 0)
                        }
                    }, interval = 16, timeout = 400
                )
            }
        }

        locationState.observeChanges().subscribe {
            if (it.enter) {
                val location = it.data.rootLocation
                // The old marker is removed before the new one is added, so at most one pin sits
                // on the map.
                marker?.remove()
                // Anchored at half the width and the full height of the image, with caching on.
                // The second addMarker argument is null.
                marker = midMap.addMarker(
                    MarkerOption2(
                        load = buildPicassoRequest(),
                        anchorX = 0.5f,
                        anchorY = 1f,
                        location = location,
                        cache = true,
                        data = Unit
                    ), null
                )
                // Relies on addMarker having returned a non-null overlay.
                marker!!.refresh()
                // The view is hidden after 100 ms, and only if locationState is still held at that
                // moment.
                MainThread.getMainHandler().postDelayed({
                    if (locationState.hasData()) {
                        view.setVisibility(View.INVISIBLE)
                    }
                }, 100)
            }
        }
    }

    private fun removeMarker() {
        marker?.remove()
        marker = null
    }

    data class StateVisibleData(val location: Location) : StateTreeRoot

    data class FreeData(val freeLocation: Location, val loading: Boolean) : TreeData<StateVisibleData> {
        private val visibleData = StateVisibleData(freeLocation)

        override fun getState() = visibleData
    }

    data class RootedData(val rootLocation: Location) : TreeData<StateVisibleData> {
        private val visibleData = StateVisibleData(rootLocation)

        override fun getState() = visibleData
    }

    /**
     * Loads the pin drawable with Picasso's fade disabled and resizes it to 24 dp by pinHeight.
     * For example, density 1.5 gives 36.5 → 36 wide and 66.5 → 66 tall.
     */
    private fun buildPicassoRequest(): RequestCreator {
        val requestPainter = imageLoaderProvider.getPicasso()
            .load(R.drawable.common_map_pin).noFade()
        val width = (24 * getDensity() + 0.5f).toInt()
        return requestPainter.transform(SizeTransform(width, pinHeight))
    }
}
