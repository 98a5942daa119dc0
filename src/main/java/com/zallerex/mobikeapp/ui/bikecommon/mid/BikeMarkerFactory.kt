/*
 * Chooses the marker image for each nearby bike and gives the NearbyMarkerBuilder base a fixed
 * marker size, inset and scale. The base calls createIcon with an item and its selected state.
 * createIcon casts the item to BikeInfo, and buildIcon then checks an ordered set of rules on bike
 * type, operate type and the treasure flag, taking the first rule that matches. Most rules pass
 * createTitleIcon a remote icon url, looked up in the app's config pool or ad pool, together with
 * a bundled drawable. Some rules also write highlighted, and the moped rule writes markerSelected
 * through setSelected.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid

import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.getDensity
import com.zallerex.glide.BitmapRequestData
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.ApiManager
import com.zallerex.mobikeapp.app.zallerexApp
import com.zallerex.mobikeapp.data.BikeInfo
import com.zallerex.mobikeapp.data.BikeType
import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.data.OperationType
import com.zallerex.mobikeapp.ui.mapcommon.NearbyMarkerBuilder
import com.zallerex.modeladx.data.Placement

class BikeMarkerFactory(activity: PicassoProvider) : NearbyMarkerBuilder<NearbyItem>(activity) {
    /**
     * Starts false. The red-packet, award and moped rules set it to true, and the spock and
     * scooter rules set it to false.
     */
    private var highlighted = false
    // Sizes are fixed at construction, before any icon has changed highlighted.
    private val iconWidth = if (highlighted) (getDensity() * 50.0f + 0.5f).toInt() else (getDensity() * 44.0f + 0.5f).toInt()
    private val iconHeight = if (highlighted) (getDensity() * 50.0f + 0.5f).toInt() else (getDensity() * 44.0f + 0.5f).toInt()
    private val iconInset = if (highlighted) (getDensity() * 4.0f + 0.5f).toInt() else (getDensity() * 3.5f + 0.5f).toInt()
    private val scale = if (highlighted) 1.5f else 1.9f
    /**
     * Starts true. setSelected overwrites it, and the moped rule in buildIcon always passes true.
     */
    private var markerSelected = true

    override fun createIcon(item: NearbyItem, selected: Boolean): BitmapRequestData {
        // Any item that is not a BikeInfo throws ClassCastException here.
        val data = item as BikeInfo
        return buildIcon(data, selected)
    }

    override fun getItemWidth(): Int {
        return iconWidth
    }

    override fun getItemHeight(): Int {
        return iconHeight
    }

    override fun getInset(): Int {
        return iconInset
    }

    override fun getScale(): Float {
        return scale
    }

    override fun isSelected(): Boolean {
        return markerSelected
    }

    override fun setSelected(selected: Boolean) {
        markerSelected = selected
    }

    /**
     * Rules are checked in order and the first match wins, so bike type outranks operate type. A
     * SPOCK bike with the RED_PACKET operate type still gets a spock icon. A CLASSIC bike with the
     * MOPED operate type gets the moped icon.
     */
    fun buildIcon(data: BikeInfo, selected: Boolean): BitmapRequestData {
        return when {
            data.type === BikeType.SPOCK -> {
                highlighted = false
                when {
                    // Discount spock bikes and other spock bikes use the same config lookup and
                    // differ only in their fallback drawables.
                    data.operateType == OperationType.EBIKE_DISCOUNT_BIKE.value -> when {
                        selected -> {
                            val zallerexApp = com.zallerex.mobikeapp.app.zallerexApp
                            val configPool = zallerexApp.configPool
                            // Reads the BikeIcon placement and takes the first entry whose
                            // operateType equals the bike's. If the placement or a matching entry
                            // is missing, null goes to createTitleIcon as the url, alongside the
                            // drawable.
                            val mapResourceInfo = configPool.resourceMap.get(Placement.BikeIcon.code)
                            val infos = mapResourceInfo?.infos
                            val orNull = infos?.firstOrNull { it.operateType == data.operateType }
                            createTitleIcon(orNull?.clickIcon, R.drawable.ebike_discount_bike_clicked)
                        }
                        else -> {
                            val zallerexApp = com.zallerex.mobikeapp.app.zallerexApp
                            val configPool = zallerexApp.configPool
                            val mapResourceInfo = configPool.resourceMap.get(Placement.BikeIcon.code)
                            val infos = mapResourceInfo?.infos
                            val orNull = infos?.firstOrNull { it.operateType == data.operateType }
                            createTitleIcon(orNull?.icon, R.drawable.ebike_discount_bike_normal)
                        }
                    }
                    else -> when {
                        selected -> {
                            val zallerexApp = com.zallerex.mobikeapp.app.zallerexApp
                            val configPool = zallerexApp.configPool
                            val mapResourceInfo = configPool.resourceMap.get(Placement.BikeIcon.code)
                            val infos = mapResourceInfo?.infos
                            val orNull = infos?.firstOrNull { it.operateType == data.operateType }
                            createTitleIcon(orNull?.clickIcon, R.drawable.spock_icon)
                        }
                        else -> {
                            val zallerexApp = com.zallerex.mobikeapp.app.zallerexApp
                            val configPool = zallerexApp.configPool
                            val mapResourceInfo = configPool.resourceMap.get(Placement.BikeIcon.code)
                            val infos = mapResourceInfo?.infos
                            val orNull = infos?.firstOrNull { it.operateType == data.operateType }
                            createTitleIcon(orNull?.icon, R.drawable.spock_icon_unselelct)
                        }
                    }
                }
            }
            data.type === BikeType.E_SCOOTER -> {
                highlighted = false
                when {
                    // Scooters use bundled drawables only, with no remote url.
                    selected -> createTitleIcon(null, R.drawable.escooter_icon)
                    else -> createTitleIcon(null, R.drawable.escooter_icon_unselect)
                }
            }
            // Both red-packet operate types read the ad pool, keyed by operate type, instead of
            // the config pool.
            data.operateType == OperationType.RED_PACKET.value || data.operateType == OperationType.RED_PACKET_MODE.value -> {
                highlighted = true
                when {
                    selected -> {
                        val zallerexApp = com.zallerex.mobikeapp.app.zallerexApp
                        val adxPool = zallerexApp.adxPool
                        val adxInfo = adxPool.adxMap.get(data.operateType)
                        createTitleIcon(adxInfo?.clickIcon, R.drawable.home_marker_red_packet)
                    }
                    else -> {
                        val zallerexApp = com.zallerex.mobikeapp.app.zallerexApp
                        val adxPool = zallerexApp.adxPool
                        val adxInfo = adxPool.adxMap.get(data.operateType)
                        createTitleIcon(adxInfo?.icon, R.drawable.home_marker_red_packet_unselected)
                    }
                }
            }
            data.operateType == OperationType.RED_PACKET_AWARD.value -> {
                highlighted = true
                when {
                    selected -> {
                        val zallerexApp = com.zallerex.mobikeapp.app.zallerexApp
                        val adxPool = zallerexApp.adxPool
                        val adxInfo = adxPool.adxMap.get(data.operateType)
                        // The award drawable is the same in both states; only the remote url,
                        // clickIcon or icon, changes with selection.
                        createTitleIcon(adxInfo?.clickIcon, R.drawable.home_marker_red_packet_award)
                    }
                    else -> {
                        val zallerexApp = com.zallerex.mobikeapp.app.zallerexApp
                        val adxPool = zallerexApp.adxPool
                        val adxInfo = adxPool.adxMap.get(data.operateType)
                        createTitleIcon(adxInfo?.icon, R.drawable.home_marker_red_packet_award)
                    }
                }
            }
            // Ignores the selected argument and always sets markerSelected to true. The url is the
            // moped icon from currentConfig, or an empty string when the config or that field is
            // null.
            data.operateType == OperationType.MOPED.value -> {
                highlighted = true
                setSelected(true)
                val icon = currentConfig()?.moped?.icon ?: ""
                createTitleIcon(icon, R.drawable.icon_marker_moped_default)
            }
            // Reached only when no earlier rule matched and the global treasure flag is on. The
            // url is the same in both states and only the fallback drawable follows selection;
            // highlighted keeps whatever value it had.
            ApiManager.getInstance().isTreasureEnabled -> {
                when {
                    selected -> {
                        val classic = currentConfig()?.treasureIcon?.classic ?: ""
                        createTitleIcon(classic, R.drawable.home_marker_classic_treasure)
                    }
                    else -> {
                        val classic = currentConfig()?.treasureIcon?.classic ?: ""
                        createTitleIcon(classic, R.drawable.home_marker_classic_treasure_unselect)
                    }
                }
            }
            else -> {
                // Types other than CLASSIC, YELLOW and LITE fall back to the classic drawables.
                val resId = when (data.type) {
                    BikeType.CLASSIC -> when {
                        selected -> R.drawable.home_marker_classic
                        else -> R.drawable.home_marker_classic_unselect
                    }
                    BikeType.YELLOW -> when {
                        selected -> R.drawable.home_marker_yellow
                        else -> R.drawable.home_marker_yellow_unselect
                    }
                    BikeType.LITE -> when {
                        selected -> R.drawable.home_marker_lite
                        else -> R.drawable.home_marker_lite_unselected
                    }
                    else -> when {
                        selected -> R.drawable.home_marker_classic
                        else -> R.drawable.home_marker_classic_unselect
                    }
                }
                when {
                    // Pairs the type drawable with the ad pool url for the bike's operate type; a
                    // missing entry passes null.
                    selected -> {
                        val zallerexApp = com.zallerex.mobikeapp.app.zallerexApp
                        val adxPool = zallerexApp.adxPool
                        val adxInfo = adxPool.adxMap.get(data.operateType)
                        createTitleIcon(adxInfo?.clickIcon, resId)
                    }
                    else -> {
                        val zallerexApp = com.zallerex.mobikeapp.app.zallerexApp
                        val adxPool = zallerexApp.adxPool
                        val adxInfo = adxPool.adxMap.get(data.operateType)
                        createTitleIcon(adxInfo?.icon, resId)
                    }
                }
            }
        }
    }
}
