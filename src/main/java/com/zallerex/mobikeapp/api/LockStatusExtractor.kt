/*
 * Unwraps a LockStatusResponse to its data field, returning the same LockStatusInfo instance it
 * holds.
 */
package com.zallerex.mobikeapp.api

import com.zallerex.mobikeapp.data.LockStatusInfo
import com.zallerex.mobikeapp.data.LockStatusResponse
import io.reactivex.functions.Function

internal object LockStatusExtractor : Function<LockStatusResponse, LockStatusInfo> {
    override fun apply(response: LockStatusResponse): LockStatusInfo {
        return response.data
    }
}
