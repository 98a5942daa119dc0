/*
 * Makes the grid report the full height of all its rows, so an enclosing scroll view does the
 * scrolling. Only the XML constructor exists, so the grid is inflated from a layout.
 */
package com.zallerex.mobikeapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that takes the height of all its rows instead of scrolling, so it can sit inside a
 * scroll view (the defect report's issue grid).
 */
public class GridViewAtMostView extends GridView {

    public GridViewAtMostView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size a measure spec holds, as a bound, lets the grid measure every row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
