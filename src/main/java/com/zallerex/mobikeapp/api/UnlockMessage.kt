/*
 * Holds an unlock message type, which defaults to "http" when omitted.
 */
package com.zallerex.mobikeapp.api

data class UnlockMessage(
    val type: String = "http"
)
