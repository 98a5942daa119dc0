/*
 * Chooses the marker image for each bike on the map as a Picasso request built from a remote icon
 * URL plus a bundled drawable fallback, and reports the marker size, inset and scale that the
 * MapItemFactory base reads through its overrides. getIconRequest checks in a fixed order: the
 * SPOCK bike type first, then the bike's operateType (red packet, award, moped), then the global
 * treasure mode flag, and only then the plain bike type. Remote URLs come from two sources, the
 * operation config held by ApiHolder and the icon ads map from adxRepository keyed by operateType.
 * Each branch picks the clicked or normal variant from the selected flag.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.getDensity
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.ApiHolder
import com.zallerex.mobikeapp.app.zallerexApp
import com.zallerex.mobikeapp.data.BikeInfo
import com.zallerex.mobikeapp.data.BikeType
import com.zallerex.mobikeapp.data.OperationType
import com.zallerex.mobikeapp.ui.mapcommon.MapItemFactory
import com.zallerex.modeladx.http.AdxInfo
import com.squareup.picasso.RequestCreator

class BikeIconProvider(provider: PicassoProvider) : MapItemFactory<BikeInfo>(provider) {
    private var isPromoMarker = false
    //尺寸只在创建时计算一次
    private val itemWidth = if (isPromoMarker) (50 * getDensity() + 0.5f).toInt() else (44 * getDensity() + 0.5f).toInt()
    private val itemHeight = if (isPromoMarker) (50 * getDensity() + 0.5f).toInt() else (44 * getDensity() + 0.5f).toInt()
    private val inset = if (isPromoMarker) (4 * getDensity() + 0.5f).toInt() else (3.5f * getDensity() + 0.5f).toInt()
    private val scale = if (isPromoMarker) 1.5f else 1.9f

    override fun getItemWidth() = itemWidth
    override fun getItemHeight() = itemHeight
    override fun getInset() = inset
    override fun getScale() = scale
    /**
     * SPOCK bikes are matched on type before operateType is looked at, so a SPOCK bike running a
     * red packet or moped operation still gets the SPOCK icon.
     */
    override fun getIconRequest(data: BikeInfo, selected: Boolean): RequestCreator {
        return when (data.type) {
            BikeType.SPOCK -> {
                //Spock活动图标做特殊处理
                isPromoMarker = false
                if (selected) {
                    // Selected and unselected states read different fields of the same SPOCK entry
                    // in the current operation config; the safe calls give a null URL when there
                    // is no current config or no SPOCK entry, and the bundled drawable is passed
                    // alongside either way.
                    loadIcon(
                        ApiHolder.getInstance().operationConfig.current()
                            ?.bike(BikeType.SPOCK)?.iconSelect,
                        R.drawable.spock_icon
                    )
                } else {
                    loadIcon(
                        ApiHolder.getInstance().operationConfig.current()
                            ?.bike(BikeType.SPOCK)?.icon,
                        R.drawable.spock_icon_unselelct
                    )
                }
            }

            else -> {
                // For every other type, operateType is compared against the raw value of each
                // OperationType, so an unrecognised value falls through to the treasure and
                // bike-type checks.
                when (data.operateType) {
                    // Both red packet values share one branch, but the ad entry is looked up with
                    // the bike's own operateType, so each value can carry its own icon pair while
                    // sharing one fallback drawable.
                    OperationType.RED_PACKET.value, OperationType.RED_PACKET_MODE.value -> {
                        isPromoMarker = true
                        // The map lookup gives null for an operateType with no entry, and the
                        // nullable cast plus safe call turn that into a null URL rather than an
                        // exception.
                        loadIcon(
                            if (selected) {
                                (zallerexApp.adxRepository().iconAds()
                                    .get(data.operateType) as AdxInfo?)?.clickIcon
                            } else {
                                (zallerexApp.adxRepository().iconAds()
                                    .get(data.operateType) as AdxInfo?)?.icon
                            },
                            R.drawable.home_marker_red_packet
                        )
                    }

                    OperationType.RED_PACKET_AWARD.value -> {
                        isPromoMarker = true
                        loadIcon(
                            if (selected) {
                                (zallerexApp.adxRepository().iconAds()
                                    .get(data.operateType) as AdxInfo?)?.clickIcon
                            } else {
                                (zallerexApp.adxRepository().iconAds()
                                    .get(data.operateType) as AdxInfo?)?.icon
                            },
                            R.drawable.home_marker_red_packet_award
                        )
                    }

                    // The moped icon ignores selected: both states get the same config icon and
                    // default drawable.
                    OperationType.MOPED.value -> {
                        isPromoMarker = true
                        loadIcon(
                            ApiHolder.getInstance().operationConfig.current()
                                ?.moped
                                ?.icon,
                            R.drawable.icon_marker_moped_default
                        )
                    }

                    else -> {
                        // Treasure mode is a global switch read on every call, so while it is on
                        // it overrides the bike type for every bike that matched no branch above.
                        if (ApiHolder.getInstance().isTreasureModeEnabled()) {
                            if (selected) {
                                loadIcon(
                                    ApiHolder.getInstance().operationConfig.current()
                                        ?.treasureIcon
                                        ?.classic,
                                    R.drawable.home_marker_classic_treasure
                                )
                            } else {
                                // The unselected treasure marker skips loadIcon and any remote
                                // URL, loading the bundled drawable directly; noFade turns off
                                // Picasso's fade-in so the marker appears at once.
                                imageProvider.picasso
                                    .load(R.drawable.home_marker_classic_treasure_unselect)
                                    .noFade()
                            }
                        } else {
                            // Outside treasure mode the remote icon still comes from the ad map
                            // keyed by operateType; only the fallback drawable depends on the bike
                            // type.
                            when (data.type) {
                                BikeType.CLASSIC -> {
                                    loadIcon(
                                        if (selected) {
                                            (zallerexApp.adxRepository().iconAds()
                                                .get(data.operateType) as AdxInfo?)?.clickIcon
                                        } else {
                                            (zallerexApp.adxRepository().iconAds()
                                                .get(data.operateType) as AdxInfo?)?.icon
                                        },
                                        if (selected) {
                                            R.drawable.home_marker_classic
                                        } else {
                                            R.drawable.home_marker_classic_unselect
                                        }
                                    )
                                }

                                BikeType.LITE -> {
                                    loadIcon(
                                        if (selected) {
                                            (zallerexApp.adxRepository().iconAds()
                                                .get(data.operateType) as AdxInfo?)?.clickIcon
                                        } else {
                                            (zallerexApp.adxRepository().iconAds()
                                                .get(data.operateType) as AdxInfo?)?.icon
                                        },
                                        if (selected) {
                                            R.drawable.home_marker_lite
                                        } else {
                                            R.drawable.home_marker_lite_unselected
                                        }
                                    )
                                }

                                BikeType.YELLOW -> {
                                    loadIcon(
                                        if (selected) {
                                            (zallerexApp.adxRepository().iconAds()
                                                .get(data.operateType) as AdxInfo?)?.clickIcon
                                        } else {
                                            (zallerexApp.adxRepository().iconAds()
                                                .get(data.operateType) as AdxInfo?)?.icon
                                        },
                                        if (selected) {
                                            R.drawable.home_marker_yellow
                                        } else {
                                            R.drawable.home_marker_yellow_unselect
                                        }
                                    )
                                }

                                else -> {
                                    // Bike types not listed above reuse the CLASSIC fallback
                                    // drawables.
                                    loadIcon(
                                        if (selected) {
                                            (zallerexApp.adxRepository().iconAds()
                                                .get(data.operateType) as AdxInfo?)?.clickIcon
                                        } else {
                                            (zallerexApp.adxRepository().iconAds()
                                                .get(data.operateType) as AdxInfo?)?.icon
                                        },
                                        if (selected) {
                                            R.drawable.home_marker_classic
                                        } else {
                                            R.drawable.home_marker_classic_unselect
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
