/*
 * Records in a private preferences file whether each order has been shown, storing a flag under
 * the order id with a fixed prefix.
 */
package com.zallerex.mobikeapp.carpool

import android.content.Context
import android.content.SharedPreferences
import com.zallerex.android.app.androidApp

object CarpoolPrefs {
    private val PREFS_NAME = "CARPOOL"
    private fun getPrefs(): SharedPreferences =
        androidApp.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private fun toPrefKey(orderId: String): String {
        return "co$orderId"
    }

    fun markOrderShown(orderId: String) {
        getPrefs().edit().putInt(toPrefKey(orderId), 1).apply()
    }

    /**
     * Returns 1 once markOrderShown ran for this id, otherwise 0.
     */
    fun isOrderShown(orderId: String): Int = getPrefs().getInt(toPrefKey(orderId), 0)
}
