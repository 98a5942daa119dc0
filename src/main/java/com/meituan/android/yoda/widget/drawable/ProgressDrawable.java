/*
 * The animation needs no animator. While running, each draw works out the angle from the uptime
 * clock and asks for another draw. start and stop only flip the flag and redraw.
 */
package com.meituan.android.yoda.widget.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/** A refresh icon: a three-quarter ring in one colour that turns while it animates. */
public class ProgressDrawable extends Drawable implements Animatable {

    /**
     * One full turn takes this many milliseconds.
     */
    private static final long TURN_MILLIS = 1000L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private boolean running;
    private long startTime;

    public ProgressDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public ProgressDrawable setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
        return this;
    }

    public void setAnimating(boolean animating) {
        if (animating) {
            start();
        } else {
            stop();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // An eighth of the shorter side, but at least 2 px: bounds of 48x48 give 6, and bounds of
        // 8x8 give 2.
        float stroke = Math.max(2f, Math.min(getBounds().width(), getBounds().height()) / 8f);
        paint.setStrokeWidth(stroke);
        arc.set(getBounds());
        // The stroke reaches half its width to each side of the arc, so insetting by the whole
        // stroke keeps the ring inside the bounds.
        arc.inset(stroke, stroke);
        // 250 ms after start gives 250 * 360 / 1000 = 90 degrees. When stopped, the angle is 0, so
        // the gap always sits in the same place.
        float angle = running ? (SystemClock.uptimeMillis() - startTime) % TURN_MILLIS * 360f / TURN_MILLIS : 0f;
        canvas.drawArc(arc, angle, 270f, false, paint);
        if (running) {
            // Asking for the next frame from inside draw keeps the ring turning until stop clears
            // running.
            invalidateSelf();
        }
    }

    @Override
    public void start() {
        // Starting twice keeps the first start time, so the ring does not jump.
        if (!running) {
            running = true;
            startTime = SystemClock.uptimeMillis();
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        running = false;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
