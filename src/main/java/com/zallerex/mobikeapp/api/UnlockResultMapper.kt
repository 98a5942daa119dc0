/*
 * Wraps each UnlockResponse in a BleUnlockSession.UnlockRequestResult so that the response can
 * flow through the session's stream type.
 */
package com.zallerex.mobikeapp.api

import com.zallerex.mobikeapp.api.BleUnlockSession.UnlockRequestResult
import com.zallerex.mobikeapp.data.UnlockResponse
import io.reactivex.functions.Function

internal object UnlockResultMapper : Function<UnlockResponse, UnlockRequestResult> {
    override fun apply(t: UnlockResponse): UnlockRequestResult = UnlockRequestResult(t)
}
