/*
 * Pairs the footer button state with a phone; postFooter fills the phone only for SharedState.
 */
package com.zallerex.mobikeapp.wallet

data class FooterData(val state: ConvertButtonState, val phone: String)
