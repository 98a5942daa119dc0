/*
 * Converts a LockStateApiResponse into LockStatusInfo by copying data.status and using an empty
 * string for the second field.
 */
package com.zallerex.mobikeapp.api

import com.zallerex.mobikeapp.data.LockStateApiResponse
import com.zallerex.mobikeapp.data.LockStatusInfo
import io.reactivex.functions.Function

internal object LockStateMapper : Function<LockStateApiResponse, LockStatusInfo> {
    override fun apply(t: LockStateApiResponse): LockStatusInfo {
        return LockStatusInfo(t.data.status, "")
    }
}
