/*
 * Builds a view background from colors, corner radii and stroke settings gathered by the nested
 * Builder. Builder.build copies a positive uniform normal or pressed radius into its four
 * per-corner fields, then hands itself to the private constructor. That constructor creates the
 * normal and pressed GradientDrawables with their shape and color. build(Context) then converts
 * corners and strokes from dp to px and returns a RippleDrawable on Lollipop and later, or a
 * StateListDrawable on older releases. setBackground applies any drawable to a view across API
 * levels.
 */
package com.zallerex.mobikeapp.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;

import com.zallerex.android.ScreenKt;

/**
 * Silences lint's API-level check for the class; the newer calls, RippleDrawable and
 * View.setBackground, sit behind runtime SDK_INT checks.
 */
@SuppressLint("NewApi")
public class ShapeBackgroundBuilder {

    /**
     * Holds every setting; read by initDrawables at construction and again by build(Context) for
     * radii and strokes.
     */
    private Builder builder;

    private GradientDrawable normalDrawable;
    private GradientDrawable pressedDrawable;
    /**
     * Filled with states only on pre-Lollipop devices, in build(Context).
     */
    private StateListDrawable stateDrawable;

    private ShapeBackgroundBuilder(Builder builder) {
        this.builder = builder;

        initDrawables();
    }

    private void initDrawables() {
        normalDrawable = new GradientDrawable();
        pressedDrawable = new GradientDrawable();
        stateDrawable = new StateListDrawable();

        normalDrawable.setShape(builder.normalShape);
        normalDrawable.setColor(builder.normalColor);

        pressedDrawable.setShape(builder.pressedShape);
        pressedDrawable.setColor(builder.pressedColor);

    }

    /**
     * View.setBackground arrived in JELLY_BEAN, so older releases fall back to the deprecated
     * setBackgroundDrawable.
     */
    public static void setBackground(Drawable drawable, View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(drawable);
        } else {
            //noinspection deprecation
            v.setBackgroundDrawable(drawable);
        }
    }

    public Drawable build(Context ctx) {
        applyCorners(ctx, normalDrawable, builder.topLeftRadius, builder.topRightRadius,
            builder.bottomRightRadius, builder.bottomLeftRadius);
        applyCorners(ctx, pressedDrawable, builder.pressedTopLeftRadius, builder.pressedTopRightRadius,
            builder.pressedBottomRightRadius, builder.pressedBottomLeftRadius);

        // Only the normal layer gets the configured stroke color; the stroke width is given in dp.
        normalDrawable.setStroke(ScreenKt.dpToPx(builder.strokeWidth), builder.strokeColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The pressed layer's stroke is fully transparent, so only its width takes effect.
            pressedDrawable.setStroke(ScreenKt.dpToPx(builder.pressedStrokeWidth), Color.parseColor("#00000000"));
            // The ripple uses the pressed color; normalDrawable is the content layer and
            // pressedDrawable is the mask that bounds the ripple.
            return new RippleDrawable(ColorStateList.valueOf(builder.pressedColor), normalDrawable, pressedDrawable);
        } else {
            // Order matters: StateListDrawable picks the first matching state set, so the empty
            // set, which matches any state, is added last as the fallback.
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            stateDrawable.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);
            stateDrawable.addState(new int[]{android.R.attr.state_checkable}, pressedDrawable);
            stateDrawable.addState(new int[]{}, normalDrawable);
            return stateDrawable;
        }
    }

    /**
     * Converts each dp radius to px, then expands the four corners into the eight-value x/y array
     * that setCornerRadii expects, in top-left, top-right, bottom-right, bottom-left order. For
     * example, a top-left radius fills indexes 0 and 1 with its px value.
     */
    private static void applyCorners(Context ctx, GradientDrawable drawable,
                                     float topLeftRadius, float topRightRadius, float bottomRightRadius,
                                     float bottomLeftRadius) {
        topLeftRadius = ScreenKt.dpToPx(topLeftRadius);
        topRightRadius = ScreenKt.dpToPx(topRightRadius);
        bottomLeftRadius = ScreenKt.dpToPx(bottomLeftRadius);
        bottomRightRadius = ScreenKt.dpToPx(bottomRightRadius);
        drawable.setCornerRadii(new float[]{
            topLeftRadius, topLeftRadius,
            topRightRadius, topRightRadius,
            bottomRightRadius, bottomRightRadius,
            bottomLeftRadius, bottomLeftRadius
        });
    }

    public static class Builder {

        /**
         * Marker for radius and stroke values the caller never set.
         */
        private static float UNSET = -1f;

        private int normalColor;
        private int pressedColor;
        private int strokeColor;
        private int normalShape = GradientDrawable.RECTANGLE;
        private int pressedShape = GradientDrawable.RECTANGLE;

        private float normalRadius = UNSET;

        private float bottomLeftRadius = UNSET;
        private float bottomRightRadius = UNSET;
        private float topLeftRadius = UNSET;
        private float topRightRadius = UNSET;

        private float pressedRadius = UNSET;
        private float pressedBottomLeftRadius = UNSET;
        private float pressedBottomRightRadius = UNSET;
        private float pressedTopLeftRadius = UNSET;
        private float pressedTopRightRadius = UNSET;

        private float strokeWidth = UNSET;
        private float pressedStrokeWidth = UNSET;

        /**
         * The first color is the normal color; the second, if present, is the pressed color,
         * otherwise the first is reused. colors(RED) sets both to RED, and colors(RED, BLUE) gives
         * normal RED and pressed BLUE. Extra values are ignored, and null or empty input changes
         * nothing.
         */
        public Builder colors(int... colors) {
            if (colors == null || colors.length <= 0) {
                return this;
            }
            normalColor = colors[0];
            pressedColor = colors[colors.length == 1 ? 0 : 1];
            return this;
        }

        /**
         * Same rule as colors: radii(8f) gives both states 8, and radii(8f, 4f) gives normal 8 and
         * pressed 4.
         */
        public Builder radii(float... radii) {
            if (radii == null || radii.length <= 0) {
                return this;
            }
            this.normalRadius = radii[0];
            this.pressedRadius = radii[radii.length == 1 ? 0 : 1];
            return this;
        }

        public ShapeBackgroundBuilder build() {
            // Only a positive uniform radius overwrites the corner fields; UNSET (-1) or 0 leaves
            // the four corners as they were.
            if (normalRadius > 0) {
                topLeftRadius = bottomRightRadius = topRightRadius = bottomLeftRadius = normalRadius;
            }

            if (pressedRadius > 0) {
                pressedBottomLeftRadius = pressedBottomRightRadius = pressedTopLeftRadius = pressedTopRightRadius = pressedRadius;
            }

            return new ShapeBackgroundBuilder(this);
        }

    }

}
