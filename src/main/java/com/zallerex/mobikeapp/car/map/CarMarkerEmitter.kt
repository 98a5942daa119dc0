/*
 * Produces one car's marker icon asynchronously, as a Single that requests a square bitmap
 * labelled with the car's formatted duration and emits it paired with that car.
 */
package com.zallerex.mobikeapp.car.map

import android.graphics.Rect
import com.baidu.middleware.map.BitmapDescriptor
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.car.api.response.NearByBean
import com.zallerex.mobikeapp.car.map.cache.BitmapRequestFactory
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

internal class CarMarkerEmitter(private val bean: NearByBean, private val presenter: NearbyCarMapPresenter, private val labelFormatter: LabelFormatter) : SingleOnSubscribe<Pair<NearByBean, BitmapDescriptor>> {

    override fun subscribe(emitter: SingleEmitter<Pair<NearByBean, BitmapDescriptor >>) {
        val density = presenter.context.resources.displayMetrics.density
        // 58 dp converted to pixels, so at density 2.0 the icon bounds are 116 by 116.
        val dimen = (58 * density).toInt()
        val rect = Rect(0, 0, dimen, dimen)
        // A null duration is formatted as 0; the Single succeeds only when this callback fires,
        // and no error is emitted here.
        BitmapRequestFactory.createRequestForUrl(presenter.context, labelFormatter.formatLabel(bean.duration ?: 0), R.drawable.primier_north_icon, rect) { bd: BitmapDescriptor ->
            emitter.onSuccess(Pair(bean, bd))
        }
    }
}
