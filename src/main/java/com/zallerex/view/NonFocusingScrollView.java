/*
 * Keeps this scroll view from scrolling by itself when focus moves. The three constructors only
 * forward to ScrollView, so it can be built in code or inflated from layout XML.
 */
package com.zallerex.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that doesn't jump to a child that takes focus (an input field getting the keyboard):
 * it scrolls only when the user or the code scrolls it.
 */
public class NonFocusingScrollView extends ScrollView {

    public NonFocusingScrollView(Context context) {
        super(context);
    }

    public NonFocusingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonFocusingScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // Zero means no automatic scroll to bring a focused or requested child rectangle into
        // view.
        return 0;
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Reports focus as taken without calling super, so no child is searched for focus from
        // here.
        return true;
    }
}
