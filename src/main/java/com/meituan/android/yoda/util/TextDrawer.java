/*
 * Holds a paint and a y position, and turns y into the baseline that canvas.drawText needs.
 */
package com.meituan.android.yoda.util;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws one line of text with its paint at a fixed height: centred on it, or with its top on it.
 */
public final class TextDrawer {

    private final Paint paint;
    private final float y;
    private final boolean fromTop;

    public TextDrawer(Paint paint, float y, boolean fromTop) {
        this.paint = paint;
        this.y = y;
        this.fromTop = fromTop;
    }

    public void drawText(String text, float x, Canvas canvas) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative. With ascent -30 and descent 8, the baseline is y+30 when drawing
        // from the top, and y+11 when centred.
        float baseline = fromTop ? y - metrics.ascent : y - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(text, x, baseline, paint);
    }
}
