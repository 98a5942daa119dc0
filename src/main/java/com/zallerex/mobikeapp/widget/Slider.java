/*
 * Seek bar used as a slide-to-confirm control: a drag must start on the thumb. On release the
 * listener fires if progress is past 85, and the bar snaps back to 0. setThumb keeps its own thumb
 * reference, so onTouchEvent can hit-test it and getThumb can return it before JELLY_BEAN.
 */
package com.zallerex.mobikeapp.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class Slider extends AppCompatSeekBar {

    private OnSlideCompleteListener completeListener;

    private Drawable thumbDrawable;

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override public void setThumb(final Drawable thumb) {
        this.thumbDrawable = thumb;
        super.setThumb(thumb);
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag starts only when the touch lands inside the thumb's bounds. The parent is
                // then told not to intercept, so a scrolling parent can't take over the drag.
                if (thumbDrawable.getBounds().contains((int) event.getX(), (int) event.getY())) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    super.onTouchEvent(event);
                    break;
                } else {
                    // Disable dragging if touch event doesn't occur inside thumb.
                    return false;
                }
            case MotionEvent.ACTION_UP:
                // Strictly greater than 85, so 85 itself doesn't complete. The check uses raw
                // progress, not a share of max.
                if (getProgress() > 85 && completeListener != null) {
                    completeListener.onSlideComplete();
                }
                getParent().requestDisallowInterceptTouchEvent(false); // Allow parent to intercept event
                // Resets on every release, completed or not.
                setProgress(0);
                break;
            default:
                super.onTouchEvent(event);
        }
        // Returning true keeps the rest of the gesture coming to this view once a press on the
        // thumb was accepted.
        return true;
    }

    public void setOnSlideCompleteListenerInternal(OnSlideCompleteListener listener) {
        this.completeListener = listener;
    }

    @Override public Drawable getThumb() {
        // The platform getThumb exists only from JELLY_BEAN; earlier releases use the stored
        // reference.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return super.getThumb();
        } else {
            return thumbDrawable;
        }
    }

    public interface OnSlideCompleteListener {

        void onSlideComplete();

    }

}
