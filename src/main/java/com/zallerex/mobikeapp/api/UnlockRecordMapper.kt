/*
 * Rebuilds an UnlockSuccess with BikeType.SPOCK and the tempStopMax of the given UnlockResponse,
 * whatever the incoming bike type was. The incoming orderId and showLockStuck flag are kept.
 */
package com.zallerex.mobikeapp.api

import com.zallerex.mobikeapp.api.UnlockResult.UnlockSuccess
import com.zallerex.mobikeapp.data.BikeType
import com.zallerex.mobikeapp.data.UnlockResponse
import io.reactivex.functions.Function

internal class UnlockRecordMapper(
    private val response: UnlockResponse
) : Function<UnlockSuccess, UnlockResult> {

    override fun apply(t: UnlockSuccess): UnlockResult {
        return UnlockSuccess(t.orderId,
                             t.showLockStuck,
                             BikeType.SPOCK,
                             response.data.tempStopMax)
    }
}
