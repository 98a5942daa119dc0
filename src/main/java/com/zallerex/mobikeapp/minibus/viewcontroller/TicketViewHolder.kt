/*
 * Sets up a ticket row's two links once, in init: the protocol link opens a web page at
 * H5UrlBuilder.buildProtocolUrl(), and the my-ticket link opens the "microBus" trips page for a
 * signed-in user. Because the listeners are fixed at construction, onValueChanged ignores the
 * bound string.
 */
package com.zallerex.mobikeapp.minibus.viewcontroller

import android.view.View
import android.widget.TextView
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.activity.riding.MyTripsWebActivity
import com.zallerex.mobikeapp.minibus.base.ViewBinder
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.mobikeapp.web.H5UrlBuilder
import zallerex.android.common.services.ServiceLocator

class TicketViewHolder(view: View) : ViewBinder<String>(view) {
    override fun onValueChanged(data: String) {

    }

    init {
        // Both lookups use !!, so a layout that lacks either id throws when the holder is built.
        val tvTicketProtocol = view.findViewById<TextView>(R.id.tv_ticket_protocol)!!
        val tvMyTicket = view.findViewById<TextView>(R.id.tv_my_ticket)!!
        tvTicketProtocol.setOnClickListener {
            view.context.startActivity(
                BaseWebViewActivity.createIntent(
                    "",
                    H5UrlBuilder.buildProtocolUrl()
                )
            )
        }
        tvMyTicket.setOnClickListener {
            // Not signed in yet: open the login flow instead of the trips page
            if (!ServiceLocator.getInstance().accountService().isLoggedIn()){
                ServiceLocator.getInstance().accountService().login(view.context);
                // Returns only from the click lambda, so the trips page is not opened after login
                // is requested.
                return@setOnClickListener
            }
            view.context.startActivity(
                MyTripsWebActivity.tripsIntentBuilder.build(
                    view.context,
                    "microBus"
                )
            )
        }
    }
}
