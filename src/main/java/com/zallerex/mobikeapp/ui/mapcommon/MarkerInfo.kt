/*
 * Renders a marker bitmap inside an inflated layout that adds a title label, with an optional icon
 * and background, above or around the image. As an image transformation, it fills the title, icon,
 * padding and image size into a freshly inflated view, measures it and draws it into a bitmap.
 * setTopMargin must be called before transform for the margin to apply, as MapItemFactory does.
 */
package com.zallerex.mobikeapp.ui.mapcommon

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.NinePatchDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.zallerex.android.app.AppContext
import com.zallerex.android.getDensity
import com.zallerex.android.getAppResources
import com.zallerex.android.measureWrapContent
import com.zallerex.infrastructure.basic.BaseTextView
import com.zallerex.mobikeapp.R
import com.squareup.picasso.BitmapTransformation

class MarkerInfo(
        val title: String? = null,
        private val iconRes: Int? = null,
        private val backgroundRes: Int = R.drawable.home_marker_title_bg,
        private val height: Int? = null,
        val layoutRes: Int = R.layout.home_marker_titled) : BitmapTransformation(AppContext.context) {


    companion object MarkerTransformCompanion {
        /**
         * 32 dp rounded to whole pixels, computed once when the companion loads: density 2 gives
         * 64 and density 1.5 gives 48.
         */
        private val BASE_SIZE = (getDensity() * 32 + 0.5f).toInt()
        val baseSize: Int
            get() = BASE_SIZE
    }

    private var topMargin = 0
    // inflates a fresh marker view on every get()
    private val viewPool = object : ThreadLocal<View?>() {
        // If inflation throws, the error is printed and null is returned, so transform falls back
        // to the source bitmap.
        override fun get(): View? = inflate()

        private fun inflate(): View? {
            return try {
                LayoutInflater.from(AppContext.context).inflate(layoutRes, null, false)
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }


    }

    fun setTopMargin(margin: Int) {
        topMargin = margin
    }

    /**
     * Picasso uses this key to cache results. It is built from title, icon, background and height
     * only.
     */
    override fun key(): String {
        return "MarkerTransform($title, $iconRes,$backgroundRes,$height)"
    }

    override fun transform(source: Bitmap?): Bitmap {
        val transformerView = viewPool.get()
        if (transformerView != null) {
            // The layout must contain views with ids title and image, or these lookups throw.
            val titleView = transformerView.findViewById<BaseTextView>(R.id.title)!!
            val imageView = transformerView.findViewById<ImageView>(R.id.image)!!

            titleView.text = title
            (imageView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = topMargin
            // Left padding is 3 dp next to an icon and 8 dp without one: at density 2 that is 6 or
            // 16 pixels.
            titleView.setPadding(if (iconRes != null) (getDensity() * 3 + 0.5f).toInt() else (getDensity() * 8 + 0.5f).toInt(), titleView.paddingTop, titleView.paddingRight, titleView.paddingBottom)
            titleView.outsideBackground = getAppResources().getDrawable(backgroundRes)!! as NinePatchDrawable
            if (title == null) {
                titleView.visibility = View.GONE
            }
            if (iconRes == null) {
                titleView.setCompoundDrawables(null, null, null, null)
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(getAppResources().getDrawable(iconRes)!!, null, null, null)
            }

            imageView.setImageBitmap(source)
            // A given height sets the image to that many pixels tall and 1 dp wide, for example 2
            // pixels at density 2.
            if (height != null) {
                imageView.layoutParams.height = height
                imageView.layoutParams.width = (getDensity() * 1 + 0.5f).toInt()
            }

            transformerView.measureWrapContent()
            // The bitmap size comes from the measured view. A bitmap from obtainBitmap(...) is used when one
            // is returned; otherwise a new one is allocated.
            val output = obtainBitmap(transformerView.width, transformerView.height, Bitmap.Config.ARGB_8888) ?: Bitmap.createBitmap(transformerView.width, transformerView.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)
            transformerView.draw(canvas)
            return output
        }
        // Without a view, the source passes through unchanged, and a null source becomes a 1×1
        // bitmap, so a non-null bitmap is always returned.
        return source
                ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }


}
