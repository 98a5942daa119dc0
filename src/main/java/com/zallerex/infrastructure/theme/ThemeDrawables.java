/*
 * Builds ripple rounded-rectangle drawables whose background color comes from ThemeColors, with
 * the corner radius supplied by the caller.
 */
package com.zallerex.infrastructure.theme;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.zallerex.android.graphics.DrawableFactoryKt;

public final class ThemeDrawables {
    public static final Drawable getNearBlackDrawable(final int corner) {
        // Only this variant passes a fourth argument, the color rgb(195, 197, 201); the other two
        // pass null.
        return DrawableFactoryKt.rippleRoundedRectWithBackground(Integer.valueOf(ThemeColors.nearBlack), com.zallerex.theme.ThemeColors.TRANSLUCENT_WHITE, corner, Integer.valueOf(Color.rgb(195, 197, 201)));
    }

    public static final Drawable getLightGreyDrawable(final int corner) {
        return DrawableFactoryKt.rippleRoundedRectWithBackground(Integer.valueOf(ThemeColors.lightGrey), com.zallerex.theme.ThemeColors.TRANSLUCENT_BLACK, corner, (Integer) null);
    }

    public static final Drawable getBlackDrawable(final int corner) {
        // The ripple color here is grey1 from this package's ThemeColors rather than a
        // com.zallerex.theme constant.
        return DrawableFactoryKt.rippleRoundedRectWithBackground(Integer.valueOf(ThemeColors.black), ThemeColors.grey1, corner, (Integer) null);
    }

    public ThemeDrawables() {
    }
}
