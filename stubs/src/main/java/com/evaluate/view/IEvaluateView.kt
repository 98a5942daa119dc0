// Stand-in for the trip evaluation widget library (com.evaluate), which no registry serves: the
// evaluation panel's contract, written from the app's callers.
package com.evaluate.view

import android.view.View
import com.evaluate.model.EvaluateRateTags
import com.evaluate.model.EvaluateTag

/**
 * A panel where the rider gives a trip 1 to 5 stars, picks tags offered for that rating and writes
 * a comment; in View mode it shows a submitted evaluation.
 */
interface IEvaluateView {

    enum class Mode { Rating, View }

    interface EvaluateListener {
        fun onRateChange(rate: Int)
        fun onEvaluateTagSelectChange(position: Int, tag: EvaluateTag, isSelect: Boolean)
        fun hasEvaluateData(): Boolean
        fun onSubmit(rate: Int, tags: List<EvaluateTag>?, comment: String)
        fun onSubmitDisable()
        fun onLoadData()
        fun onSwitchToEvaluate()
    }

    fun getView(): View
    fun setEvaluateListener(listener: EvaluateListener?)
    fun setMode(mode: Mode)
    fun hasExtendView(has: Boolean)
    fun addExtendView(view: View)
    fun setRate(rate: Int)
    fun setTags(tags: List<EvaluateTag>?)
    fun setCommentContent(content: String)
    fun showSubmited()
    fun setTagAreaVisibility(visible: Boolean)
    fun setRateTags(tags: List<EvaluateRateTags>)
    fun setRateDescriptions(descriptions: List<String>?)
}
