/*
 * Wraps either host in a new HomeDialogs on each call; nothing is cached.
 */
package com.zallerex.mobikeapp.ui.home

internal fun RidingLayoutLogic.dialogs() = HomeDialogs(this)

fun HomeFragment.dialogs() = HomeDialogs(this)
