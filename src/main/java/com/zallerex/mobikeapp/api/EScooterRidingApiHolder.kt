/*
 * Creates one RidingStateManager on first access and returns that same instance to every caller.
 */
package com.zallerex.mobikeapp.api

object EScooterRidingApiHolder {
    val escooterRidingApi: RidingStateManager by lazy { RidingStateManager() }
}
