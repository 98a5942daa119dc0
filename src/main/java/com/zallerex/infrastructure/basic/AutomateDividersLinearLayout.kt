/*
 * Hides divider children of this linear layout so a divider shows only after a visible content
 * child, recomputed just before each layout pass. A child counts as a divider when its fixed
 * layout height is 0 to 2dp, and children in noDividerChilds keep the divider after them hidden.
 */
package com.zallerex.infrastructure.basic

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.zallerex.android.density
import com.zallerex.android.setVisibleOrGone

class AutomateDividersLinearLayout : BaseLinearLayout {
    /**
     * List of child that NOT
     * contains divider even if it is visible
     */
    var noDividerChilds: List<View> = emptyList()

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Visibility is settled before super.onLayout positions the children.
        hideExtraDividers()
        super.onLayout(changed, l, t, r, b)
    }

    private fun hideExtraDividers() {
        var visibleChild = false
        var endingDivider: View? = null
        for (child in AutomateDividersChildIterator(this)) {
            if (child.isDividerSized()) {
                if (visibleChild) endingDivider = child
                // A divider shows only if a visible, non-excluded content child came since the
                // last divider; e.g. content, divider, divider shows the first and hides the
                // second.
                child.setVisibleOrGone(visibleChild)
                visibleChild = false
            } else if (child.visibility == VISIBLE) {
                visibleChild = !noDividerChilds.contains(child)
                endingDivider = null
            }
        }
        // A visible divider with no content after it would trail the list, so it is hidden.
        if (endingDivider != null && endingDivider.visibility != GONE) endingDivider.visibility = GONE
    }

    private class AutomateDividersChildIterator(private val group: ViewGroup) : Iterator<View> {
        private var childIndex: Int = 0

        override fun next() = nextChild()

        override fun hasNext() = childIndex < group.childCount

        fun nextChild(): View {
            val child = group.getChildAt(childIndex)
            childIndex += 1
            return child
        }
    }

    // Children with a fixed height of at most 2dp count as dividers
    private fun View.isDividerSized(): Boolean {
        val height = this.layoutParams.height
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative and never count; at density 3 the
        // limit is (6 + 0.5).toInt() = 6 px.
        return height <= (2 * density + 0.5f).toInt() && height >= 0
    }
}
