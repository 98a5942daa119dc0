/*
 * Shows one bus flight, or an existing order when started through Launcher, with data flowing from
 * MiniBusRoadViewModel's LiveData into the views. The buy and cancel buttons call the model, and a
 * new order id from the model swaps which of them is visible. A coupon chosen elsewhere arrives as
 * a MiniBusVoucher EventBus event and triggers a new price query.
 */
package com.zallerex.mobikeapp.minibus.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zallerex.infrastructure.location.Location
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.car.base.CarBaseActivity
import com.zallerex.mobikeapp.minibus.utils.DateUtils
import com.zallerex.mobikeapp.minibus.viewmodel.MiniBusRoadViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.Serializable

/**
 * A bus flight between two stops: its line, stops and times and the price; buying it makes an
 * order, which can be cancelled here. Opened with an order id, it shows that order.
 */
class MiniBusRoadActivity : CarBaseActivity() {

    companion object {
        private const val ARG_ORDER_ID = "order_id"

        @JvmField
        val launcher = Launcher()

        /**
         * onCreate reads the station, flight and line ids from these extras; a missing one becomes
         * an empty string.
         */
        fun newIntent(context: Context, start: Location?, end: Location?, startStationId: String?,
                      endStationId: String?, busFlightId: String?, bookTime: Long, lineId: String?): Intent =
                Intent(context, MiniBusRoadActivity::class.java)
                        .putExtra("start_location", start)
                        .putExtra("end_location", end)
                        .putExtra("start_station_id", startStationId)
                        .putExtra("end_station_id", endStationId)
                        .putExtra("bus_flight_id", busFlightId)
                        .putExtra("book_time", bookTime)
                        .putExtra("line_id", lineId)
    }

    class Launcher {
        /**
         * Carries just the order id, which makes onCreate load that order instead of the flight
         * and price.
         */
        fun createIntent(context: Context, orderId: String): Intent =
                Intent(context, MiniBusRoadActivity::class.java).putExtra(ARG_ORDER_ID, orderId)
    }

    /**
     * The coupon a web page picked for this flight.
     */
    data class MiniBusVoucher(val couponId: String) : Serializable

    private lateinit var model: MiniBusRoadViewModel
    private var startStationId = ""
    private var endStationId = ""
    private var busFlightId = ""
    private var lineId = ""
    /**
     * Sent with every order until onVoucher replaces it with the picked coupon's id.
     */
    private var couponId = "-1"
    /**
     * Null or empty means no order yet; showOrder uses this to pick the buttons.
     */
    private var orderId: String? = null

    override fun inflateView(inflater: LayoutInflater, group: ViewGroup?): View =
            inflater.inflate(R.layout.activity_minibus_road, group, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startStationId = intent.getStringExtra("start_station_id") ?: ""
        endStationId = intent.getStringExtra("end_station_id") ?: ""
        busFlightId = intent.getStringExtra("bus_flight_id") ?: ""
        lineId = intent.getStringExtra("line_id") ?: ""
        orderId = intent.getStringExtra(ARG_ORDER_ID)
        model = ViewModelProviders.of(this).get(MiniBusRoadViewModel::class.java)
        observeModel()
        // Sets the buttons from the intent's order id before any result arrives.
        showOrder()
        findViewById<View>(R.id.btn_road_buy).setOnClickListener {
            model.createOrder(startStationId, endStationId, busFlightId, lineId, couponId)
        }
        findViewById<View>(R.id.btn_road_cancel).setOnClickListener {
            // Without an order id the tap does nothing.
            orderId?.let { model.cancelOrder(it) }
        }
        // Copied to a local val so Kotlin can smart-cast the mutable property to non-null.
        val order = orderId
        if (order != null) {
            model.loadOrderDetail(order)
        } else {
            model.loadRoadDetail(startStationId, endStationId, busFlightId)
            // The first price is asked for without a coupon.
            model.queryPrice(startStationId, endStationId, busFlightId)
        }
        // Registered last and paired with unregister in onDestroy; onVoucher is this object's
        // @Subscribe method.
        EventBus.getDefault().register(this)
    }

    private fun observeModel() {
        model.fightDetail.observe(this, Observer { detail ->
            detail ?: return@Observer
            findViewById<TextView>(R.id.tv_road_line).text = detail.lineName
            findViewById<TextView>(R.id.tv_road_start).text =
                    DateUtils.formatRelativeTime(this, detail.startDateTime, true, false) + " " + detail.lineStartStationName
            findViewById<TextView>(R.id.tv_road_end).text =
                    DateUtils.formatRelativeTime(this, detail.endDateTime, true, false) + " " + detail.lineEndStationName
        })
        model.price.observe(this, Observer { price ->
            findViewById<TextView>(R.id.tv_road_price).text =
                    if (price == null) "" else getString(R.string.mini_bus_road_price, price.realAmount)
        })
        model.orderId.observe(this, Observer { id ->
            orderId = id
            showOrder()
        })
        // Only the signal matters; the order info itself is not read here.
        model.orderInfo.observe(this, Observer { showOrder() })
        model.errorMessage.observe(this, Observer { message ->
            findViewById<TextView>(R.id.tv_road_error).text = message
        })
        model.loading.observe(this, Observer { busy ->
            if (busy == 1) blockingProgressDialog() else dismissProgressDialog()
        })
    }

    /**
     * Once there is an order, it is bought: it can be cancelled, not bought again.
     */
    private fun showOrder() {
        // isEmpty treats null and "" alike, so an empty id from the model counts as no order.
        val ordered = !TextUtils.isEmpty(orderId)
        findViewById<View>(R.id.btn_road_buy).visibility = if (ordered) View.GONE else View.VISIBLE
        findViewById<View>(R.id.btn_road_cancel).visibility = if (ordered) View.VISIBLE else View.GONE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVoucher(voucher: MiniBusVoucher) {
        couponId = voucher.couponId
        model.queryPrice(startStationId, endStationId, busFlightId, couponId)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
