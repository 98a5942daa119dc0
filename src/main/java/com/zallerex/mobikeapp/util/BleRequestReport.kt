/*
 * Saves the most recent BLE request as serialized JSON under one preferences key, and each call
 * overwrites the last. The write runs only when the returned Completable is subscribed, on
 * whatever scheduler the subscriber uses.
 */
@file:JvmName("BleRequestReport")

package com.zallerex.mobikeapp.util

import android.content.Context
import com.zallerex.android.app.AppContext
import com.zallerex.mobikeapp.data.BLERequestParams
import io.reactivex.Completable

private const val PREFS = "ble_request"
private const val KEY_LAST = "last_request"

/**
 * Keeps the last Bluetooth request of a ride (its order, bike, place, lock address, command and
 * kind) in the preferences "ble_request", as JSON.
 */
fun reportBleRequest(params: BLERequestParams): Completable = Completable.fromAction {
    AppContext.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
        .putString(KEY_LAST, BLERequestParams.serialize(params))
        .apply()
}
