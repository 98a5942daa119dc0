package com.zallerex.mobikeapp.mocar.ui.map

import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.map.MarkerOption2
import com.zallerex.infrastructure.map.MidMapStatus
import com.zallerex.mobikeapp.ui.bikecommon.MapHolder
import com.zallerex.statetree.RootState
import com.zallerex.statetree.TreeData
import com.zallerex.statetree.StateTree
import com.zallerex.statetree.StateTreeRoot
import com.zallerex.statetree.StateTrees

/**
 * 地图状态，状态转移如下：
 * 1. [MarkerLoading]: marker 数据加载中
 * 2. [MarkerLoaded]: marker 已创建，正在添加到地图上
 * 3. [MarkerAdded]: marker 已经添加到地图上
 * 4. [MarkerSeleted]: marker 被选中
 */
class MarkerState {

    var map: MidMapStatus? = null
    var selectedMarker: MarkerOption2? = null
    var location: Location? = null
    var markers: List<MarkerOption2>? = null

    var cleared: Boolean = false
    var lastMarker: MarkerOption2? = null

    var refreshing: Boolean = false
    var enabled: Boolean = true
    /**
     * Fixed cap on marker count; it is a val, so it never changes at runtime.
     */
    val maxMarkers: Int = 1000

    //地图当前的缩放比例
    private var zoom: Float = 18f

    var markersVisible: Boolean = true

    var locationVisible: Boolean = true

    var trackingEnabled: Boolean = true

    // Routes to a marker are walking routes: the user walks from the pin to the car or the
    // parking place.
    var isWalkingRoute: Boolean = true

    // Metres the pin moves before its address is looked up again (the home map's 500 m for a
    // repeated nearby request).
    var refreshDistance: Double = 500.0

    /**
     * Each state tree is created as a child of the one before, so a state can only exist under its
     * predecessor: loading, loaded, added, selected.
     */
    private val rootState: StateTree<RootState> = StateTrees.createRootTree(false)
    val loadingState: StateTree<MarkerLoading> = rootState
            .createChild(true)
    val loadedState = loadingState
            .createChild<MarkerLoaded>(true)
    val addedState = loadedState
            .createChild<MarkerAdded>(true)
    val selectedState = addedState
            .createChild<MarkerSeleted>(true)


    /**
     * time defaults to creation time, so two loads at the same place and scale are not equal.
     */
    data class MarkerLoading(
            val location: Location,
            val mapscale: Float,
            private val time: Long = System.currentTimeMillis()
    ) : StateTreeRoot {
        override fun getState(): RootState = toState()
        fun toState(): RootState {
            return StateTreeRoot.RootFactory.createRoot<MarkerLoading>(this)
        }
    }

    /**
     * Each stage keeps the stage it came from as parent and returns it from getState, so a
     * selection reaches back through added and loaded to the original loading request.
     */
    data class MarkerLoaded(
            val markerOptions: List<MarkerOption2>,
            val parent: MarkerLoading
    ) : TreeData<MarkerLoading> {
        override fun getState(): MarkerLoading {
            return parent
        }
    }

    data class MarkerAdded(
            val parent: MarkerLoaded
    ) : TreeData<MarkerLoaded> {
        override fun getState(): MarkerLoaded {
            return parent
        }
    }

    data class MarkerSeleted(
            val markerOption: MarkerOption2,
            val parent: MarkerAdded
    ) : MapHolder(), TreeData<MarkerAdded> {
        override fun getState(): MarkerAdded {
            return parent
        }
    }
}
