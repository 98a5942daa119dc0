/*
 * Builds the screen's state: one root tree holding app state, the nearby data and its request,
 * selection and flag children, and the red-packet marker and area selections. Separate root trees
 * hold the map fence selections and the home i18n modes. The init block links the nearby selection
 * and fence trees, so a change entering either one updates the other.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.mobikeapp.data.BikeInfo
import com.zallerex.mobikeapp.data.BikeType
import com.zallerex.statetree.RootState
import com.zallerex.statetree.StateTrees

open class BikeCommonViewModel {
    val rootTree = StateTrees.createRootTree(false)

    val appTree = rootTree.createChild<RootState>(true)

    val nearbyTree = appTree.createChild<HomeNearby>(false)
    val nearbyRequestTree = nearbyTree.createChild<HomeNearbyRequest>(true)
    val nearbySelectedTree = nearbyTree.createChild<HomeNearbySelected>(true)
    val nearbyFlagTree = nearbyTree.createChild<HomeNearbyFlag>(true)
    /**
     * The shortcut yields a value only when the selected destination is a BikeInfo of type
     * RED_PACKET. Any other selection returns null.
     */
    val redPacketMarkerTree = nearbySelectedTree.createChildWithShortcut<RedPacketMarkerSelected>(
        { value: HomeNearbySelected ->
            val marker = value.dest
            if (marker is BikeInfo && marker.type == BikeType.RED_PACKET) {
                return@createChildWithShortcut RedPacketMarkerSelected(value)
            }
            return@createChildWithShortcut null
        }, true)
    val redPacketAreaTree = redPacketMarkerTree.createChild<RedPacketAreaSelected>(true)
    val nearbyFlagChildTree = nearbyFlagTree.createChild<HomeNearbyFlagChild>(true)

    /**
     * Kept private; only its child trees are exposed.
     */
    private val mapRootTree = StateTrees.createRootTree(true)

    val mapStateTree = mapRootTree.createChild<RootState>(true)

    val fenceTree = mapStateTree.createChild<FenceSelection>(true)
    val limitedFenceTree = mapStateTree.createChild<LimitedFenceSelection>(true)
    val limitedParkTree = mapStateTree.createChild<LimitedParkSelection>(true)

    val homeRootTree = StateTrees.createRootTree(true)
    val i18nModeTree = homeRootTree.createChild<I18nMplMode>(true)
    val i18nModeRidingTree = i18nModeTree.createChild<I18nMplModeRiding>(true)

    init {
        // A new nearby selection makes an already selected fence refresh its parent.
        nearbySelectedTree.observeChanges().subscribe { change ->
            if (change.isEnter && fenceTree.hasData()) {
                fenceTree.refreshParent()
            }
        }
        // Entering a fence rebuilds the nearby flag from the current selection's parent with
        // false. If nothing is selected, nothing changes.
        fenceTree.observeChanges().subscribe { change ->
            if (change.isEnter) {
                nearbySelectedTree.getData()?.let { selected ->
                    nearbyFlagTree.setData(HomeNearbyFlag(selected.parent, false))
                }
            }
        }
    }
}
