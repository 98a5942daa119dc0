package com.zallerex.app.debug

import com.zallerex.mobikeapp.ui.home.HomeFragment

fun HomeFragment.createDebugItems() {
    // Intentionally empty: no debug items in this build.
}
