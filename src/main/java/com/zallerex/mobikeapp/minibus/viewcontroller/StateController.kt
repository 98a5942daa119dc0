/*
 * A ViewBinder that redraws the state card on each MiniBusWaitInfoResponse, counting its waitLists
 * entries and opening MinibusTicketListActivity on a tap.
 */
package com.zallerex.mobikeapp.minibus.viewcontroller

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.minibus.base.ViewBinder
import com.zallerex.mobikeapp.minibus.data.MiniBusWaitInfoResponse
import com.zallerex.mobikeapp.minibus.ui.MinibusTicketListActivity

/**
 * The minibus tab's state card: how many of the user's tickets wait for their ride; tapping it
 * opens the ticket list. Hidden while none waits.
 */
class StateController(private val activity: ZallerexActivity, view: View) : ViewBinder<MiniBusWaitInfoResponse>(view) {

    /**
     * The !! makes construction throw when the layout lacks these views.
     */
    private val stateText = view.findViewById<TextView>(R.id.tv_state)!!
    private val reasonText = view.findViewById<TextView>(R.id.tv_reason)!!

    override fun onValueChanged(value: MiniBusWaitInfoResponse) {
        val count = value.waitLists.size
        // Zero entries hides the card; the texts are still set, so they are current when it shows
        // again.
        view.visibility = if (count > 0) View.VISIBLE else View.GONE
        stateText.text = activity.getString(R.string.mini_bus_state_waiting, count)
        reasonText.setText(R.string.mini_bus_state_check)
        // Set on every value, replacing the previous listener.
        view.setOnClickListener {
            activity.startActivity(Intent(activity, MinibusTicketListActivity::class.java))
        }
    }
}
