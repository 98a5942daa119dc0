/*
 * Shows the detail screen for one minibus order, whose id arrives through the intent built by
 * newIntent. onCreate gets the RouteDetailViewModel, wires the views and then registers the
 * observers. Each onResume shows a blocking progress dialog and queries the order again. The
 * orderDetail observer then hides the dialog, switches between the empty view and the detail, sets
 * the buttons by status and passes the data to OrderDetailController. ticketCode, applicationId
 * and miniState hold values from the last non-null detail, and the button handlers read them.
 */
package com.zallerex.mobikeapp.minibus.ui

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.zallerex.android.app.MessageAction
import com.zallerex.android.density
import com.zallerex.android.graphics.rippleRoundedCorners
import com.zallerex.infrastructure.basic.BaseFrameLayout
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.car.base.CarBaseActivity
import com.zallerex.mobikeapp.minibus.api.MiniBusApi
import com.zallerex.mobikeapp.minibus.state.MiniState
import com.zallerex.mobikeapp.minibus.state.MiniStateMapper
import com.zallerex.mobikeapp.minibus.viewcontroller.OrderDetailController
import com.zallerex.mobikeapp.minibus.viewmodel.RouteDetailViewModel
import com.zallerex.mobikeapp.ui.maintab.MainTabActivity
import com.zallerex.mobikeapp.web.H5UrlBuilder
import com.zallerex.theme.ThemeColors
import com.zallerex.mobikeapp.ui.ZallerexButton
import java.net.URLEncoder

class MinibusOrderDetailActivity : CarBaseActivity() {

    /**
     * Assigned only in setupViews, and the observers reach it through safe calls.
     */
    var orderController: OrderDetailController? = null
        private set
    private lateinit var routeDetailViewVM: RouteDetailViewModel
    private lateinit var orderId: String
    var miniState: MiniState? = null
    /**
     * ticketCode and applicationId stay empty until a non-null order detail has been observed.
     */
    var ticketCode: String = ""
    var applicationId: String = ""


    override fun inflateView(inflater: LayoutInflater, group: ViewGroup?): View {
        return inflater.inflate(R.layout.activity_minibus_route_detail, group, false)
    }

