// Stand-in for GravitySnapHelper's OrientationAwareRecyclerView: the release the code calls (on the
// support library) is not served, only the AndroidX one. A RecyclerView that leaves a drag across
// its own scroll direction to its parent.
package com.github.rubensousa.gravitysnaphelper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class OrientationAwareRecyclerView extends RecyclerView {

    private float lastX;
    private float lastY;

    public OrientationAwareRecyclerView(Context context) {
        super(context);
    }

    public OrientationAwareRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrientationAwareRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager != null) {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                lastX = e.getX();
                lastY = e.getY();
            } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
                float dx = Math.abs(e.getX() - lastX);
                float dy = Math.abs(e.getY() - lastY);
                boolean along = layoutManager.canScrollHorizontally() ? dx > dy : dy > dx;
                if (!along) {
                    return false;
                }
            }
        }
        return super.onInterceptTouchEvent(e);
    }
}
