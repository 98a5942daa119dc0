// Stand-in for the trip evaluation widget library (com.evaluate), which no registry serves: the
// evaluation panel, built from plain views.
package com.evaluate.view

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.evaluate.model.EvaluateRateTags
import com.evaluate.model.EvaluateTag

/**
 * Stars, the word for the rating, the tags offered for it, a comment and a submit button; in View
 * mode nothing can be changed and the submit button is hidden.
 */
class EvaluateView(context: Context) : LinearLayout(context), IEvaluateView {

    private val extendContainer = FrameLayout(context)
    private val stars = LinearLayout(context)
    private val description = TextView(context)
    private val tagArea = LinearLayout(context)
    private val comment = EditText(context)
    private val submit = Button(context)
    private var listener: IEvaluateView.EvaluateListener? = null
    private var mode = IEvaluateView.Mode.Rating
    private var rate = 0
    private var rateTags: List<EvaluateRateTags> = emptyList()
    private var descriptions: List<String>? = null
    private var shownTags: List<EvaluateTag> = emptyList()

    init {
        orientation = VERTICAL
        extendContainer.visibility = GONE
        addView(extendContainer)
        for (i in 1..5) {
            val star = TextView(context)
            star.setOnClickListener { if (mode == IEvaluateView.Mode.Rating) onStar(i) }
            stars.addView(star)
        }
        addView(stars)
        addView(description)
        tagArea.orientation = VERTICAL
        addView(tagArea)
        addView(comment)
        submit.text = "Submit"
        submit.setOnClickListener {
            if (rate > 0) {
                listener?.onSubmit(rate, shownTags.filter { it.isSelected }, comment.text.toString())
            } else {
                listener?.onSubmitDisable()
            }
        }
        addView(submit)
        drawRate()
    }

    private fun onStar(i: Int) {
        rate = i
        listener?.onRateChange(i)
        showTags(rateTags.firstOrNull { it.rate == i }?.tags ?: emptyList())
        drawRate()
    }

    private fun drawRate() {
        for (i in 0 until stars.childCount) {
            (stars.getChildAt(i) as TextView).text = if (i < rate) "\u2605" else "\u2606"
        }
        description.text = descriptions?.getOrNull(rate - 1) ?: ""
        submit.isEnabled = rate > 0
    }

    private fun showTags(tags: List<EvaluateTag>) {
        shownTags = tags
        tagArea.removeAllViews()
        tags.forEachIndexed { position, tag ->
            val view = TextView(context)
            view.text = tag.text
            view.isSelected = tag.isSelected
            view.setOnClickListener {
                if (mode == IEvaluateView.Mode.Rating) {
                    tag.isSelected = !tag.isSelected
                    view.isSelected = tag.isSelected
                    listener?.onEvaluateTagSelectChange(position, tag, tag.isSelected)
                }
            }
            tagArea.addView(view)
        }
    }

    override fun getView(): View = this

    override fun setEvaluateListener(listener: IEvaluateView.EvaluateListener?) {
        this.listener = listener
    }

    override fun setMode(mode: IEvaluateView.Mode) {
        this.mode = mode
        comment.isEnabled = mode == IEvaluateView.Mode.Rating
        submit.visibility = if (mode == IEvaluateView.Mode.Rating) VISIBLE else GONE
    }

    override fun hasExtendView(has: Boolean) {
        extendContainer.visibility = if (has) VISIBLE else GONE
    }

    override fun addExtendView(view: View) {
        extendContainer.removeAllViews()
        extendContainer.addView(view)
    }

    override fun setRate(rate: Int) {
        this.rate = rate
        drawRate()
    }

    override fun setTags(tags: List<EvaluateTag>?) {
        showTags(tags ?: emptyList())
    }

    override fun setCommentContent(content: String) {
        comment.setText(content)
    }

    override fun showSubmited() {
        setMode(IEvaluateView.Mode.View)
    }

    override fun setTagAreaVisibility(visible: Boolean) {
        tagArea.visibility = if (visible) VISIBLE else GONE
    }

    override fun setRateTags(tags: List<EvaluateRateTags>) {
        rateTags = tags
        if (rate > 0) {
            showTags(rateTags.firstOrNull { it.rate == rate }?.tags ?: emptyList())
        }
    }

    override fun setRateDescriptions(descriptions: List<String>?) {
        this.descriptions = descriptions
        drawRate()
    }
}
