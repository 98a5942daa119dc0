/*
 * Wraps PaymentApi's points calls for the signed-in user on BaseRepository's schedulers, each
 * reduced to one Single; singleOrError fails it when the call emits no response or more than one.
 */
package com.zallerex.app.repo

import com.zallerex.app.api.PaymentApi
import com.zallerex.app.api.base.ResponseBase
import com.zallerex.app.repo.base.BaseRepository
import io.reactivex.Single
import zallerex.android.common.services.ServiceLocator

class PayRepository(private val api: PaymentApi) : BaseRepository() {

    /**
     * Read afresh on every call.
     */
    private val userId: String
        get() = ServiceLocator.getInstance().userProvider().userId

    /** Opens the points account of the signed-in user. */
    fun openPoints(): Single<ResponseBase> = applySchedulers(api.openScore(userId)).singleOrError()

    /** Pays the card with points. */
    fun payWithPoints(payType: Int, totalFee: Long, cardId: String): Single<ResponseBase> =
            applySchedulers(api.payWithPoints(userId, payType, totalFee, cardId)).singleOrError()
}
