// Stand-in for the image library's shared bitmap pool, which the served Picasso 2.5.2 lacks.
package com.squareup.picasso;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Bitmaps handed back for reuse; a transformation asks it for one of the size it draws into.
 */
public class PicassoBitmapPool {
    private static PicassoBitmapPool shared;

    private final List<Bitmap> free = new ArrayList<>();

    /** The pool that every transformation of the app shares. */
    public static synchronized PicassoBitmapPool shared() {
        if (shared == null) {
            shared = new PicassoBitmapPool();
        }
        return shared;
    }

    /** Keeps a bitmap for reuse; only a mutable one that is not recycled can be drawn into again. */
    public synchronized void put(Bitmap bitmap) {
        if (bitmap != null && bitmap.isMutable() && !bitmap.isRecycled()) {
            free.add(bitmap);
        }
    }

    /** A kept bitmap of this size and config, cleared, or null when the pool has none. */
    public synchronized Bitmap a(int width, int height, Bitmap.Config config) {
        for (Iterator<Bitmap> it = free.iterator(); it.hasNext(); ) {
            Bitmap bitmap = it.next();
            if (bitmap.getWidth() == width && bitmap.getHeight() == height && bitmap.getConfig() == config) {
                it.remove();
                bitmap.eraseColor(0);
                return bitmap;
            }
        }
        return null;
    }
}
