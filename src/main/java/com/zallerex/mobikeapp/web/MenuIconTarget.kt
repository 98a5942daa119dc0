/*
 * A Glide target that sets a menu item's icon once the image finishes loading. Only bitmap-backed
 * drawables are applied; any other drawable leaves the icon unchanged.
 */
package com.zallerex.mobikeapp.web

import android.view.MenuItem
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget

class MenuIconTarget(val menuItem: MenuItem) : SimpleTarget<GlideDrawable>() {
    override fun onResourceReady(drawable: GlideDrawable?, from: GlideAnimation<in GlideDrawable>?) {
        if (drawable != null && drawable is GlideBitmapDrawable) {
            menuItem.icon = drawable
        }
    }
}
