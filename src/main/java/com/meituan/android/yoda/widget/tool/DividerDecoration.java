/*
 * Reserves room and then paints in it: getItemOffsets opens a gap above and below each row, and
 * onDraw fills those gaps.
 */
package com.meituan.android.yoda.widget.tool;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A line of the given colour and height above and below each row of a list. */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final float height;

    public DividerDecoration(int color, float height) {
        paint.setColor(color);
        this.height = height;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Rounded up to whole pixels so the gap is never thinner than the line; a height of 1.5
        // gives 2 px above and 2 px below.
        int size = (int) Math.ceil(height);
        outRect.set(0, size, 0, size);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Two neighbouring rows get two lines between them, one under the first row and one
            // over the second.
            canvas.drawRect(child.getLeft(), child.getTop() - height, child.getRight(), child.getTop(), paint);
            canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + height, paint);
        }
    }
}
