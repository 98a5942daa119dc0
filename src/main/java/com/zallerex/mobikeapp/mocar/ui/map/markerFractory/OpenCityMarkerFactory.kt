/*
 * Builds the marker for a MocarOpenCity: a fixed city drawable, sized from screen density, with
 * the city name drawn in white at its centre. The base class loads the image via
 * createRequestCreator and then applies the OpenCityTransform from createTransformation. The
 * transform's key includes the name, so markers for different cities carry different keys.
 */
package com.zallerex.mobikeapp.mocar.ui.map.markerFractory

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.zallerex.android.app.AppContext
import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.getDensity
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.mocar.data.MocarOpenCity
import com.zallerex.mobikeapp.ui.mapcommon.MapItemFactory
import com.zallerex.theme.ThemeColors
import com.squareup.picasso.BitmapTransformation
import com.squareup.picasso.RequestCreator

internal open class OpenCityMarkerFactory(imageProvider: PicassoProvider)
    : MapItemFactory<MocarOpenCity>(imageProvider) {

    val baseSize = (54 * getDensity() + 0.5f).toInt()
    val largeSize = (54 * getDensity() + 0.5f).toInt()
    val smallSize = (32 * getDensity() + 0.5f).toInt()

    // The icon is a square of baseSize anchored at its bottom centre.
    override val width get() = baseSize
    override val height get() = baseSize
    override val offset = 0

    override val scale = 1f

    override fun createRequestCreator(data: MocarOpenCity, selected: Boolean): RequestCreator {
        return imageProvider.picasso.load(R.drawable.mocar_parking_city)
    }

    final override fun createTransformation(data: MocarOpenCity, selected: Boolean): BitmapTransformation {
        return OpenCityTransform(data.cityName)
    }

    class OpenCityTransform(private val city: String) : BitmapTransformation(AppContext.get()) {

        override fun transform(toTransform: Bitmap): Bitmap {
            // Draws straight into the received bitmap, so that bitmap has to be mutable for the
            // Canvas to accept it.
            val canvas = Canvas(toTransform)

            // x is the centre because textAlign is CENTER; height / 2 is integer division, and
            // subtracting half of descent + ascent (ascent is negative) moves the baseline down so
            // the glyphs sit vertically centred, e.g. ascent -11 and descent 3 give +4.
            canvas.drawText(
                    city,
                    (canvas.width / 2).toFloat(),
                    canvas.height / 2 - (textPaint.descent() + textPaint.ascent()) / 2,
                    textPaint
            )

            return toTransform
        }

        override fun key(): String {
            return "MocarOpenCityTransform($city)"
        }

        companion object {
            private val textPaint = Paint().apply {
                color = ThemeColors.WHITE
                textAlign = Paint.Align.CENTER
                textSize = (12 * getDensity() + 0.5f).toInt().toFloat()
            }
        }
    }
}
