// Stand-in for the image library's bitmap transformation base (made with a Context), which the
// served Picasso lacks.
package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A transformation that draws its result into a new bitmap of the size it asks for.
 */
public abstract class BitmapTransformation implements Transformation {
    protected final Context context;

    public BitmapTransformation(Context context) {
        this.context = context;
    }

    /**
     * A new bitmap to draw into, or null when there is no memory for it.
     */
    protected Bitmap obtainBitmap(int width, int height, Bitmap.Config config) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
