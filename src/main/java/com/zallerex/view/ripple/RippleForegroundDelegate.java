package com.zallerex.view.ripple;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zallerex.infrastructure.theme.R;

/**
 * Delegate class that handles a foreground drawable for a view, drawing it on top of the view's
 * content much like {@link android.widget.FrameLayout} does.
 */
class RippleForegroundDelegate {

    private View view;
    /**
     * The foreground drawable. If backgroundAsForeground is true and the view has a background,
     * the background drawable is used instead of the one defined as foregroundInLayout.
     */
    private Drawable foreground;

    /**
     * The padding used to inset the foreground when {@link #insidePadding} is true.
     */
    private final Rect padding = new Rect();
    /**
     * Indicate whether the foreground drawable is laid out inside the padding or over the whole view.
     */
    private boolean insidePadding = false;

    /**
     * Indicate whether we need to re-compute the bounds.
     */
    private boolean boundsChanged = false;

    /**
     * The view's willNotDraw state from before a foreground was set, restored when it is removed.
     */
    private boolean willNotDrawWithoutForeground = false;

    RippleForegroundDelegate(View view) {
        this.view = view;
    }

    void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        // The padding is copied once at inflation, so later padding changes do not move the
        // foreground.
        padding.left = view.getPaddingLeft();
        padding.top = view.getPaddingTop();
        padding.right = view.getPaddingRight();
        padding.bottom = view.getPaddingBottom();

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ForegroundLayout, defStyle, 0);
        final Drawable foreground = typedArray.getDrawable(R.styleable.ForegroundLayout_foregroundInLayout);
        insidePadding = typedArray.getBoolean(R.styleable.ForegroundLayout_foregroundInsidePadding, false);
        final boolean replaceBackgroundWithForeground = typedArray.getBoolean(
                R.styleable.ForegroundLayout_backgroundAsForeground, false);

        // A nine-patch background with padding makes the foreground use that padding.
        if (!insidePadding && view.getBackground() instanceof NinePatchDrawable) {
            final NinePatchDrawable background = (NinePatchDrawable) view.getBackground();
            // getPadding writes the nine-patch padding into the same rect, replacing the view
            // padding read above.
            if (background != null && background.getPadding(padding)) {
                insidePadding = true;
            }
        }

        Drawable background = view.getBackground();
        // backgroundAsForeground wins over foregroundInLayout when the view has a background.
        if (replaceBackgroundWithForeground && background != null) {
            setForegroundDrawable(background);
        } else if (foreground != null) {
            setForegroundDrawable(foreground);
        }
        typedArray.recycle();
    }

    void setForegroundDrawable(Drawable dr) {
        // Setting the same drawable again does nothing, which avoids needless layout and redraw.
        if (this.foreground != dr) {
            if (this.foreground != null) {
                // The old drawable is detached so it can no longer invalidate or schedule on this
                // view.
                this.foreground.setCallback(null);
                view.unscheduleDrawable(this.foreground);
            }

            if (this.foreground == null) {
                willNotDrawWithoutForeground = view.willNotDraw();
            }
            this.foreground = dr;
            if (dr != null) {
                // Layouts skip drawing by default; clearing willNotDraw makes draw run so the
                // foreground appears.
                view.setWillNotDraw(false);
                boundsChanged = true;
                dr.setCallback(view);
                if (dr.isStateful()) {
                    // The new drawable takes the current pressed and focused state at once rather
                    // than waiting for the next state change.
                    dr.setState(view.getDrawableState());
                }
            } else {
                view.setWillNotDraw(willNotDrawWithoutForeground);
            }
            view.requestLayout();
            view.invalidate();
        }
    }

    Drawable getForegroundDrawable() {
        return foreground;
    }

    void updateDrawableState() {
        if (foreground != null && foreground.isStateful()) {
            foreground.setState(view.getDrawableState());
        }
    }

    boolean isForegroundDrawable(Drawable dr) {
        return dr == foreground;
    }

    void jumpForegroundToCurrentState() {
        if (foreground != null) {
            foreground.jumpToCurrentState();
        }
    }

    void markBoundsChanged() {
        boundsChanged = true;
    }

    void drawForeground(Canvas canvas) {
        if (foreground != null) {
            // When boundsChanged is set, bounds follow the current size; for example a 100 by 60
            // view with padding 8 on all sides inside padding gives bounds 8, 8, 92, 52.
            final Drawable foreground = this.foreground;
            if (boundsChanged) {
                // A size change or a newly set drawable sets the flag.
                boundsChanged = false;
                final int w = view.getRight() - view.getLeft();
                final int h = view.getBottom() - view.getTop();

                if (insidePadding) {
                    foreground.setBounds(padding.left, padding.top,
                            w - padding.right, h - padding.bottom);
                } else {
                    foreground.setBounds(0, 0, w, h);
                }
            }

            foreground.draw(canvas);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void updateHotspot(MotionEvent event) {
        // Hotspots exist only from Lollipop on; older versions skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only the initial down sets the hotspot, so the ripple stays at where the press
            // began.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN &&
                    foreground != null) {
                foreground.setHotspot(event.getX(), event.getY());
            }
        }
    }
}
