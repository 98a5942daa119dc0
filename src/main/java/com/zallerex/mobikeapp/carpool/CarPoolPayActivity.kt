/*
 * Turns the carpool detail screen into a pay screen by overriding its title and state line;
 * loading, saving and launching stay the parent's.
 */
package com.zallerex.mobikeapp.carpool

import android.app.Activity
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.car.api.response.TripDetailBean
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint
import com.zallerex.mobikeapp.ui.i18ncopy.formatWithMinorUnits

/**
 * The carpool order's pay screen: the detail screen's points, with the amount the order asks.
 */
class CarPoolPayActivity : CarPoolDetailActivity() {

    override fun screenTitle(): String = getString(R.string.ridehailing_inprogress_end_pay_title)

    /**
     * With no fee info or no amount, the amount shown is formatted from 0.
     */
    override fun tripInfo(detail: TripDetailBean): String =
            formatWithMinorUnits((detail.feeInfo?.actualPayMoney ?: 0).toLong())

    companion object LAUNCHER {
        // The pay screen is always opened with an order id.
        fun createIntent(parent: Activity, orderId: String, locationA: LocationPoint, locationB: LocationPoint) =
                CarPoolDetailActivity.createIntent(parent, CarPoolPayActivity::class.java, orderId, locationA, locationB)
    }
}
