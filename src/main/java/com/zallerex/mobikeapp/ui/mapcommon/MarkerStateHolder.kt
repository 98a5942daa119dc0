/*
 * Models the map's centre pin as a state tree and ties the pin view's visibility to it. hidden and
 * loading are both children of the root, while idle and pinned are children of loading. Only
 * loading is observed: entering it shows the view and leaving it hides it. Both child states
 * derive loading's value from their own location.
 */
package com.zallerex.mobikeapp.ui.mapcommon

import android.view.View
import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.getDensity
import com.zallerex.infrastructure.animation.PinLoadingParent
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.map.MidMap
import com.zallerex.statetree.RootState
import com.zallerex.statetree.StateTree
import com.zallerex.statetree.StateTreeRoot
import com.zallerex.statetree.StateTrees
import com.zallerex.statetree.TreeData

/**
 * The states of a map's centre pin: [hidden], or shown at a location ([loading]), either free over
 * the camera centre ([idle]) or held at a location ([pinned]). The pin view is shown while the
 * pin is, and hidden otherwise.
 */
class MarkerStateHolder(
        @Suppress("UNUSED_PARAMETER") imageProvider: PicassoProvider,
        private val pinView: PinLoadingParent,
        @Suppress("UNUSED_PARAMETER") map: MidMap) {

    private val rootTree: StateTree<RootState> = StateTrees.createRootTree(false)
    val hidden: StateTree<RootState> = rootTree.createChild(true)
    val loading: StateTree<MarkerLoading> = rootTree.createChild(true)
    val idle: StateTree<MarkerIdle> = loading.createChild(true)
    val pinned: StateTree<MarkerPinned> = loading.createChild(true)

    /**
     * The pin's height in pixels, 44 dp rounded (the pin of the other maps).
     */
    val pinHeight = (44 * getDensity() + 0.5f).toInt()

    init {
        loading.observeChanges().subscribe {
            // INVISIBLE rather than GONE keeps the pin's layout space while it is hidden.
            pinView.visibility = if (it.isEnter) View.VISIBLE else View.INVISIBLE
        }
    }

    data class MarkerLoading(val location: Location) : StateTreeRoot

    data class MarkerIdle(val center: Location, val userAction: Boolean) : TreeData<MarkerLoading> {
        /**
         * The camera centre becomes loading's location, and userAction is not carried into it.
         */
        override fun getState() = MarkerLoading(center)
    }

    data class MarkerPinned(val location: Location) : TreeData<MarkerLoading> {
        /**
         * A pinned marker reports its held location as loading's location.
         */
        override fun getState() = MarkerLoading(location)
    }
}
