/*
 * Three actions of the result screen; only fetchEvaluateTags accepts a null order id, while submit
 * and skip need one.
 */
package com.zallerex.mobikeapp.taxi.trip.result

import com.evaluate.model.EvaluateTag

/**
 * Loads the rating tags of a finished taxi trip and sends the rider's evaluation.
 */
interface TaxiResultPresenter {
    fun fetchEvaluateTags(orderId: String?)

    fun submitEvaluate(oid: String, score: Int, tags: List<EvaluateTag>?, common: String)

    fun skipEvaluate(oid: String)
}
