/*
 * A ScrollView that, on each scroll change, works out whether its first child is scrolled to the
 * bottom, to the top or in between. It records the result in two flags and reports it to an
 * optional ScrollListener.
 */
package com.zallerex.mobikeapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class SmartScrollView extends ScrollView {
    private ScrollListener scrollListener;
    private boolean atTop = true;
    private boolean atBottom = false;

    public SmartScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SmartScrollView(Context context) {
        this(context, null);
    }

    public SmartScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setScanScrollChangedListener(ScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View view = getChildAt(0);
        if (view == null)
            return;

        // Pixels between the child's bottom edge and the visible bottom. For example, child bottom
        // 2000, height 800 and scrollY 1198 give 2, which counts as bottom.
        int diff = view.getBottom() - (getHeight() + getScrollY());// 结果为0代表滚动到底部
        atBottom = false;
        atTop = false;
        // Both ends use a 5-pixel tolerance. Bottom is checked first, so content shorter than the
        // view gives a negative diff and reports bottom, not top. Callbacks fire on every scroll
        // change in a zone, not only on entering it.
        if (diff <= 5) {
            atBottom = true;
            if (null != scrollListener) {
                scrollListener.onReachBottom();
            }
        } else if (getScrollY() <= 5) {
            atTop = true;
            if (null != scrollListener) {
                scrollListener.onReachTop();
            }
        } else {
            atBottom = false;
            atTop = false;
            if (null != scrollListener) {
                scrollListener.onScrolledAway();
            }
        }
    }

    public interface ScrollListener {
        void onReachBottom();

        void onReachTop();

        void onScrolledAway();
    }
}
