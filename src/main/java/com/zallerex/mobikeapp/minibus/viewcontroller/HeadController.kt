/*
 * Binds an AdxInfo to a head view: it loads the ad's image with Picasso and, on a tap, hands the
 * ad's link to the hosting ZallerexActivity.
 */
package com.zallerex.mobikeapp.minibus.viewcontroller

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.squareup.picasso.Picasso
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.modeladx.engine.imageUrl
import com.zallerex.modeladx.http.AdxInfo

/**
 * The minibus tab's head card: the ad's image, which opens the ad's link when tapped.
 */
class HeadController(private val view: View) {

    private val image = view.findViewById<ImageView>(R.id.iv_shape)!!

    fun bind(info: AdxInfo) {
        val url = info.imageUrl()
        if (TextUtils.isEmpty(url)) {
            // An empty URL clears the image, so a rebound view drops the previous ad's picture.
            image.setImageDrawable(null)
        } else {
            Picasso.with(view.context).load(url).into(image)
        }
        view.setOnClickListener {
            val activity = view.context as? ZallerexActivity
            // A non-empty link shows the error toast when the context is not a ZallerexActivity or
            // performAction does not return true; an empty link does nothing.
            if (!TextUtils.isEmpty(info.link) && activity?.performAction(info.link, "") != true)
                showToast(R.string.zallerex_deep_link_error)
        }
    }
}
