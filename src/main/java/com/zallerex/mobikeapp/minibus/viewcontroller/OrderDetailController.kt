/*
 * Fills three text views from two responses, each independently: updateOrderDetail reads the order
 * detail and updateRealLooper reads the live trip.
 */
package com.zallerex.mobikeapp.minibus.viewcontroller

import android.view.View
import android.widget.TextView
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.minibus.data.MiniBusOrderDetailResponse
import com.zallerex.mobikeapp.minibus.data.MiniBusRealLooperResponse

/**
 * The order card of the minibus order screen: the bus and its stops from the order, the trip's
 * live note while it runs; its close view hands the tap to [closeListener].
 */
class OrderDetailController(view: View, closeListener: View.OnClickListener) {

    private val busText = view.findViewById<TextView>(R.id.tv_detail_bus)
    private val stationsText = view.findViewById<TextView>(R.id.tv_detail_stations)
    private val tripText = view.findViewById<TextView>(R.id.tv_detail_trip)

    init {
        view.findViewById<View>(R.id.tv_detail_close).setOnClickListener(closeListener)
    }

    fun updateOrderDetail(response: MiniBusOrderDetailResponse) {
        val bus = response.orderDetail.bus
        // Empty parts drop out: number A1, an empty brand and colour white give "A1 white".
        busText.text = listOf(bus.vehicleNumber, bus.vehicleBrand, bus.vehicleColor).filter { it.isNotEmpty() }.joinToString(" ")
        // Stops are ordered by stationIndex, not by list order: indexes 2 then 1 print the index-1
        // stop first, joined by " - ".
        stationsText.text = response.orderDetail.stationStopList.sortedBy { it.stationIndex }.joinToString(" - ") { it.stationName }
    }

    fun updateRealLooper(response: MiniBusRealLooperResponse) {
        tripText.text = response.realOrder.desp
        // An empty description hides the line rather than showing a blank row.
        tripText.visibility = if (response.realOrder.desp.isEmpty()) View.GONE else View.VISIBLE
    }
}
