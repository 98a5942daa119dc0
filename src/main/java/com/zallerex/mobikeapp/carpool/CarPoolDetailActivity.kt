/*
 * Shows a carpool trip's two points and, when opened for an order, fetches the trip detail and
 * shows a state line under them. The order id, the points and the trip mode are fields that
 * checkOnSaveInstance fills from the saved state, or else from the launch intent.
 * onSaveInstanceState writes them back under the same keys. screenTitle and tripInfo are the hooks
 * a subclass overrides, and the companion's internal createIntent lets that subclass be launched
 * with the same extras.
 */
package com.zallerex.mobikeapp.carpool

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.car.api.response.TripDetailBean
import com.zallerex.mobikeapp.car.base.CarBaseActivity
import com.zallerex.mobikeapp.car.trip.RideTabs
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint
import com.zallerex.mobikeapp.car.trip.state.TripStateManager

/**
 * The carpool trip's detail screen: the two points of the trip and, for an order, its state.
 */
open class CarPoolDetailActivity : CarBaseActivity() {

    /**
     * Null when the screen is opened from the points alone; protected so a subclass can read it.
     */
    protected var orderId: String? = null
    private var locationA: LocationPoint? = null
    private var locationB: LocationPoint? = null
    /**
     * Stays CARPOOL unless the points-only launch or a saved state gives another mode.
     */
    private var tripModel = RideTabs.CARPOOL

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.carpool_detail_activity)
        setTitle(screenTitle())
        // A missing point shows as empty text.
        findViewById<TextView>(R.id.carpool_detail_point_a).text = locationA?.address
        findViewById<TextView>(R.id.carpool_detail_point_b).text = locationB?.address
        loadTripDetail()
    }

    protected open fun screenTitle() = RideTabs.getTabName(this, tripModel)

    /**
     * The state line: whether a driver has taken the carpool yet.
     */
    protected open fun tripInfo(detail: TripDetailBean): String = getString(
            if (detail.driverInfo != null) R.string.carpool_index_triping_agree else R.string.carpool_index_triping_wait)

    private fun loadTripDetail() {
        // Opened from the points alone, there is no order to load yet.
        val id = orderId
        if (id.isNullOrEmpty()) return
        TripStateManager.fetchTripDetail(id, object : TripStateManager.TripDetailListener {
            override fun onLoading(loading: Boolean) {
                timber.log.Timber.d("on carpool detail loading: $loading")
            }

            // Any failure shows a toast and closes the screen.
            override fun onError(code: Int) {
                showToast(R.string.ridehailing_net_error)
                finish()
            }

            override fun onSuccess(tripDetailBean: TripDetailBean) {
                // The line comes from tripInfo, so a subclass chooses what it shows.
                findViewById<TextView>(R.id.carpool_detail_info).text = tripInfo(tripDetailBean)
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Null values are not written, and restoring them reads null back.
        locationA?.let { outState.putParcelable(KEY_LOCATION_A, it) }
        locationB?.let { outState.putParcelable(KEY_LOCATION_B, it) }
        orderId?.let { outState.putString(KEY_ORDER_ID, it) }
        outState.putInt(KEY_TRIP_MODEL, tripModel)
    }

    override fun checkOnSaveInstance(bundle: Bundle?) {
        super.checkOnSaveInstance(bundle)
        // A saved bundle wins over the intent, whose extras are then not read at all; with
        // neither, the fields keep their defaults.
        val extras = bundle ?: intent?.extras ?: return
        orderId = extras.getString(KEY_ORDER_ID)
        locationA = extras.getParcelable(KEY_LOCATION_A)
        locationB = extras.getParcelable(KEY_LOCATION_B)
        // The order launches never put a trip mode, so such a screen gets CARPOOL.
        tripModel = extras.getInt(KEY_TRIP_MODEL, RideTabs.CARPOOL)
    }

    companion object LAUNCHER {
        private const val KEY_ORDER_ID = "ARG_ORDER_ID"
        private const val KEY_LOCATION_A = "ARG_LOCATION_A"
        private const val KEY_LOCATION_B = "ARG_LOCATION_B"
        private const val KEY_TRIP_MODEL = "ARG_TRIP_MODEL"

        fun createIntent(parent: Activity, orderId: String, locationA: LocationPoint, locationB: LocationPoint): Intent =
                createIntent(parent, CarPoolDetailActivity::class.java, orderId, locationA, locationB)

        /**
         * Carries no order id, so nothing is fetched.
         */
        fun createIntent(parent: Activity, pointA: LocationPoint, pointB: LocationPoint, tripModel: Int): Intent =
                Intent(parent, CarPoolDetailActivity::class.java)
                        .putExtra(KEY_LOCATION_A, pointA)
                        .putExtra(KEY_LOCATION_B, pointB)
                        .putExtra(KEY_TRIP_MODEL, tripModel)

        /**
         * Takes the screen class, so the pay screen is launched with the same extras as this one.
         */
        internal fun createIntent(parent: Activity, screen: Class<out CarPoolDetailActivity>, orderId: String,
                                  locationA: LocationPoint, locationB: LocationPoint): Intent =
                Intent(parent, screen)
                        .putExtra(KEY_ORDER_ID, orderId)
                        .putExtra(KEY_LOCATION_A, locationA)
                        .putExtra(KEY_LOCATION_B, locationB)
    }
}
