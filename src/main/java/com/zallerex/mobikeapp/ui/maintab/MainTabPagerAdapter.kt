/*
 * Supplies the main tab pager with one lazily created fragment per tab model. A position maps to
 * that tab's id, and the id picks the fragment type. Titles, count and selection state are read
 * from the same tabs list.
 */
package com.zallerex.mobikeapp.ui.maintab

import android.support.v4.app.Fragment
import com.zallerex.infrastructure.basic.IndexPredicate
import com.zallerex.infrastructure.basic.LazyFragmentPagerAdapter
import com.zallerex.mobikeapp.car.index.CarIndexFragment
import com.zallerex.mobikeapp.car.tab.TabModel
import com.zallerex.mobikeapp.car.trip.RideTabs
import com.zallerex.mobikeapp.carpool.index.CarPoolUIIndexFragment
import com.zallerex.mobikeapp.ebike.EBikeFragment
import com.zallerex.mobikeapp.minibus.ui.MiniBusFragment
import com.zallerex.mobikeapp.mocar.ui.MocarIndexFragment
import com.zallerex.mobikeapp.taxi.index.TaxiIndexFragment
import com.zallerex.mobikeapp.ui.home.HomeFragment

class MainTabPagerAdapter : LazyFragmentPagerAdapter(), IndexPredicate {

    /**
     * Must be assigned before the pager asks for its count or items, because reading a lateinit
     * property before assignment throws.
     */
    lateinit var tabs: List<TabModel>

    override fun createFragment(position: Int): Fragment {
        // The Long id is converted back to Int so it can be matched against the ride tab
        // constants.
        val tab = getItemId(position).toInt()
        return when (tab) {
            RideTabs.BIKE -> HomeFragment()
            RideTabs.CARPOOL -> CarPoolUIIndexFragment.newInstance("", RideTabs.CARPOOL)
            RideTabs.PREMIER -> CarIndexFragment.newInstance("", RideTabs.PREMIER)
            // Opens the car index with the premier tab id as well
            RideTabs.PREMIER_ALT -> CarIndexFragment.newInstance("", RideTabs.PREMIER)
            RideTabs.CAR_SHARING -> MocarIndexFragment()
            RideTabs.E_BIKE -> EBikeFragment()
            RideTabs.TAXI -> TaxiIndexFragment.newInstance("", RideTabs.TAXI)
            RideTabs.MINI_BUS -> MiniBusFragment()
            else -> Fragment()
        }
    }

    override fun getItemId(position: Int): Long {
        return tabs[position].tabId.toLong()
    }

    override fun getPageTitle(position: Int): CharSequence = tabs[position].title


    override fun getCount() = tabs.size

    /**
     * Reports whether the tab at this index is marked selected; an index outside the list throws.
     */
    override fun test(index: Int): Boolean = tabs[index].selected
}
