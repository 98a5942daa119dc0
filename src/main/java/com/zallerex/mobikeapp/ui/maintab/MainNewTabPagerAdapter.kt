/*
 * Feeds a tabbed pager from the tabs list, building one fragment per tab from its trip type. It
 * also exposes each tab's title and red-dot flag. indexOfTripType maps a trip type back to a pager
 * position.
 */
package com.zallerex.mobikeapp.ui.maintab

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.zallerex.infrastructure.basic.IndexPredicate
import com.zallerex.mobikeapp.car.index.CarIndexFragment
import com.zallerex.mobikeapp.car.trip.RideTabs
import com.zallerex.mobikeapp.carpool.index.CarPoolUIIndexFragment
import com.zallerex.mobikeapp.data.TabItem
import com.zallerex.mobikeapp.ebike.EBikeFragment
import com.zallerex.mobikeapp.escooter.EScooterFragment
import com.zallerex.mobikeapp.minibus.ui.MiniBusFragment
import com.zallerex.mobikeapp.mocar.ui.MocarIndexFragment
import com.zallerex.mobikeapp.taxi.index.TaxiIndexFragment
import com.zallerex.mobikeapp.ui.home.HomeFragment

class MainNewTabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm), IndexPredicate {

  var tabs: List<TabItem> = listOf()

  /**
   * Both PREMIER and PREMIER_ALT open a CarIndexFragment set to PREMIER; a trip type that matches
   * no branch gets an empty Fragment.
   */
  override fun getItem(position: Int) = tabs[position].tripType.run {

    when {
      this == RideTabs.BIKE -> HomeFragment()
      this == RideTabs.CARPOOL -> CarPoolUIIndexFragment.newInstance("", RideTabs.CARPOOL)
      this == RideTabs.PREMIER -> CarIndexFragment.newInstance("", RideTabs.PREMIER)
      this == RideTabs.PREMIER_ALT -> CarIndexFragment.newInstance("", RideTabs.PREMIER)
      this == RideTabs.CAR_SHARING -> MocarIndexFragment()
      this == RideTabs.E_BIKE -> EBikeFragment()

      this == RideTabs.TAXI -> TaxiIndexFragment.newInstance("", RideTabs.TAXI)

      this == RideTabs.MINI_BUS -> MiniBusFragment()
      this == RideTabs.E_SCOOTER -> EScooterFragment()

      else -> Fragment()
    }

  }

  /**
   * FragmentPagerAdapter reuses fragments by this id, so a fragment stays tied to its position,
   * not to its trip type.
   */
  override fun getItemId(position: Int): Long = position.toLong()

  override fun getPageTitle(position: Int): CharSequence = tabs.get(position).title

  override fun getCount() = tabs.size

  /**
   * The IndexPredicate check is true when the tab at this position shows a red point.
   */
  override fun test(position: Int): Boolean = tabs.get(position).isRedPoint

  /**
   * @return index of target type, -1 if not found
   */
  fun indexOfTripType(type: Int) : Int {

    // Returns the position of the first tab with the given trip type; an empty list gives -1.
    for (tabItem in tabs) {
      if (tabItem.tripType == type) {
        return tabs.indexOf(tabItem)
      }
    }

    return -1
  }

}
