/*
 * Swipe-to-refresh container whose pull gesture can be gated by a view other than its direct
 * child.
 */
package com.zallerex.mobikeapp.minibus.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

public class CustomerSwipeRefreshLayout extends SwipeRefreshLayout {

    private View scrollView;

    public CustomerSwipeRefreshLayout(Context context) {
        this(context,null);
    }

    public CustomerSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置外部列表为滚动限制
     */
    public void setScrollView(View view){
        this.scrollView  = view;
    }

    @Override
    public boolean canChildScrollUp() {
        if (scrollView != null){
            // Direction -1 asks whether the view can still scroll up; while it can, the
            // pull-to-refresh gesture does not start.
            return scrollView.canScrollVertically(-1);
        }else{
            return super.canChildScrollUp();
        }
    }
}