    companion object {
        /**
         * Intent extra key; newIntent writes it and onCreate reads it back.
         */
        private val ARG_ORDER_ID = "ARG_ORDER_ID"
        fun newIntent(parent: Activity, orderId: String): Intent {
            val intent = Intent(parent, MinibusOrderDetailActivity::class.java)
            intent.putExtra(ARG_ORDER_ID, orderId)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        routeDetailViewVM = ViewModelProviders.of(this)
                .get(RouteDetailViewModel::class.java)
        // Read once here; every query and the cancel request use this id.
        orderId = intent.getStringExtra(ARG_ORDER_ID)
        setupViews()
        // Registered after setupViews, so orderController already exists when any observer runs.
        observeViewModel()
    }

    override fun onResume() {
        super.onResume()
        // Querying on each resume refreshes the status after returning from other screens; the
        // observers dismiss the dialog.
        blockingProgressDialog()
        routeDetailViewVM.queryOrderDetail(orderId)
    }



    private fun observeViewModel() {
        routeDetailViewVM.orderDetail.observe(this, Observer {
            dismissProgressDialog()
            // A null value shows the empty view, and tapping it triggers a new query (see
            // setupViews).
            if (it == null) {
                mToolbar?.title = ""
                this.findViewById<RelativeLayout>(R.id.rl_empty).visibility = View.VISIBLE
            } else {
                this.findViewById<RelativeLayout>(R.id.rl_empty).visibility = View.GONE
                val order = it.orderDetail.order
                ticketCode = it.orderDetail.ticket.ticketCode
                applicationId = order.applicationId
                miniState = MiniStateMapper.fromCode(order.status)
                // The cast assumes fromCode returned a non-null state for this status code.
                title = MiniStateMapper.getStatusName(miniState as MiniState)
                // Cancel is visible only in WaitingToStart. The ticket button is visible in
                // WaitingToStart, WaitingToBoard and CanBoard, and every other state hides both.
                when (miniState) {
                    MiniState.WaitingToStart -> {
                        this.findViewById<ZallerexButton>(R.id.btnCancel).visibility = View.VISIBLE
                        this.findViewById<ZallerexButton>(R.id.btnShowTicket).visibility = View.VISIBLE
                    }
                    MiniState.WaitingToBoard -> {
                        this.findViewById<ZallerexButton>(R.id.btnCancel).visibility = View.GONE
                        this.findViewById<ZallerexButton>(R.id.btnShowTicket).visibility = View.VISIBLE
                    }
                    MiniState.CanBoard -> {
                        this.findViewById<ZallerexButton>(R.id.btnCancel).visibility = View.GONE
                        this.findViewById<ZallerexButton>(R.id.btnShowTicket).visibility = View.VISIBLE
                    }
                    else -> {
                        this.findViewById<ZallerexButton>(R.id.btnCancel).visibility = View.GONE
                        this.findViewById<ZallerexButton>(R.id.btnShowTicket).visibility = View.GONE
                    }
                }
                this.findViewById<RelativeLayout>(R.id.rv_root).visibility = View.VISIBLE
                this.findViewById<BaseFrameLayout>(R.id.cv_detail).visibility = View.VISIBLE
                orderController?.updateOrderDetail(it)
            }
        })
        routeDetailViewVM.realLooperData.observe(this, Observer {
            // The !! assumes the view model never posts null here; this observer also dismisses
            // the progress dialog.
            orderController?.updateRealLooper(it!!)
            dismissProgressDialog()
        })
        routeDetailViewVM.errorMessage.observe(this, Observer {
            if (it != null) {
                showToast(it)
            }
        })
        routeDetailViewVM.cancelOrderResult.observe(this, Observer {
            // The order is not queried again here, so the status shown changes only on the next
            // query.
            showToast(it?.message)
            dismissProgressDialog()
        })
    }

    private fun setupViews() {
        // Four equal corner radii in pixels, rounded from 6dp; at density 2.0, 6 * 2 + 0.5 = 12.5,
        // which truncates to 12.
        val contour = intArrayOf((6 * density + 0.5f).toInt(), (6 * density + 0.5f).toInt(), (6 * density + 0.5f).toInt(), (6 * density + 0.5f).toInt())
        this.findViewById<BaseFrameLayout>(R.id.cv_detail).setBackgroundDrawable(rippleRoundedCorners(null, ThemeColors.TRANSLUCENT_BLACK, contour))
        this.findViewById<BaseFrameLayout>(R.id.cv_bike).setBackgroundDrawable(rippleRoundedCorners(null, ThemeColors.TRANSLUCENT_BLACK, contour))
        val rvRoot = this.findViewById<RelativeLayout>(R.id.rv_root)
        // The controller's click listener closes this screen.
        orderController = OrderDetailController(rvRoot, View.OnClickListener { finish() })
        this.findViewById<ZallerexButton>(R.id.btnCancel).setOnClickListener {
            // Only the confirming action sends cancelOrder, with the applicationId taken from the
            // loaded order; the other action does nothing.
            this.alert(getString(R.string.mini_bus_detail_dialog_cancel_title), getString(R.string.mini_bus_detail_dialog_cancel_message), MessageAction(getString(R.string.mini_bus_detail_dialog_cancel_y),
                    {
                        routeDetailViewVM.cancelOrder(orderId, applicationId)
                    }), MessageAction(getString(R.string.mini_bus_detail_dialog_cancel_n), {}))
        }
        this.findViewById<ZallerexButton>(R.id.btnShowTicket).setOnClickListener({
            // The ticket code is URL-encoded as UTF-8 before it goes into the URL; the id passed
            // is MiniBusApi.applicationId, not the applicationId field read from the order.
            startActivity(MiniBusTicketActivity.createIntent(this,
                    H5UrlBuilder.buildMicrobusQrcodeUrl(orderId, URLEncoder.encode(ticketCode, "utf-8"), MiniBusApi.applicationId)))
        })
        this.findViewById<BaseFrameLayout>(R.id.cv_bike).setOnClickListener {
            // Opens the main tab screen from the bike card.
            val intent = Intent(this, MainTabActivity::class.java)
            startActivity(intent)
        }
        this.findViewById<RelativeLayout>(R.id.rl_empty).setOnClickListener {
            // Retry path from the empty view, with the same dialog and query as onResume.
            blockingProgressDialog()
            routeDetailViewVM.queryOrderDetail(orderId)
        }
    }


}
