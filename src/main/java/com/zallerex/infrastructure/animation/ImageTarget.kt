/*
 * Acts as a Picasso target that sets the loaded bitmap as the background of an ImagePinView. The
 * prepare and failure callbacks are empty, so neither one changes the view.
 */
package com.zallerex.infrastructure.animation

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import zallerex.android.common.services.ServiceLocator

/**
 * 修改图标
 */
class ImageTarget(private val imageView: ImagePinView) : Target {

    override fun onPrepareLoad(drawable: Drawable?) {

    }

    override fun onBitmapFailed(drawable: Drawable?) {

    }

    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
        // A null bitmap is ignored, so the view keeps the background it already had.
        if (bitmap != null) {
            ServiceLocator.Companion.get().device().dpToPx(15)
            imageView.setBackgroundDrawable(BitmapDrawable(bitmap))

        }
    }
}
