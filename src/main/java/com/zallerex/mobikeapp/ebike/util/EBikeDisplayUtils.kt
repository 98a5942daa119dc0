/*
 * Maps battery segment indexes to drawables and formats distances and riding times as strings from
 * the app resources. Every lookup ends in a catch-all branch, so out-of-range input still gets a
 * result.
 */
package com.zallerex.mobikeapp.ebike.util

import android.support.annotation.DrawableRes
import android.support.annotation.IntRange
import com.zallerex.android.getAppResources
import com.zallerex.mobikeapp.R

object EBikeDisplayUtils {
    @DrawableRes
    fun getEbikeBatteryDrawable(@IntRange(from = 0, to = 9) battery: Int): Int {
        // Any value outside 0 to 8, negatives included, falls to the full ebike_battery_9 icon.
        return when (battery) {
            0 -> R.drawable.ebike_battery_0
            1 -> R.drawable.ebike_battery_1
            2 -> R.drawable.ebike_battery_2
            3 -> R.drawable.ebike_battery_3
            4 -> R.drawable.ebike_battery_4
            5 -> R.drawable.ebike_battery_5
            6 -> R.drawable.ebike_battery_6
            7 -> R.drawable.ebike_battery_7
            8 -> R.drawable.ebike_battery_8
            else -> R.drawable.ebike_battery_9
        }
    }

    @DrawableRes
    fun getBatteryDrawable(battery: Int): Int {
        // Segment n maps to the drawable for (n + 1) × 10 percent, so 0 gives battery_10. Any
        // other value outside 0 to 8 gives battery_100.
        return when (battery) {
            0 -> R.drawable.battery_10
            1 -> R.drawable.battery_20
            2 -> R.drawable.battery_30
            3 -> R.drawable.battery_40
            4 -> R.drawable.battery_50
            5 -> R.drawable.battery_60
            6 -> R.drawable.battery_70
            7 -> R.drawable.battery_80
            8 -> R.drawable.battery_90
            else -> R.drawable.battery_100
        }
    }

    fun formatDistance(distanceInMetre: Int): String {
        return when {
            // Zero and negative distances show as 1 metre.
            distanceInMetre <= 1 -> getAppResources().getString(
                R.string.zallerex_meter_placeholder,
                1
            )
            distanceInMetre < 1000 -> getAppResources().getString(
                R.string.zallerex_meter_placeholder, distanceInMetre
            )
            // Kilometres keep a fraction here: 2500 gives 2500 / 1000f = 2.5.
            distanceInMetre < 10000 -> getAppResources().getString(
                R.string.zallerex_kilometre_placeholder,
                distanceInMetre / 1000f
            )
            // Integer division truncates here: 25600 gives 25 km.
            distanceInMetre < 100000 -> getAppResources().getString(
                R.string.zallerex_spock_mileage,
                distanceInMetre / 1000
            )
            else -> getAppResources().getString(
                R.string.zallerex_ebike_beyond_100_kilometers
            )
        }
    }

    fun formatShortDistance(distanceInMetre: Int): String {
        return when {
            distanceInMetre <= 1 -> getAppResources().getString(
                R.string.zallerex_meter_placeholder,
                1
            )
            distanceInMetre < 1000 -> getAppResources().getString(
                R.string.zallerex_meter_placeholder,
                distanceInMetre
            )
            // Unlike formatDistance, 3000 itself still shows in kilometres, and anything longer
            // returns an empty string.
            distanceInMetre <= 3000 -> getAppResources().getString(
                R.string.zallerex_kilometre_placeholder,
                distanceInMetre / 1000f
            )
            else -> ""
        }
    }

    /**
     * Scales a 0 to 100 percentage to 0 to 9 segments, truncating: 100 gives 9, 50 gives 4 (from
     * 4.5), and 10 gives 0 (from 0.9). The result feeds the drawable lookups above.
     */
    fun batteryLevelToSegments(level: Int): Int = (9 * (level / 100.0)).toInt()

    fun formatRidingTime(ridingSeconds: Int): String {
        return when {
            // Up to one minute, zero and negatives included, shows as 1 min. Below an hour the
            // minutes truncate, so 150 s gives 2.
            ridingSeconds <= 60 -> getAppResources().getString(
                R.string.zallerex_result_riding_time_min, 1
            )
            ridingSeconds < 3600 -> getAppResources().getString(
                R.string.zallerex_result_riding_time_min, ridingSeconds / 60
            )
            // 5400 s gives minute 90, shown as 1 hour 30 minutes. A day or longer returns an empty
            // string.
            ridingSeconds < 86400 -> {
                val minute = ridingSeconds / 60
                getAppResources().getString(
                    R.string.zallerex_result_riding_time, minute / 60, minute % 60
                )
            }
            else -> ""
        }
    }
}
