/*
 * Reads the default NFC adapter; a device without one gives false before isEnabled is asked.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import android.content.Context
import android.nfc.NfcAdapter

/**
 * Whether the phone can read a bike's NFC tag: it has an NFC adapter and NFC is on.
 */
class NfcSupportChecker(private val context: Context) {

    fun check(): Boolean {
        val adapter = NfcAdapter.getDefaultAdapter(context) ?: return false
        return adapter.isEnabled
    }
}
