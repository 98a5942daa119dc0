/*
 * Attaches a fragment pager adapter to a NoScrollViewPager, then tells the adapter its data
 * changed so the pager lays out its pages.
 */
package com.zallerex.mobikeapp.passport.activity

import android.support.v4.app.FragmentPagerAdapter
import com.zallerex.view.NoScrollViewPager

fun bindAdapter(viewPager: NoScrollViewPager, adapter: FragmentPagerAdapter){
    viewPager.adapter = adapter
    adapter.notifyDataSetChanged()
}
