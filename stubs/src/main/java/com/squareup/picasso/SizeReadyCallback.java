// Stand-in for the image library's size callback, which the served Picasso lacks.
package com.squareup.picasso;

/**
 * Told the size a target wants its image loaded at; Integer.MIN_VALUE for a side means the
 * image's own size.
 */
public interface SizeReadyCallback {
    void onSizeReady(int width, int height);
}
