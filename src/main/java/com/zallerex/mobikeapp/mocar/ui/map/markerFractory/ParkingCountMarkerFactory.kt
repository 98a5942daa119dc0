/*
 * Renders a parking-location marker whose drawable depends on whether any cars are parked, with
 * the car count written in white at its centre. createRequestCreator chooses the image, and
 * createTransformation turns parkingCount into text for ParkingCountTransform, which paints onto
 * the loaded bitmap in place.
 */
package com.zallerex.mobikeapp.mocar.ui.map.markerFractory

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.zallerex.android.app.AppContext
import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.getDensity
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.mocar.data.MocarParkingLocation
import com.zallerex.mobikeapp.ui.mapcommon.MapItemFactory
import com.zallerex.theme.ThemeColors
import com.squareup.picasso.BitmapTransformation
import com.squareup.picasso.RequestCreator

internal open class ParkingCountMarkerFactory(imageProvider: PicassoProvider)
    : MapItemFactory<MocarParkingLocation>(imageProvider) {

    val baseSize = (56 * getDensity() + 0.5f).toInt()
    val largeSize = (56 * getDensity() + 0.5f).toInt()
    val smallSize = (32 * getDensity() + 0.5f).toInt()

    // The icon is a square of baseSize anchored at its bottom centre.
    override val width get() = baseSize
    override val height get() = baseSize
    override val offset = 0

    override val scale = 1f

    override fun createRequestCreator(data: MocarParkingLocation, selected: Boolean): RequestCreator {
        // Counts of zero or below fall to the no-car image; e.g. 3 picks the have-car image and
        // the badge shows "3".
        return if (data.parkingCount > 0) {
            imageProvider.picasso.load(R.drawable.mocar_parking_place_have_car)
        } else {
            imageProvider.picasso.load(R.drawable.mocar_parking_place_no_car)
        }
    }

    override fun createTransformation(data: MocarParkingLocation, selected: Boolean): BitmapTransformation {
        return ParkingCountTransform(data.parkingCount.toString())
    }

    class ParkingCountTransform(private val carCount: String) : BitmapTransformation(AppContext.get()) {

        override fun transform(toTransform: Bitmap): Bitmap {
            val canvas = Canvas(toTransform)

            // Same centring as the city label but with float halves, so an odd height such as 111
            // centres on 55.5.
            canvas.drawText(
                    carCount,
                    canvas.width / 2f,
                    canvas.height / 2f - (textPaint.descent() + textPaint.ascent()) / 2f,
                    textPaint
            )

            return toTransform
        }

        override fun key(): String {
            return "MocarOpenCityTransform($carCount)"
        }

        companion object {
            /**
             * One Paint is shared by every instance, and its text size is fixed when the class is
             * first used, e.g. density 3 gives 60.5, truncated to 60 px.
             */
            private val textPaint = Paint().apply {
                color = ThemeColors.WHITE
                textAlign = Paint.Align.CENTER
                textSize = (20 * getDensity() + 0.5f).toInt().toFloat()
            }
        }
    }
}
