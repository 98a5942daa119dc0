/*
 * Fills a driver card view from a DriverInfo result and wires its call button so that a tap hands
 * the driver's phone number to the callback given at construction. Each result looks its views up
 * by id again. A null result leaves the card unchanged.
 */
package com.zallerex.mobikeapp.carpool

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.car.api.response.DriverInfo
import com.zallerex.mobikeapp.model.utils.CropCircleTransformation
import com.zallerex.view.ripple.RippleForegroundImageView
import com.squareup.picasso.Picasso

class DriverInfoBinder(private val view: View,val callback: (phoneNo: String)->Unit) :
    CarpoolCallback {

    override fun onCarpoolResult(driverInfo: DriverInfo?) {
        driverInfo?.let {
            view.findViewById<TextView>(R.id.ridehailing_inprogress_driver_name).text = it.name
            // The provider label is hidden when vendorDriverLogo is null or empty, but the next
            // line still sets its bracketed text either way.
            view.findViewById<TextView>(R.id.ridehailing_inprogress_driver_provider).visibility =
             if (TextUtils.isEmpty(it.vendorDriverLogo)) View.GONE else View.VISIBLE
            view.findViewById<TextView>(R.id.ridehailing_inprogress_driver_provider).text = "(${it.vendorDriverLogo})"

            view.findViewById<TextView>(R.id.ridehailing_inprogress_driver_car).text = it.vehicleColor + " · " + it.modelName
            view.findViewById<TextView>(R.id.ridehailing_inprogress_driver_plate).text = it.licenseNo
            view.findViewById<TextView>(R.id.ridehailing_inprogress_driver_level).text = it.driverRate

            // While loading, the default avatar is shown; the loaded image is cropped to a circle
            // with a white setting and fitted to the view.
            Picasso.with(view.context).load(it.driverIcon)
                .placeholder(R.drawable.avatar_default_login).noFade()
                .transform(CropCircleTransformation(view.context, Color.WHITE))
                .fit()
                .into(view.findViewById<ImageView>(R.id.ridehailing_inprogress_driver_avatar))

            // Each result replaces the click listener, so a tap always uses the most recent
            // driver's data.
            view.findViewById<RippleForegroundImageView>(R.id.ridehailing_inprogress_driver_call).setOnClickListener(
                DriverCallListener(it, this)
            )
        }
    }

    class DriverCallListener(val driverInfo: DriverInfo, val binder: DriverInfoBinder) : View.OnClickListener {
        override fun onClick(v: View?) {
                // A tap does nothing when the driver has no phone number.
                driverInfo.phoneNo?.let {
                    binder.callback.invoke(it)
                }
        }
    }
}
