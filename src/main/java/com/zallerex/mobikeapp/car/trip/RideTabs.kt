/*
 * Turns numeric trip types into localized tab titles and builds the list of ride tabs.
 * createDefaultTabs and localizeTabs both get their titles from getTabName using the app context.
 * localizeTabs orders the given tabs by sequence and replaces every title, so a tab whose tripType
 * is not listed in getTabName ends up with an empty title.
 */
package com.zallerex.mobikeapp.car.trip

import android.content.Context
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.app.zallerexApp
import com.zallerex.mobikeapp.data.TabItem

object RideTabs {
    const val PREMIER = 0
    const val PREMIER_ALT = 1
    const val CARPOOL = 2
    const val TAXI = 3
    const val CAR_SHARING = 4
    const val BMT = 5
    const val E_BIKE = 6
    const val MINI_BUS = 8
    const val E_SCOOTER = 15
    const val BIKE = 99
    // The car tab: the tab whose page is CarIndexFragment (MainTabPagerAdapter).
    const val CAR_TAB = PREMIER

    /**
     * Any type without a branch here, such as 7, gets an empty string rather than an error.
     */
    fun getTabName(ctx: Context, type: Int): String {
        return when (type) {
            BIKE -> ctx.getString(R.string.ridehailing_index_tab_bike)
            PREMIER -> ctx.getString(R.string.ridehailing_index_tab_premier)
            // PREMIER_ALT shares PREMIER's title, so both tabs read the same.
            PREMIER_ALT -> ctx.getString(R.string.ridehailing_index_tab_premier)
            CARPOOL -> ctx.getString(R.string.ridehailing_index_tab_carpool)
            TAXI -> ctx.getString(R.string.ridehailing_index_tab_taxi)
            BMT -> ctx.getString(R.string.zallerex_ridehailing_index_tab_bmt)
            CAR_SHARING -> ctx.getString(R.string.ridehailing_index_tab_carsharing)
            E_BIKE -> ctx.getString(R.string.ridehailing_index_tab_e_bike)
            MINI_BUS -> ctx.getString(R.string.ridehailing_index_tab_mini_bus)
            E_SCOOTER -> ctx.getString(R.string.ridehailing_index_tab_e_scooter)
            else -> ""
        }
    }

    class SequenceComparator : Comparator<TabItem> {
        override fun compare(first: TabItem, second: TabItem): Int {
            return compareValues(first.sequence, second.sequence)
        }
    }

    fun createDefaultTabs(): List<TabItem> {
        // Only a single bike tab exists by default, and its title is resolved when the list is
        // built.
        return mutableListOf(
                TabItem(getTabName(zallerexApp, BIKE), BIKE, 1, true, false)
        )
    }

    fun localizeTabs(items: List<TabItem>): List<TabItem> {
        // sortedWith is stable, so tabs with equal sequence keep their input order, and the input
        // list is left unchanged.
        return items.sortedWith(SequenceComparator())
                .map {
                    val newTitle = getTabName(zallerexApp, it.tripType)
                    // copy keeps every field except title, so tripType and the other flags carry
                    // over as they were.
                    return@map it.copy(title = newTitle)
                }
    }
}
