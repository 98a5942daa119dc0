/*
 * Starts a bitmap load on the loader using this provider's safePicasso.
 */
package com.zallerex.glide

import com.zallerex.android.app.PicassoProvider

fun PicassoProvider.loadBitmapRequest(request : BitmapRequestData, onBitmap : BitmapLoader) {
    onBitmap.loadBitmap(request, safePicasso)
}
