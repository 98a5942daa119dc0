// Stand-in for the image library's base target (failures with their exception, a size request),
// which the served Picasso lacks.
package com.squareup.picasso;

import android.graphics.drawable.Drawable;

/**
 * A target whose load failure is handed on with its cause (none is known to the served Picasso),
 * and which is asked for the size to load at: by default the image's own size.
 */
public abstract class BaseTarget implements Target {
    public static final int SIZE_ORIGINAL = Integer.MIN_VALUE;

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        onBitmapFailed(null, errorDrawable);
    }

    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }

    public void getSize(SizeReadyCallback cb) {
        cb.onSizeReady(SIZE_ORIGINAL, SIZE_ORIGINAL);
    }
}
