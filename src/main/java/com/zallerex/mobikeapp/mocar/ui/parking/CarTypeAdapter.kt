/*
 * Shows one car-type image per pager page. Callers fill the list returned by getCarTypes() and
 * empty it with clear(); getCount follows that list's size, and createView reuses or builds an
 * ImageView and loads the type's imgMin into it with Picasso.
 */
package com.zallerex.mobikeapp.mocar.ui.parking

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.zallerex.android.getDensity
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.mocar.data.MocarParkingCarType
import com.zallerex.mobikeapp.mocar.widget.RecyclePagerAdapter
import com.squareup.picasso.Picasso

class CarTypeAdapter : RecyclePagerAdapter() {

    private val carTypes: ArrayList<MocarParkingCarType> = ArrayList()

    /**
     * Returns the backing list itself, so changes made through it directly change what getCount
     * and createView see.
     */
    fun getCarTypes(): ArrayList<MocarParkingCarType> {
        return carTypes
    }

    override fun getCount(): Int {
        return carTypes.size
    }

    override fun createView(container: ViewGroup, view: View?, position: Int): View {
        val imagView: ImageView = if (view == null) {
            ImageView(container.context).apply {
                // 15dp top padding, rounded to the nearest pixel
                setPadding(0, (getDensity() * 15 + 0.5f).toInt(), 0, 0)
                scaleType = ImageView.ScaleType.CENTER_INSIDE
            }
        } else {
            // A recycled view is assumed to be an ImageView built above; any other view type
            // throws ClassCastException here.
            view as ImageView
        }
        val carType = carTypes[position]
        // Shows demo_car until the image loads; fit() scales the image to the view's measured
        // size.
        Picasso.with(container.context).load(carType.imgMin).placeholder(R.drawable.demo_car).fit().into(imagView)
        return imagView
    }

    fun clear() {
        carTypes.clear()
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // A page matches its key only when that key is the very same view object.
        return view === `object`
    }
}
