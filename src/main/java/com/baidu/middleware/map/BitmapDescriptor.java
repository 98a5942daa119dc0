/*
 * Wraps one Android bitmap as an icon; recycle frees that bitmap once, and does nothing if it is
 * null or already recycled.
 */
package com.baidu.middleware.map;

import android.graphics.Bitmap;

/**
 * A marker or location icon.
 */
public class BitmapDescriptor {

    private final Bitmap bitmap;

    public BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
