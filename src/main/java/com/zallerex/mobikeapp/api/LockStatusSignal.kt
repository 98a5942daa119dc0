/*
 * Each signal is a singleton with no data, so a check by type or identity tells them apart.
 */
package com.zallerex.mobikeapp.api

/**
 * What prompted a lock status query while waiting for an unlock: the poll timer, a push message
 * or an MQTT notice.
 */
sealed class LockStatusSignal {
    object Tick : LockStatusSignal()
    object Push : LockStatusSignal()
    object Mqtt : LockStatusSignal()
}
