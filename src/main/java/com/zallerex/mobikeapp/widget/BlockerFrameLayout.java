/*
 * A frame layout whose onInterceptTouchEvent returns true for every event, so each touch gesture
 * is taken by the layout itself and never reaches its children.
 */
package com.zallerex.mobikeapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 拦截所有触摸事件，不向子控件分发
 */
public class BlockerFrameLayout extends FrameLayout {
    public BlockerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlockerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
