package com.zallerex.mobikeapp.api

import com.zallerex.mobikeapp.data.UnlockInfo
import com.zallerex.mobikeapp.data.WarnMessage

/**
 * Sealed, so every handled event is one of these six cases.
 */
sealed class UnlockEvent {

    data class OutOfCityAreaUnlockAgain(
        val info: UnlockInfo
    ) : UnlockEvent()

    data class SpockConfirm(
        val info: UnlockInfo
    ) : UnlockEvent()

    /**
     * Unlike the other events, info is private here, so handlers can match this case but cannot
     * read its info.
     */
    data class SpockNotSupportUnlock(
        private val info: UnlockInfo
    ) : UnlockEvent()

    data class NotSupportUnlock(
        val info: UnlockInfo
    ) : UnlockEvent()

    /**
     * A message for the rider about this unlock (the server's, or a fee notice).
     */
    data class UnlockMessage(
        val info: UnlockInfo
    ) : UnlockEvent()

    data class WarnUser(
        val messages: List<WarnMessage>
    ) : UnlockEvent()
}
