/*
 * Hosts the minibus ticket list screen: it inflates its layout and sets a fixed title, and this
 * class loads no data.
 */
package com.zallerex.mobikeapp.minibus.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.car.base.CarBaseActivity

class MinibusTicketListActivity : CarBaseActivity() {

    override fun inflateView(inflater: LayoutInflater, group: ViewGroup?): View {
        return inflater.inflate(R.layout.activity_minibus_ticket_list, group, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "车票列表"
    }
}
