/*
 * Fetches rating feedback tags for a city and groups them by star level before handing them to the
 * view. Five server lists are each wrapped as items and put into a numbered group. The groups are
 * passed to onTagsLoaded only when the reply parses, and the view reference can be cleared by its
 * owner to stop delivery.
 */
package com.zallerex.mobikeapp.car.trip.result

import com.evaluate.model.EvaluateTag
import com.zallerex.mobikeapp.car.EvaluateSubmitCallback
import com.zallerex.mobikeapp.car.EvaluateTagsCallback
import com.zallerex.mobikeapp.car.api.TripApi
import com.zallerex.mobikeapp.car.api.response.taxi.EvaluateResponse
import com.zallerex.mobikeapp.car.utils.TaxiLogger
import com.zallerex.mobikeapp.net.network.restClient.RequestResult
import com.zallerex.mobikeapp.net.network.restClient.RestClientBase
import com.zallerex.mobikeapp.taxi.trip.result.EvaluateTagGroup
import com.zallerex.mobikeapp.taxi.trip.result.EvaluateTagItem
import timber.log.Timber

class CarResultPresenter(view: EvaluateTagsCallback?) : EvaluateSubmitCallback {

    var view: EvaluateTagsCallback? = view

    /**
     * A null city skips the request entirely, so the view is never called back.
     */
    override fun onText(cityName: String?) {
        if (cityName != null) {
            TripApi.submitCarFeedback(cityName, object : RestClientBase() {
                override fun onSuccess(response: RequestResult?) {
                    Timber.d("evaluate success ")
                    TaxiLogger.log(response, "evaluate sign", "success")
                    val feedBackResponse: String? = response?.result?.key
                    // A null or unparsable reply leaves the view untouched.
                    val evaluateResponse = EvaluateResponse.parse(feedBackResponse)
                    if (evaluateResponse != null) {
                        // Five groups are always built, in order 1 to 5, because orEmpty turns a
                        // null list into an empty group. For example, two tags in evaluateOne and
                        // a null evaluateTwo give group 1 with two items and an empty group 2.
                        val feedBackTags = mutableListOf<EvaluateTagGroup>()
                        var tags = mutableListOf<EvaluateTagItem>()
                        for (tag in evaluateResponse.evaluateOne.orEmpty()) {
                            tags.add(EvaluateTagItem(tag))
                        }
                        feedBackTags.add(EvaluateTagGroup(1, tags))
                        // A fresh list is made for each group, instead of clearing, so the list
                        // already handed to the previous group is not changed afterward.
                        tags = mutableListOf()
                        for (tag in evaluateResponse.evaluateTwo.orEmpty()) {
                            tags.add(EvaluateTagItem(tag))
                        }
                        feedBackTags.add(EvaluateTagGroup(2, tags))
                        tags = mutableListOf()
                        for (tag in evaluateResponse.evaluateThree.orEmpty()) {
                            tags.add(EvaluateTagItem(tag))
                        }
                        feedBackTags.add(EvaluateTagGroup(3, tags))
                        tags = mutableListOf()
                        for (tag in evaluateResponse.evaluateFour.orEmpty()) {
                            tags.add(EvaluateTagItem(tag))
                        }
                        feedBackTags.add(EvaluateTagGroup(4, tags))
                        tags = mutableListOf()
                        for (tag in evaluateResponse.evaluateFive.orEmpty()) {
                            tags.add(EvaluateTagItem(tag))
                        }
                        feedBackTags.add(EvaluateTagGroup(5, tags))
                        // When the activity has cleared the view, the built groups are dropped.
                        view?.onTagsLoaded(feedBackTags)
                    }
                }

                override fun onFailure(response: RequestResult?) {
                    // Failure is only logged; the view is not notified, so the tag area stays as
                    // it was.
                    Timber.d("evaluate failure " + response)
                }
            })
        }
    }

    override fun onEvaluateSubmitted(orderID: String, starCount: Int, tags: List<EvaluateTag>?, content: String) {

    }
}
