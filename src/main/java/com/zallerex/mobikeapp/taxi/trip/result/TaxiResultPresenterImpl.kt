/*
 * Fetches rating tags and submits a trip rating over TripApi, reporting back to a TaxiResultView.
 * The tag reply is parsed into an EvaluateResponse and regrouped into five EvaluateTagGroup
 * entries, one per star level, which the view receives as rate tags. The view is a public nullable
 * field so the activity can clear it, and every callback goes through view?.
 */
package com.zallerex.mobikeapp.taxi.trip.result

import com.evaluate.model.EvaluateTag
import com.zallerex.mobikeapp.car.api.TripApi
import com.zallerex.mobikeapp.car.api.response.taxi.EvaluateResponse
import com.zallerex.mobikeapp.car.utils.TaxiLogger
import com.zallerex.mobikeapp.net.network.restClient.RequestResult
import com.zallerex.mobikeapp.net.network.restClient.RestClientBase
import timber.log.Timber

class TaxiResultPresenterImpl(var view: TaxiResultView?) : TaxiResultPresenter {

    /**
     * Nothing is requested for a null argument. On failure the error is only logged, so
     * showRateTags is not called and this path shows no tag area.
     */
    override fun fetchEvaluateTags(orderId: String?) {
        if (orderId != null) {
            TripApi.submitTaxiFeedback(orderId, object : RestClientBase() {
                override fun onSuccess(requestResult: RequestResult?) {
                    Timber.d("evaluate success ")
                    TaxiLogger.log(requestResult, "evaluate sign", "success")
                    val result = requestResult?.result
                    val data = EvaluateResponse.parse(result?.key)
                    if (data != null) {
                        // All five groups are always added, even if empty; e.g. evaluateOne =
                        // ["a","b"] and evaluateTwo null give group 1 with two items and group 2
                        // with none.
                        val list = ArrayList<EvaluateTagGroup>()

                        var tagsStar: MutableList<EvaluateTagItem> = ArrayList()
                        for (i  in 0 until (data!!.evaluateOne?.size ?: 0)) {
                            tagsStar.add(EvaluateTagItem(data!!.evaluateOne!!.get(i)))
                        }
                        list.add(EvaluateTagGroup(1, tagsStar))
                        // A fresh list is made for each star level because the previous one now
                        // belongs to its group; reusing it would merge the levels.
                        tagsStar= mutableListOf()
                        for (i  in 0 until (data!!.evaluateTwo?.size ?: 0)) {
                            tagsStar.add(EvaluateTagItem(data!!.evaluateTwo!!.get(i)))
                        }
                        list.add(EvaluateTagGroup(2, tagsStar))
                        tagsStar= mutableListOf()
                        for (i  in 0 until (data!!.evaluateThree?.size ?: 0)) {
                            tagsStar.add(EvaluateTagItem(data!!.evaluateThree!!.get(i)))
                        }
                        list.add(EvaluateTagGroup(3, tagsStar))
                        tagsStar= mutableListOf()
                        for (i  in 0 until (data!!.evaluateFour?.size ?: 0)) {
                            tagsStar.add(EvaluateTagItem(data!!.evaluateFour!!.get(i)))
                        }
                        list.add(EvaluateTagGroup(4, tagsStar))
                        tagsStar= mutableListOf()
                        for (i  in 0 until (data!!.evaluateFive?.size ?: 0)) {
                            tagsStar.add(EvaluateTagItem(data!!.evaluateFive!!.get(i)))
                        }
                        list.add(EvaluateTagGroup(5, tagsStar))


                        view?.showRateTags(list)
                    }
                }

                override fun onFailure(requestResult: RequestResult?) {
                    Timber.d("evaluate failure $requestResult")
                }
            })
        }
    }

    /**
     * Score, tags and text are forwarded unchanged; the reply body is not examined, so any
     * transport success counts as a successful rating.
     */
    override fun submitEvaluate(oid: String, score: Int, tags: List<EvaluateTag>?, common: String) {
        TripApi.submitTripRating(oid, score, tags, common, object : RestClientBase() {
            override fun onSuccess(requestResult: RequestResult?) {
                view?.onEvaluateSuccess()
            }

            override fun onFailure(requestResult: RequestResult?) {
                view?.onEvaluateFailure()
            }
        })
    }

    override fun skipEvaluate(oid: String) {
    }
}
