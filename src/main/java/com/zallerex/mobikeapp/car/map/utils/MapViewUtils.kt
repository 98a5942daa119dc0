/*
 * Helpers for map rendering: rasterising a view into a bitmap, and summing the length of a
 * polyline.
 */
package com.zallerex.mobikeapp.car.map.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.baidu.middleware.map.LatLng
import com.baidu.middleware.util.DistanceUtil

object MapViewUtils {
@JvmStatic
fun snapshotView(textShadowView: View): Bitmap {
    // UNSPECIFIED specs let the view take its natural content size; a zero width or height makes
    // createBitmap throw.
    textShadowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
    textShadowView.layout(0, 0, textShadowView.measuredWidth, textShadowView.measuredHeight)

    val bitmap = Bitmap.createBitmap(textShadowView.measuredWidth, textShadowView.measuredHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    textShadowView.draw(canvas)
    return bitmap
}

@JvmStatic
fun routeLength(result: List<LatLng>?): Double {
    if (result == null || result.isEmpty()) {
        return 0.0
    }

    var distance = 0.0
    var last = result[0]
    // Points equal to the previous one add nothing, so the first point only seeds last; for [A, A,
    // B] the sum is the A to B distance. Negative steps are dropped.
    result.forEach { latLng ->
        if (latLng == last) {
            return@forEach
        }

        val step = DistanceUtil.getDistance(last, latLng)
        if (step >= 0) {
            distance += step
        }

        last = latLng
    }

    return distance
}
}
