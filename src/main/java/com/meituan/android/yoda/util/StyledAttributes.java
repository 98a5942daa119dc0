/*
 * Wraps the TypedArray from obtainStyledAttributes, so a view reads its colours through getColor
 * and then frees the array with recycle.
 */
package com.meituan.android.yoda.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * A view's styled attributes, read once and then recycled.
 */
public final class StyledAttributes {

    private final TypedArray array;

    private StyledAttributes(TypedArray array) {
        this.array = array;
    }

    public static StyledAttributes obtain(Context context, AttributeSet attrs, int[] styleable, int defStyleAttr, int defStyleRes) {
        return new StyledAttributes(context.obtainStyledAttributes(attrs, styleable, defStyleAttr, defStyleRes));
    }

    public int getColor(int index, int defaultColor) {
        // An attribute left unset by both the layout and the styles gives back the default colour.
        return array.getColor(index, defaultColor);
    }

    public void recycle() {
        // The wrapped array must not be read after this, so recycle comes last, once every value
        // is out.
        array.recycle();
    }
}
