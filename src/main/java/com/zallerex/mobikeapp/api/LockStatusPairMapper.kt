/*
 * Logs each lock status through NetworkLogger, then pairs it with the fixed UnlockMessage given at
 * construction. Later steps thereby keep the message's source type.
 */
package com.zallerex.mobikeapp.api

import com.dianping.networklog.NetworkLogger
import com.zallerex.mobikeapp.data.LockStatusInfo
import io.reactivex.functions.Function

internal class LockStatusPairMapper(
    private val type: UnlockMessage
) : Function<LockStatusInfo, Pair<UnlockMessage, LockStatusInfo>> {

    override fun apply(status: LockStatusInfo): Pair<UnlockMessage, LockStatusInfo> {
        NetworkLogger.log("user lock status $status", 3)
        return Pair(type, status)
    }
}
