/*
 * A shared, stateless recycler that detaches a drawable from its view and halts any animation it
 * runs.
 */
package com.meituan.android.yoda.interfaces;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/** Lets go of a drawable whose view is going: stops its animation and drops its callback. */
public interface DrawableRecycler {

    /**
     * Null is ignored. stop is called only on Animatable drawables, and every drawable loses its
     * callback so it no longer refers to its view.
     */
    DrawableRecycler INSTANCE = drawable -> {
        if (drawable == null) {
            return;
        }
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
        drawable.setCallback(null);
    };

    void recycle(Drawable drawable);
}
