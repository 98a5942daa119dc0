/*
 * Supplies the map marker for a MocarCarInfo. It loads one fixed drawable through the given
 * PicassoProvider and sizes it from screen density. It also builds a transformation from the car's
 * directionAngle. The MapItemFactory base calls createRequestCreator and createTransformation as
 * its hooks, and the transformation hands back its input bitmap while varying only its key per
 * angle.
 */
package com.zallerex.mobikeapp.mocar.ui.map.markerFractory

import android.graphics.Bitmap
import com.zallerex.android.app.AppContext
import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.getDensity
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.mocar.data.MocarCarInfo
import com.zallerex.mobikeapp.ui.mapcommon.MapItemFactory
import com.squareup.picasso.BitmapTransformation
import com.squareup.picasso.RequestCreator

internal open class CarMarkerFactory(imageProvider: PicassoProvider) :
        MapItemFactory<MocarCarInfo>(imageProvider) {

    /**
     * Density-scaled pixel sizes round to nearest by adding 0.5 before truncation, e.g. 36 at
     * density 1.5 gives 54.5, so 54.
     */
    val baseSize = (36 * getDensity() + 0.5f).toInt()
    val largeSize = (50 * getDensity() + 0.5f).toInt()
    val smallSize = (32 * getDensity() + 0.5f).toInt()

    // The icon is a square of baseSize anchored at its bottom centre.
    override val width get() = baseSize
    override val height get() = baseSize
    override val offset = 0

    override val scale = 1f

    fun useDefaultTransform(): Boolean = false

    override fun createRequestCreator(data: MocarCarInfo, selected: Boolean): RequestCreator {
        return imageProvider.picasso.load(R.drawable.mocar)
    }

    /**
     * Marked final, so subclasses may swap the drawable but cannot detach the transformation from
     * directionAngle.
     */
    final override fun createTransformation(data: MocarCarInfo, selected: Boolean): BitmapTransformation {
        return CarAngleTransform(data.directionAngle)
    }

    // The angle only goes into the cache key; the bitmap itself is left unchanged.
    class CarAngleTransform(private val angle: Int) : BitmapTransformation(AppContext.get()) {

        override fun transform(toTransform: Bitmap): Bitmap {

            return toTransform
        }

        override fun key(): String {
            return "MocarCarTransform($angle)"
        }
    }
}
