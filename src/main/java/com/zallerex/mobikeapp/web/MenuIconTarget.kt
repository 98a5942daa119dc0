package com.zallerex.mobikeapp.web

import android.view.MenuItem
import com.squareup.picasso.Picasso
import com.squareup.picasso.PicassoBitmapDrawable
import com.squareup.picasso.PicassoDrawable
import com.squareup.picasso.PicassoDrawableTarget

class MenuIconTarget(val menuItem: MenuItem) : PicassoDrawableTarget() {
    override fun a(drawable: PicassoDrawable?, from: Picasso.LoadedFrom?) {
        super.a(drawable, from)
        if (drawable != null && drawable is PicassoBitmapDrawable) {
            menuItem.icon = drawable
        }
    }
}
