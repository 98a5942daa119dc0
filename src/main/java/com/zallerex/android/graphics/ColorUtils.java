/*
 * Reads the RGB channels of packed ARGB ints and builds new colors, either by setting a new alpha
 * or by mixing two colors with a clamped ratio.
 */
package com.zallerex.android.graphics;

import android.graphics.Color;

/**
 * 颜色相关的帮助类
 */
public final class ColorUtils {
    public static final int red(int color) {
        return Color.red(color);
    }

    public static final int green(int color) {
        return Color.green(color);
    }

    public static final int blue(int color) {
        return Color.blue(color);
    }

    public static final int withAlpha(int color, float alpha) {
        // The 0–1 fraction is scaled to 0–255 and truncated, so 0.5 gives 127; the input color's
        // own alpha is discarded.
        return Color.argb((int) (alpha * 255), red(color), green(color), blue(color));
    }

    public static final int blend(int color1, int color2, float ratio) {
        // Clamped to [0,1], so ratio 0 returns color1 and 1 returns color2; 0.25 gives 75% color1
        // plus 25% color2 in every channel, alpha included.
        float r = Math.max(0, Math.min(ratio, 1f));
        float ir = 1f - r;

        float red = Color.red(color2) * r + Color.red(color1) * ir;
        float green = Color.green(color2) * r + Color.green(color1) * ir;
        float blue = Color.blue(color2) * r + Color.blue(color1) * ir;
        float alpha = Color.alpha(color2) * r + Color.alpha(color1) * ir;

        return Color.argb((int) alpha, (int) red, (int) green, (int) blue);
    }
}
