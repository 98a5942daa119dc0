/*
 * Swaps between a floating pin view and a map marker, driven by a small state tree. Entering
 * freeState sets the view's icon and loading flag, then waits for the map centre to reach the free
 * location before showing the view and dropping the marker. Entering locationState places a new
 * marker at the rooted location and hides the view 100 ms later. Entering rootedState hides both
 * views and removes the marker. The marker field is shared by all three observers: it is cleared
 * through removeMarker and replaced only by the locationState observer.
 */
package com.zallerex.mobikeapp.ui.mapcommon

import android.annotation.SuppressLint
import android.view.View
import android.webkit.URLUtil
import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.getDensity
import com.zallerex.android.os.MainThread
import com.zallerex.glide.BitmapRequestData
import com.zallerex.glide.SizeTransform
import com.zallerex.infrastructure.animation.PinLoadingParent
import com.zallerex.infrastructure.animation.PinLoadingType
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.map.mid.MapOverlayController
import com.zallerex.infrastructure.map.mid.MarkerBitmapData
import com.zallerex.infrastructure.map.mid.TitledMarkerOverlay
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.app.zallerexApp
import com.zallerex.mobikeapp.ui.bikecommon.PinType
import com.zallerex.modeladx.data.Placement
import com.zallerex.statetree.RootState
import com.zallerex.statetree.TreeData
import com.zallerex.statetree.StateTree
import com.zallerex.statetree.StateTreeRoot
import com.zallerex.statetree.StateTrees

@SuppressLint("CheckResult")
class MidMapPinLoadingController(
    private val loaderProvider: PicassoProvider,
    val view: PinLoadingParent,
    val anchorView: View?,
    val model: MapOverlayController
) {
    /**
     * locationState and freeState are both children of visibleState, so each carries a
     * StateVisibleData parent state built from its own location.
     */
    private val rootTree: StateTree<RootState> = StateTrees.createRootTree(false)
    val visibleState: StateTree<StateVisibleData> = rootTree.createChild(false)
    val rootedState: StateTree<RootState> = rootTree.createChild(true)
    val locationState: StateTree<RootedData> = visibleState.createChild(true)
    val freeState: StateTree<FreeData> = visibleState.createChild(true)
    /**
     * Holds at most one overlay, because every new placement first removes the previous one from
     * the model.
     */
    private var marker: TitledMarkerOverlay? = null

    /**
     * 44 dp converted to pixels and rounded, e.g. density 3 gives 44*3+0.5 = 132.5, truncated to
     * 132.
     */
    @JvmField
    val pinHeight = (44 * getDensity() + 0.5f).toInt()

    init {
        // Entering rootedState hides both the pin view and the optional anchor view, and takes the
        // marker off the map.
        rootedState.observeChanges().subscribe {
            if (it.isEnter) {
                view.setVisibility(View.INVISIBLE)
                anchorView?.visibility = View.INVISIBLE
                removeMarker()
            }
        }

        freeState.observeChanges().subscribe { change ->
            if (change.isEnter) {
                // The icon is reconfigured only when the tag is BIKE or EBIKE and the matching
                // resource map holds a PinIcon entry whose first info has a valid URL. Otherwise
                // the view keeps its current configuration.
                val tag = view.getTag()
                if (tag is PinType) {
                    if (tag == PinType.BIKE) {
                        val map = zallerexApp.getBikeMapResources().resources
                        if (map.containsKey(Placement.PinIcon.code)) {
                            map[Placement.PinIcon.code]?.let {
                                if (!it.infos.isEmpty() && URLUtil.isValidUrl(it.infos.first().locateIcon)) {
                                    view.configure(PinLoadingType.IMAGE_VIEW, it.infos.first().locateIcon)
                                }
                            }
                        }
                    } else if (tag == PinType.EBIKE) {
                        val map = zallerexApp.getEbikeMapResources().resources
                        if (map.containsKey(Placement.PinIcon.code)) {
                            map[Placement.PinIcon.code]?.let {
                                if (!it.infos.isEmpty() && URLUtil.isValidUrl(it.infos.first().locateIcon)) {
                                    view.configure(PinLoadingType.IMAGE_VIEW, it.infos.first().locateIcon)
                                }
                            }
                        }
                    }

                }

                // The change data must be non-null here. The location is captured once, so every
                // centre check in the poll compares against this value.
                view.loading = change.data!!.loading
                val location = change.data!!.freeLocation
                // Show the pin once the map has moved onto the free location
                MainThread.pollUntil(
                    filter = {
                        model.status.center.distance(location) <= 1
                    }, action = {
                        if (freeState.hasData()) {
                            // freeState is rechecked because the state may have been left while
                            // the map was still moving.
                            view.setVisibility(View.VISIBLE)
                            // The removal is deferred with a zero delay and checks locationState
                            // again at that point, so a marker placed in the meantime is kept.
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
            if (it.isEnter) {
                val location = it.data!!.rootLocation
                // Any earlier marker is removed from the model before the new one is created, so
                // only one overlay stays on the map.
                marker?.let { midMarker -> model.remove(midMarker) }
                marker = TitledMarkerOverlay(
                    Unit,
                    location,
                    buildPinOptions()
                )
                model.addOverlay(marker!!)
                marker?.refresh()
                // The view is hidden only after 100 ms, and only if locationState is still held.
                // This leaves a window after the marker is added and refreshed.
                MainThread.getMainHandler().postDelayed({
                    if (locationState.hasData()) {
                        view.setVisibility(View.INVISIBLE)
                        anchorView?.visibility = View.INVISIBLE
                    }
                }, 100)
            }
        }
    }

    /**
     * Leaves the model untouched when marker is already null. In either case the field ends up
     * null.
     */
    private fun removeMarker() {
        marker?.let { model.remove(it) }
        marker = null
    }

    data class StateVisibleData(val location: Location) : StateTreeRoot

    /**
     * Wraps freeLocation in a StateVisibleData that acts as the parent state. It is built once per
     * instance, so getState returns the same object on every call.
     */
    data class FreeData(val freeLocation: Location, val loading: Boolean) : TreeData<StateVisibleData> {
        private val visibleData = StateVisibleData(freeLocation)

        override fun getState() = visibleData
    }

    /**
     * Wraps rootLocation the same way, so entering locationState supplies the parent state from
     * the rooted location.
     */
    data class RootedData(val rootLocation: Location) : TreeData<StateVisibleData> {
        private val visibleData = StateVisibleData(rootLocation)

        override fun getState() = visibleData
    }

    /**
     * Builds the marker bitmap from the view's loadingParam and the pin drawable, scaled to 24 dp
     * by pinHeight. For example, density 2 gives 24*2+0.5 = 48.5 → 48 wide and 88 tall.
     */
    fun buildPinOptions(): MarkerBitmapData {
        val loader = view.loadingParam
        val width = (24 * getDensity() + 0.5f).toInt()
        val sizeTransform = listOf(
            SizeTransform(
                width,
                pinHeight
            )
        )
        val pinBitmap = BitmapRequestData(loader, R.drawable.common_map_pin, sizeTransform)
        return MarkerBitmapData(pinBitmap, 0.5f, 1f, true, false)
    }
}
