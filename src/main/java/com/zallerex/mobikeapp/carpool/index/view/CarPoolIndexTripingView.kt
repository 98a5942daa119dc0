/*
 * A FrameLayout that inflates the in-progress carpool trip card, hides its price area, and opens a
 * detail, pay or result screen when the driver row or the action button is tapped. Both tap
 * targets share one listener. The listener picks the screen from the current trip's state and
 * builds each intent from the trip's order id and its planned start and end coordinates. Callers
 * must assign `trip` before taps can navigate. Child views are looked up through findChildView,
 * which caches each lookup by id.
 */
package com.zallerex.mobikeapp.carpool.index.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.car.api.response.TripDetailBean
import com.zallerex.mobikeapp.car.trip.CarpoolTripState
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint
import com.zallerex.mobikeapp.carpool.CarPoolDetailActivity
import com.zallerex.mobikeapp.carpool.CarPoolPayActivity
import com.zallerex.mobikeapp.carpool.CarPoolResultActivity
import com.zallerex.mobikeapp.carpool.detail.CarpoolDetailView

import java.util.HashMap

/**
 * 拼车行程进行中的信息
 */
class CarPoolIndexTripingView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Created lazily on the first findChildView call and maps a view id to the child found for it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * While this is null, taps do nothing. Each launch applies !! to orderId and the four planned
     * coordinates, so if any of them is null the tap throws NullPointerException.
     */
    var trip: TripDetailBean? = null
    private var controller: CarpoolDetailView? = null

    /**
     * Finds the tapped area by comparing v with the cached children, so it depends on
     * findChildView returning the same instances that init registered.
     */
    private val clickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // For the action button, NeedPay opens the pay screen and both ShowResult and Canceled
            // open the result screen. ShowPay, NeedConfirm and every other state open the detail
            // screen; for example, a Canceled trip opens CarPoolResultActivity.
            if (v == findChildView(R.id.ridehailing_carpool_triping_btn)) {
                trip?.also {
                    when (it.carpoolTripState) {
                        // The cast requires this view to be created with an Activity context,
                        // otherwise the tap throws ClassCastException.
                        CarpoolTripState.ShowPay -> context.startActivity(
                                CarPoolDetailActivity.LAUNCHER.createIntent(context as Activity, it.orderId!!,
                                        LocationPoint(it.planStartLat!!, it.planStartLng!!),
                                        LocationPoint(it.planEndLat!!, it.planEndLng!!)))
                        CarpoolTripState.NeedPay -> context.startActivity(
                                CarPoolPayActivity.LAUNCHER.createIntent(context as Activity, it.orderId!!,
                                        LocationPoint(it.planStartLat!!, it.planStartLng!!),
                                        LocationPoint(it.planEndLat!!, it.planEndLng!!)))
                        CarpoolTripState.NeedConfirm -> context.startActivity(
                                CarPoolDetailActivity.LAUNCHER.createIntent(context as Activity, it.orderId!!,
                                        LocationPoint(it.planStartLat!!, it.planStartLng!!),
                                        LocationPoint(it.planEndLat!!, it.planEndLng!!)))
                        CarpoolTripState.ShowResult,
                        CarpoolTripState.Canceled -> context.startActivity(
                                CarPoolResultActivity.LAUNCHER.createIntent(context as Activity, it.orderId!!,
                                        LocationPoint(it.planStartLat!!, it.planStartLng!!),
                                        LocationPoint(it.planEndLat!!, it.planEndLng!!)))
                        else -> context.startActivity(
                                CarPoolDetailActivity.LAUNCHER.createIntent(context as Activity, it.orderId!!,
                                        LocationPoint(it.planStartLat!!, it.planStartLng!!),
                                        LocationPoint(it.planEndLat!!, it.planEndLng!!)))
                    }
                }
            }
            // For the driver row the mapping matches the button's, except that Canceled is not
            // listed, so a canceled trip falls to else and opens the detail screen.
            if (v == findChildView(R.id.ridehailing_inprogress_driver_item_layout)) {
                trip?.also {
                    when (it.carpoolTripState) {
                        CarpoolTripState.ShowPay -> context.startActivity(
                                CarPoolDetailActivity.LAUNCHER.createIntent(context as Activity, it.orderId!!,
                                        LocationPoint(it.planStartLat!!, it.planStartLng!!),
                                        LocationPoint(it.planEndLat!!, it.planEndLng!!)))
                        CarpoolTripState.NeedPay -> context.startActivity(
                                CarPoolPayActivity.LAUNCHER.createIntent(context as Activity, it.orderId!!,
                                        LocationPoint(it.planStartLat!!, it.planStartLng!!),
                                        LocationPoint(it.planEndLat!!, it.planEndLng!!)))
                        CarpoolTripState.NeedConfirm -> context.startActivity(
                                CarPoolDetailActivity.LAUNCHER.createIntent(context as Activity, it.orderId!!,
                                        LocationPoint(it.planStartLat!!, it.planStartLng!!),
                                        LocationPoint(it.planEndLat!!, it.planEndLng!!)))
                        CarpoolTripState.ShowResult -> context.startActivity(
                                CarPoolResultActivity.LAUNCHER.createIntent(context as Activity, it.orderId!!,
                                        LocationPoint(it.planStartLat!!, it.planStartLng!!),
                                        LocationPoint(it.planEndLat!!, it.planEndLng!!)))
                        else -> context.startActivity(
                                CarPoolDetailActivity.LAUNCHER.createIntent(context as Activity, it.orderId!!,
                                        LocationPoint(it.planStartLat!!, it.planStartLng!!),
                                        LocationPoint(it.planEndLat!!, it.planEndLng!!)))
                    }
                }
            }
        }
    }

    init {
        // Passing true attaches the inflated children to this FrameLayout, which is what lets
        // findViewById in findChildView find them.
        LayoutInflater.from(context).inflate(R.layout.ridehailing_carpool_triping_init, this, true)
        // 隐藏价格区域
        val llPriceLayout = findChildView(R.id.ridehailing_carpool_money_layout) as LinearLayout
        // GONE rather than INVISIBLE, so the price area takes no space in the card.
        llPriceLayout.visibility = View.GONE

        // 司机信息区域
        val llDriver = findChildView(R.id.ridehailing_inprogress_driver_item_layout) as RelativeLayout
        llDriver.setOnClickListener(clickListener)
        // 操作按钮点击事件
        val btnAction = findChildView(R.id.ridehailing_carpool_triping_btn) as Button
        btnAction.setOnClickListener(clickListener)
    }

    fun setController(control: CarpoolDetailView) {
        this.controller = control
    }

    // 缓存子 View，避免重复 findViewById
    fun findChildView(id: Int): View? {
        // Creates the cache on first use and keeps it for the life of the view.
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var view = cache[id]
        // A missing id is stored as null, and a stored null reads back as null, so an id that is
        // not found is searched again on every call.
        if (view == null) {
            view = findViewById(id)
            cache[id] = view
        }
        // Returns null when the id is not in this view's hierarchy, which would make the casts in
        // init throw.
        return view
    }
}
