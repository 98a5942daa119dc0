/*
 * Carries one report id and its extra parameters as a single value.
 */
package com.zallerex.mobikeapp.event

data class BleUnlockStatisticData(val bId: String, val extendsMap: Map<String, Any>)
