/*
 * Callbacks from the result presenter: tags grouped by rating, a nullable driver, and a success or
 * failure signal after an evaluation is sent.
 */
package com.zallerex.mobikeapp.taxi.trip.result

import com.evaluate.model.EvaluateRateTags
import com.zallerex.mobikeapp.car.api.response.DriverInfo

/**
 * The taxi result screen as its presenter sees it: the rating tags, the driver and the outcome of
 * an evaluation.
 */
interface TaxiResultView {
    fun showRateTags(tags: List<EvaluateRateTags>)

    fun showDriverInfo(driverInfo: DriverInfo?)

    fun onEvaluateSuccess()

    fun onEvaluateFailure()
}
