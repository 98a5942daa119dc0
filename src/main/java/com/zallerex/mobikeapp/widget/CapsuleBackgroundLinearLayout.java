/*
 * A LinearLayout with a capsule-shaped background whose corner radius is half the view's height.
 * The normal and pressed colors are passed to ShapeBackgroundBuilder together. Because the radius
 * depends on height, the background is rebuilt after every size change, and also whenever either
 * color changes through its setter. Colors can come from XML attributes, which readAttributes
 * routes through the same setters, or from code.
 */
package com.zallerex.mobikeapp.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zallerex.mobikeapp.R;

public class CapsuleBackgroundLinearLayout extends LinearLayout {

    /**
     * Defaults used when no attribute supplies a color.
     */
    private int normalColor = Color.BLACK;
    private int pressedColor = Color.WHITE;

    public CapsuleBackgroundLinearLayout(Context context) {
        super(context);
        readAttributes(context, null, 0);
    }

    public CapsuleBackgroundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public CapsuleBackgroundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CapsuleBackgroundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before the first layout pass getHeight() is 0, so any background built from the
        // constructors has radius 0. This rebuild applies the real radius, for example 24px for a
        // 48px-tall view.
        applyBackground();
    }

    private Drawable createBackground() {
        return new ShapeBackgroundBuilder.Builder()
                .radii(getHeight() / 2.0F).colors(new int[]{normalColor, pressedColor}).build()
                .build(getContext());
    }

    private void applyBackground() {
        ShapeBackgroundBuilder.setBackground(createBackground(), this);
    }

    public void setNormalColor(int normalColor) {
        // An unchanged color returns early, so no new drawable is built or set.
        if (this.normalColor == normalColor) {
            return;
        }

        this.normalColor = normalColor;
        applyBackground();
    }

    public void setPressedColor(int pressedColor) {
        if (this.pressedColor == pressedColor) {
            return;
        }

        this.pressedColor = pressedColor;
        applyBackground();
    }

    /**
     * Reads the optional color attributes once during construction. Each value that is present is
     * applied through its setter, which rebuilds the background immediately.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CapsuleBackgroundLinearLayout);

        try {
            int count = typedArray.getIndexCount();
            for (int i = 0; i < count; i++) {
                int attr = typedArray.getIndex(i);
                // getIndex returns a position within R.styleable.CapsuleBackgroundLinearLayout.
                // Position 0 sets the normal color, position 1 sets the pressed color, and any
                // other position is ignored.
                switch (attr) {
                    case 0: {
                        setNormalColor(typedArray.getColor(attr, normalColor));
                        break;
                    }
                    case 1: {
                        setPressedColor(typedArray.getColor(attr, pressedColor));
                        break;
                    }
                    default:
                        break;
                }
            }
        } finally {
            // The recycle call sits in finally so the TypedArray is released even if reading a
            // color throws.
            typedArray.recycle();
        }
    }
}
