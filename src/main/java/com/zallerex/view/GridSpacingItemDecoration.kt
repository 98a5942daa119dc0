/*
 * Splits each gap between neighbouring columns so that one cell's right offset plus the next
 * cell's left offset equals spacing.
 */
package com.zallerex.view

import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Even gaps of [spacing] pixels between the cells of a grid of [spanCount] columns; with
 * [includeEdge] the outer edges get the same gap.
 */
class GridSpacingItemDecoration(
    private val layoutManager: GridLayoutManager,
    private val spanCount: Int,
    private val spacing: Int,
    private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // With no adapter position, as during a removal, outRect is left as it was passed in.
        if (position == RecyclerView.NO_POSITION) return
        // The column and row come from the span lookup, so a wide item counts from its first
        // column.
        val column = layoutManager.spanSizeLookup.getSpanIndex(position, spanCount)
        val row = layoutManager.spanSizeLookup.getSpanGroupIndex(position, spanCount)
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount
            // With 3 columns and spacing 30, left/right are 30/10, 20/20 and 10/30, so each inner
            // gap is 10 + 20 = 30.
            outRect.right = (column + 1) * spacing / spanCount
            if (row == 0) outRect.top = spacing
            outRect.bottom = spacing
        } else {
            outRect.left = column * spacing / spanCount
            // Without edges they are 0/20, 10/10 and 20/0, which keeps the outer sides flush.
            outRect.right = spacing - (column + 1) * spacing / spanCount
            if (row > 0) outRect.top = spacing
        }
    }
}
