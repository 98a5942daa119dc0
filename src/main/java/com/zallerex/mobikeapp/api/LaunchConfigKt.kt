/*
 * Treats a launch config as fresh unless its stale field equals 1.
 */
package com.zallerex.mobikeapp.api

import com.zallerex.mobikeapp.data.LaunchConfig

val LaunchConfig.isFresh:Boolean get() = stale != 1
