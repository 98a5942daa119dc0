/*
 * Activity extensions for the views of this layout that the screen uses. Every getter runs
 * findViewById across the activity's window on each read, so nothing is cached and a view replaced
 * in the hierarchy is found again. The !! makes a missing id throw a NullPointerException rather
 * than give null. The declared types are what callers see, so BaseLinearLayout,
 * RippleForegroundImageView, ZallerexButton and GiftView members are available without casts.
 */
package kotlinx.android.synthetic.main.trip_result_activity

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.zallerex.infrastructure.basic.BaseLinearLayout
import com.zallerex.mobikeapp.ui.ZallerexButton
import com.zallerex.mobikeapp.widget.GiftView
import com.zallerex.view.ripple.RippleForegroundImageView
import com.zallerex.mobikeapp.R

/**
 * The views of layout trip_result_activity that its screens name directly, looked up by id.
 */
val Activity.mapview_container: FrameLayout get() = findViewById<FrameLayout>(R.id.mapview_container)!!
/**
 * mapview_container and search_center_overlay are also declared in the car_index_fragment package
 * with the same receiver and types, so a file importing both packages needs an alias for one.
 */
val Activity.search_center_overlay: LinearLayout get() = findViewById<LinearLayout>(R.id.search_center_overlay)!!
/**
 * The paid and unpaid groups have different declared types: the paid one is a BaseLinearLayout,
 * the unpaid one a plain LinearLayout.
 */
val Activity.ridehailing_end_paid_group: BaseLinearLayout get() = findViewById<BaseLinearLayout>(R.id.ridehailing_end_paid_group)!!
val Activity.ridehailing_end_unpaid_group: LinearLayout get() = findViewById<LinearLayout>(R.id.ridehailing_end_unpaid_group)!!
/**
 * The driver views are each found by their own id across the window, not by searching inside this
 * RelativeLayout.
 */
val Activity.ridehailing_inprogress_driver_layout: RelativeLayout get() = findViewById<RelativeLayout>(R.id.ridehailing_inprogress_driver_layout)!!
val Activity.ridehailing_inprogress_driver_avatar: ImageView get() = findViewById<ImageView>(R.id.ridehailing_inprogress_driver_avatar)!!
val Activity.ridehailing_inprogress_driver_call: RippleForegroundImageView get() = findViewById<RippleForegroundImageView>(R.id.ridehailing_inprogress_driver_call)!!
val Activity.ridehailing_inprogress_driver_name: TextView get() = findViewById<TextView>(R.id.ridehailing_inprogress_driver_name)!!
val Activity.ridehailing_inprogress_driver_provider: TextView get() = findViewById<TextView>(R.id.ridehailing_inprogress_driver_provider)!!
val Activity.ridehailing_inprogress_driver_car: TextView get() = findViewById<TextView>(R.id.ridehailing_inprogress_driver_car)!!
val Activity.ridehailing_inprogress_driver_plate: TextView get() = findViewById<TextView>(R.id.ridehailing_inprogress_driver_plate)!!
val Activity.ridehailing_inprogress_driver_level: TextView get() = findViewById<TextView>(R.id.ridehailing_inprogress_driver_level)!!
/**
 * Most trip order views come in pairs, a base id and a _full id. Each of the pair is a separate
 * view found on its own, so setting one does not change the other.
 */
val Activity.ridehailing_inprogress_trip_order_layout: LinearLayout get() = findViewById<LinearLayout>(R.id.ridehailing_inprogress_trip_order_layout)!!
val Activity.ridehailing_inprogress_trip_order_layout_full: LinearLayout get() = findViewById<LinearLayout>(R.id.ridehailing_inprogress_trip_order_layout_full)!!
val Activity.ridehailing_inprogress_trip_order_price: TextView get() = findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_price)!!
val Activity.ridehailing_inprogress_trip_order_price_full: TextView get() = findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_price_full)!!
val Activity.ridehailing_inprogress_trip_order_discount: TextView get() = findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_discount)!!
val Activity.ridehailing_inprogress_trip_order_discount_full: TextView get() = findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_discount_full)!!
val Activity.ridehailing_inprogress_trip_order_cancel: TextView get() = findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_cancel)!!
val Activity.ridehailing_inprogress_trip_order_cancel_full: TextView get() = findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_cancel_full)!!
val Activity.ridehailing_inprogress_trip_order_cost: FrameLayout get() = findViewById<FrameLayout>(R.id.ridehailing_inprogress_trip_order_cost)!!
val Activity.ridehailing_inprogress_trip_order_cost_full: FrameLayout get() = findViewById<FrameLayout>(R.id.ridehailing_inprogress_trip_order_cost_full)!!
val Activity.ridehailing_inprogress_trip_order_custom: FrameLayout get() = findViewById<FrameLayout>(R.id.ridehailing_inprogress_trip_order_custom)!!
val Activity.ridehailing_inprogress_trip_order_custom_full: FrameLayout get() = findViewById<FrameLayout>(R.id.ridehailing_inprogress_trip_order_custom_full)!!
/**
 * In this pair the types differ: the evaluate view is a TextView and its _full counterpart a
 * FrameLayout, so the same calls cannot be made on both without a cast.
 */
val Activity.ridehailing_inprogress_trip_order_evaluate: TextView get() = findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_evaluate)!!
val Activity.ridehailing_inprogress_trip_order_evaluate_full: FrameLayout get() = findViewById<FrameLayout>(R.id.ridehailing_inprogress_trip_order_evaluate_full)!!
/**
 * The unpaid section holds a ZallerexButton, a message TextView and a ListView whose rows come
 * from whatever adapter is set on it.
 */
val Activity.ridehailing_inprogress_trip_unpay_layout: RelativeLayout get() = findViewById<RelativeLayout>(R.id.ridehailing_inprogress_trip_unpay_layout)!!
val Activity.ridehailing_inprogress_trip_unpay_button: ZallerexButton get() = findViewById<ZallerexButton>(R.id.ridehailing_inprogress_trip_unpay_button)!!
val Activity.ridehailing_inprogress_trip_unpay_txt_msg: TextView get() = findViewById<TextView>(R.id.ridehailing_inprogress_trip_unpay_txt_msg)!!
val Activity.ridehailing_inprogress_trip_unpay_detail_listview: ListView get() = findViewById<ListView>(R.id.ridehailing_inprogress_trip_unpay_detail_listview)!!
val Activity.trip_gift_view: GiftView get() = findViewById<GiftView>(R.id.trip_gift_view)!!
