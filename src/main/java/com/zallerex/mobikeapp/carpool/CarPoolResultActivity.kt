/*
 * Shows the result screen of a carpool trip: a map with the route between two points, the driver's
 * details, the fare or cancellation outcome, and an optional marketing popup or gift bubble. The
 * order id and both route points come from the launch intent or the saved instance state in
 * checkOnSaveInstance, and onCreate reads them. onCreate builds the map and route overlay, then
 * starts the trip-detail fetch. Its success callback stores tripDetail and runs bindTripDetail,
 * which fills every section and may request the banner. isCanceled, isAdTrip, isConfirmedPool and
 * getCancelState all read that stored tripDetail, so they give meaningful answers only after the
 * fetch has succeeded.
 */
package com.zallerex.mobikeapp.carpool

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.zallerex.android.getDensity
import com.zallerex.infrastructure.basic.BaseLinearLayout
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.ad.common.AdPopupView
import com.zallerex.mobikeapp.ad.common.AdSharePopup
import com.zallerex.mobikeapp.ad.common.model.AdsModel
import com.zallerex.mobikeapp.car.api.response.DriverInfo
import com.zallerex.mobikeapp.car.api.response.TripDetailBean
import com.zallerex.mobikeapp.car.base.CarBaseActivity
import com.zallerex.mobikeapp.car.map.AbRouteOverlay
import com.zallerex.mobikeapp.car.map.MapHolder
import com.zallerex.mobikeapp.car.trip.CarpoolTripState
import com.zallerex.mobikeapp.car.trip.TripConstants
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint
import com.zallerex.mobikeapp.car.trip.state.TripStateManager
import com.zallerex.mobikeapp.car.utils.TaxiLogger
import com.zallerex.mobikeapp.model.utils.CropCircleTransformation
import com.zallerex.mobikeapp.net.network.restClient.RestClientBase
import com.zallerex.mobikeapp.net.network.restClient.RequestResult
import com.zallerex.mobikeapp.ui.i18ncopy.formatWithMinorUnits
import com.zallerex.mobikeapp.util.UserPreferences
import com.zallerex.mobikeapp.util.WebViewConfig
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.mobikeapp.widget.GiftView
import com.zallerex.mobikeapp.widget.LoadingToastView
import com.zallerex.share.widget.ShareView
import com.zallerex.view.ripple.RippleForegroundImageView
import com.squareup.picasso.Picasso

/**
 * Hosts the map, the route overlay and the ad popup for one order; the lifecycle callbacks forward
 * resume, pause and destroy to the map and the overlay.
 */
class CarPoolResultActivity : CarBaseActivity() {

    private lateinit var mapHolder: MapHolder
    /**
     * Sent with the launch intent and kept in saved state; while it is null, neither the trip
     * detail nor the banner is requested.
     */
    private var orderId: String? = null

    /**
     * The route endpoints; the overlay is built only when both are present.
     */
    private var locationA: LocationPoint? = null
    private var locationB: LocationPoint? = null

    private lateinit var routeOverlay: AbRouteOverlay

    private lateinit var adsPop: AdPopupView

    /**
     * Set only by the fetch success callback; every status helper reads it.
     */
    private var tripDetail: TripDetailBean? = null
    /**
     * Holds the payId of the last bound trip, or an empty string when payId is null.
     */
    private var tripTitle = ""
    private var driverInfo: DriverInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.trip_result_activity)

        setTitle(getString(R.string.ridehailing_inprogress_end_title))
        // The map view must exist inside its container before the route overlay is built on top of
        // it.
        mapHolder = MapHolder(this)

        val mapContainer = findViewById<FrameLayout>(R.id.mapview_container)

        mapHolder.createMapView(mapContainer, findViewById<LinearLayout>(R.id.search_center_overlay))

        val lA = locationA
        val lB = locationB
        if (lA != null && lB != null) {
            // Draws the route between the two points and turns off the user's own location marker,
            // because this screen shows a finished trip.
            routeOverlay = AbRouteOverlay(mapHolder, lA, lB, false).apply {
                showABPointRoute()
                setMyLocationEnabled(false)
            }
        }

        // This screen never offers a call to the driver, so the button is hidden before any data
        // arrives.
        hideDriverCallButton()
        loadTripDetail()

        // showAdBanner and onBackPressed both read this popup.
        adsPop = AdSharePopup(activity, null)

    }

    override fun onResume() {
        super.onResume()
        mapHolder.resume()
        // Runs after the map resumes, so route work queued while the screen was paused is applied
        // to a live map.
        routeOverlay.flushPendingOps()
    }

    override fun onPause() {
        super.onPause()
        mapHolder.pause()
        routeOverlay.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapHolder.destroy()
    }

    private fun hideDriverCallButton() {
        val button = findViewById<RippleForegroundImageView>(R.id.ridehailing_inprogress_driver_call)
        button.visibility = View.GONE
    }

    /**
     * Does nothing when orderId is null. The listener shows or hides the loading toast as the
     * request progresses, and it binds the result on success. On an error it shows a network toast
     * and closes the screen, so the page never stays open without trip data.
     */
    private fun loadTripDetail() {

        orderId?.let { orderId ->
            TripStateManager.fetchTripDetail(orderId, object : TripStateManager.TripDetailListener {
                override fun onSuccess(detailBean: TripDetailBean) {
                    timber.log.Timber.d("on trip detail, ${detailBean.orderId}, ${detailBean.tripEndType.name}")
                    tripDetail = detailBean
                    bindTripDetail()

                }

                override fun onLoading(loading: Boolean) {
                    timber.log.Timber.d("on trip detail loading: $loading")
                    showLoading(loading)
                }

                override fun onError(errno: Int) {
                    timber.log.Timber.d("on trip detail error: $errno")
                    showToast(R.string.ridehailing_net_error)
                    finish()
                }

            })
        }
    }

    private fun bindTripDetail() {
        // This runs only from the success callback after tripDetail is set. A null payId leaves
        // the title empty.
        val detail = tripDetail!!

        // Besides storing the title, this fills the banner, driver and order sections, then
        // switches the layout to its paid state.
        tripTitle = detail.payId ?: ""

        loadBanner(detail.status)
        bindDriverInfo(detail.driverInfo)
        bindOrderInfo(detail)

        updateTripLayout()
    }

    /**
     * Shows the paid group and the driver and order sections, and hides the unpaid layout. It
     * chooses the header and map padding from the trip type. The padding is density-scaled and
     * rounded, e.g. at density 2: 2*68+0.5 = 136.5 gives 136 px and 2*269+0.5 = 538.5 gives 538
     * px. An ad trip that is not canceled shows the header and uses the larger first padding;
     * every other trip hides the header and uses 34 dp.
     */
    private fun updateTripLayout() {
        findViewById<BaseLinearLayout>(R.id.ridehailing_end_paid_group).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.ridehailing_inprogress_trip_unpay_layout).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.ridehailing_inprogress_driver_layout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ridehailing_inprogress_trip_order_layout).visibility = View.VISIBLE

        if (isAdTrip() && !isCanceled()) {
            findViewById<FrameLayout>(R.id.ridehailing_end_head_layout).visibility = View.VISIBLE
            animateToolbarColor(Color.parseColor("#f8f8fa"), 200)
            routeOverlay.setMapPadding((getDensity() * 68 + 0.5f).toInt(), (getDensity() * 269f + 0.5f).toInt())
        } else {
            findViewById<FrameLayout>(R.id.ridehailing_end_head_layout).visibility = View.GONE
            animateToolbarColor(Color.WHITE, 200)
            routeOverlay.setMapPadding((getDensity() * 34 + 0.5f).toInt(), (getDensity() * 269f + 0.5f).toInt())
        }
    }

    /**
     * Requests a banner only for the three listed status codes and only when orderId is set. Any
     * other status returns at once.
     */
    private fun loadBanner(status: Int?) {
        if ((status != 7 && status != 18 && status != 10) || orderId == null) {
            return
        }

        TripStateManager.loadTripWithHandler(orderId!!, object : RestClientBase() {

            override fun onSuccess(it: RequestResult?) {
                TaxiLogger.log(it, "carpoolBanner", "success")
                // The banner JSON is read from the response's result key. When it does not parse
                // into a model, nothing is shown.
                val adsModel = AdsModel.fromJson(it?.result?.key)
                timber.log.Timber.d("loadBanner onSuccess $adsModel")
                adsModel?.run {
                    showAdBanner(this)
                }
            }

            // A failed banner request is ignored, and the screen stays as it was.
            override fun onFailure(it: RequestResult?) {
            }
        })
    }

    /**
     * The first back press while the popup is visible only closes the popup. The next press
     * releases the popup and gift view and then leaves the screen.
     */
    override fun onBackPressed() {
        if (adsPop.isShowing) {
            adsPop.dismiss()
            return
        }
        adsPop.release()
        findViewById<GiftView>(R.id.trip_gift_view).release()
        super.onBackPressed()
    }

    /**
     * Returns early if the popup is already showing or its gift is visible, so a second banner
     * response cannot stack another popup on top. Without popupMarketing in the model, nothing is
     * configured.
     */
    private fun showAdBanner(data: AdsModel) {
        if (adsPop.isShowing) {
            return
        }

        if (adsPop.isGiftVisible) {
            return
        }

        data.run {
            popupMarketing?.run {
                adsPop.run {
                    loadImage(backImg, redirectUrl)
                    bindAdData(data)
                    setGiftView(findViewById<GiftView>(R.id.trip_gift_view))
                }
                // Applies the gradient only when both colors are non-empty 7-character strings
                // starting with '#', e.g. "#ff0000". Otherwise the gift view keeps its current
                // colors.
                if (!TextUtils.isEmpty(bubbleEndColor) && !TextUtils.isEmpty(bubbleStartColor) && bubbleEndColor!!.startsWith("#") && bubbleStartColor!!.startsWith("#") && bubbleEndColor!!.length == 7 && bubbleStartColor!!.length == 7) {
                    findViewById<GiftView>(R.id.trip_gift_view).setGradientColors(intArrayOf(Color.parseColor(bubbleStartColor), Color.parseColor(bubbleEndColor)))
                }
                findViewById<GiftView>(R.id.trip_gift_view).setBubbleText(bubbleWord, bubbleWordColor)
                findViewById<GiftView>(R.id.trip_gift_view).setGiftIcon(bubbleIcon)
                findViewById<GiftView>(R.id.trip_gift_view).setTimeOut(bubbleTimeOutSeconds)
                // For type 2 the popup also gets two share channel views, created with ids 1 and
                // 2. The popup's share callback receives the share events.
                if (type == 2) {
                    val channelViews = ArrayList<FrameLayout>()
                    val share = ShareView(this@CarPoolResultActivity)
                    val jiaren = share.createChannelView(1)
                    val jianren = share.createChannelView(2)
                    channelViews.add(jiaren)
                    channelViews.add(jianren)
                    share.setOnShareListener(adsPop.shareCallback)
                    adsPop.addChannelViews(channelViews)
                }
                // Style 1 opens the popup at once and hides the gift bubble (INVISIBLE keeps its
                // space). Any other style shows only the bubble.
                if (showStyle == 1) {
                    findViewById<GiftView>(R.id.trip_gift_view).visibility = View.INVISIBLE
                    adsPop.show()
                } else {
                    findViewById<GiftView>(R.id.trip_gift_view).visibility = View.VISIBLE
                }
            }
        }

    }

    /**
     * Stores the info even when it is null, but fills the views only for a non-null value. With
     * null, the views keep their previous content.
     */
    private fun bindDriverInfo(info: DriverInfo?) {
        driverInfo = info
        if (info != null) {
            findViewById<TextView>(R.id.ridehailing_inprogress_driver_name).text = info.name

            // The provider label is shown in parentheses, and only when vendorDriverLogo is not
            // empty.
            findViewById<TextView>(R.id.ridehailing_inprogress_driver_provider).visibility = if (!TextUtils.isEmpty(info.vendorDriverLogo)) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.ridehailing_inprogress_driver_provider).text = "(${info.vendorDriverLogo})"

            // Rendered as "color · model".
            findViewById<TextView>(R.id.ridehailing_inprogress_driver_car).text = "${info.vehicleColor} · ${info.modelName}"
            findViewById<TextView>(R.id.ridehailing_inprogress_driver_plate).text = info.licenseNo
            findViewById<TextView>(R.id.ridehailing_inprogress_driver_level).text = info.driverRate

            // Loads the avatar into a circle with a white crop color, and shows the default avatar
            // until the image arrives.
            Picasso.with(applicationContext)
                    .load(info.driverIcon)
                    .placeholder(R.drawable.avatar_default_login)
                    .noFade()
                    .transform(CropCircleTransformation(this, Color.WHITE))
                    .fit()
                    .into(findViewById<ImageView>(R.id.ridehailing_inprogress_driver_avatar))
        }
    }

    /**
     * Wires the customer-service and cost links, then fills the price and discount rows. What it
     * shows depends on whether the trip was canceled and whether it is an ad trip. Nothing is
     * filled when feeInfo is null. When feeInfo is present, actualPayMoney must be non-null.
     */
    private fun bindOrderInfo(detail: TripDetailBean?) {
        if (detail == null) {
            return
        }

        findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_discount).setTextColor(Color.parseColor("#a8a8a8"))

        // The listener holds this detail, so later clicks use the URLs from the trip bound here.
        findViewById<FrameLayout>(R.id.ridehailing_inprogress_trip_order_custom).setOnClickListener {
            if (!TextUtils.isEmpty(detail.customerServiceUrl)) {
                startActivity(BaseWebViewActivity.createIntent("", detail.customerServiceUrl!!))
            }
        }

        findViewById<FrameLayout>(R.id.ridehailing_inprogress_trip_order_cost).setOnClickListener {
            if (!TextUtils.isEmpty(detail.costUrl)) {
                // Appends whether the unpaid layout is hidden. After updateTripLayout has run it
                // is GONE, so a click appends "&isPay=true".
                startActivity(WebViewConfig.builderForUrl(
                        StringBuffer(detail.costUrl).append("&isPay=").append(findViewById<RelativeLayout>(R.id.ridehailing_inprogress_trip_unpay_layout).visibility == View.GONE).toString()
                ).build())
            }
        }

        detail.feeInfo?.let { feeInfo ->
            val actualPrice = feeInfo.actualPayMoney!!

            // The fare is passed on as a whole number of minor units, and the formatted string is
            // used for the price row.
            val payMoney = formatWithMinorUnits(actualPrice.toLong())

            findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_discount).setTextColor(Color.parseColor("#a8a8a8"))

            findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_cancel).visibility = View.GONE

            // 36 is the size for a normal fare. The cancel branches below shrink it to 16 for the
            // text messages.
            findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_price).textSize = 36f

            if (isCanceled()) {
                // Value 0 shows only the cancel title. Value 1 adds the driver-cancel message, and
                // value 2 adds the already-paid message. Any other value matches no branch, so the
                // price text is left unchanged.
                when (getCancelState()) {
                    0 -> {
                        findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_price).text = getString(R.string.ridehailing_inprogress_end_cancel)
                        findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_discount).visibility = View.GONE
                        findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_price).textSize = 16f
                    }
                    1 -> {
                        findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_price).text = getString(R.string.carpool_resultpage_cancel_title_bydiver)
                        findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_discount).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_price).textSize = 16f
                        findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_discount).text = getString(R.string.carpool_resultpage_cancel_msg_bydiver)
                    }

                    2 -> {
                        findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_price).text = getString(R.string.ridehailing_inprogress_end_cancel)
                        findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_discount).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_price).textSize = 16f
                        findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_discount).text = getString(R.string.carpool_resultpage_cancel_payed)
                    }
                }
                // A canceled trip hides the cost breakdown link and offers customer service
                // instead.
                findViewById<FrameLayout>(R.id.ridehailing_inprogress_trip_order_cost).visibility = View.GONE
                findViewById<FrameLayout>(R.id.ridehailing_inprogress_trip_order_custom).visibility = View.VISIBLE
                findViewById<View>(R.id.ridehailing_inprogress_trip_line).visibility = View.VISIBLE
                findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_price).visibility = View.VISIBLE
            } else {
                if (isAdTrip()) {
                    run {
                        val ssb = SpannableStringBuilder()
                        ssb.append(payMoney)
                        // Shrinks the last unit.length characters of the formatted fare to 14 dp,
                        // which this code takes to be the currency unit. For example, with a
                        // one-character unit only the final character shrinks.
                        ssb.setSpan(AbsoluteSizeSpan(14, true), ssb.length - UserPreferences.getInstance().currency.unit.length, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_price).text = ssb
                    }
                    run {
                        val ssb = SpannableStringBuilder()
                        // joinSaveFee is in minor units: 250 gives 2.5 followed by the unit. When
                        // it is null the amount is 0, so the text is "0" followed by the unit.
                        val savePrice = "${(feeInfo.joinSaveFee?.let { it / 100f } ?: 0)}${UserPreferences.getInstance().currency.unit}"
                        if (isConfirmedPool()) {
                            ssb.append(getString(R.string.carpool_resultpage_header_sure_pool, savePrice))
                        } else {
                            ssb.append(getString(R.string.carpool_resultpage_header_wait_pool, savePrice))
                        }

                        // Finds the inserted amount inside the formatted header, so only that
                        // amount is colored and not the rest of the sentence.
                        val i = ssb.toString().indexOf(savePrice)
                        ssb.setSpan(ForegroundColorSpan(Color.parseColor("#f05b48")), i, i + savePrice.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        findViewById<TextView>(R.id.ridehailing_end_head_txt).text = ssb
                    }

                    // On ad trips the discount row shows only a positive coupon, e.g. 300 renders
                    // as 3.0 followed by the unit. A zero or missing coupon hides the row.
                    feeInfo.couponSettleAmount?.let {
                        if (it > 0) {
                            val couponMoney = "${it / 100f}${UserPreferences.getInstance().currency.unit}"
                            findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_discount).text = getString(R.string.carpool_index_init_discount_coupon, couponMoney)
                            findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_discount).visibility = View.VISIBLE
                        } else {
                            findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_discount).visibility = View.GONE
                        }
                    } ?: run {
                        findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_discount).visibility = View.GONE
                    }


                } else {
                    run {
                        val ssb = SpannableStringBuilder()
                        ssb.append(payMoney)
                        ssb.setSpan(AbsoluteSizeSpan(14, true), ssb.length - UserPreferences.getInstance().currency.unit.length, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_price).text = ssb
                    }

                    // On other trips the row always stays visible. A zero or missing coupon shows
                    // the fixed message instead of an amount.
                    feeInfo.couponSettleAmount?.let {
                        if (it > 0) {
                            val couponMoney = "${it / 100f}${UserPreferences.getInstance().currency.unit}"
                            findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_discount).text = getString(R.string.carpool_index_init_discount_coupon, couponMoney)
                            findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_discount).visibility = View.VISIBLE
                        } else {
                            findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_discount).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_discount).text = getString(R.string.carpool_resultpage_msg_only)
                        }
                    } ?: run {
                        findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_discount).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_discount).text = getString(R.string.carpool_resultpage_msg_only)
                    }
                }

                // A trip that was not canceled keeps the cost breakdown link visible.
                findViewById<FrameLayout>(R.id.ridehailing_inprogress_trip_order_cost).visibility = View.VISIBLE
                findViewById<TextView>(R.id.ridehailing_inprogress_trip_order_price).visibility = View.VISIBLE
                findViewById<View>(R.id.ridehailing_inprogress_trip_line).visibility = View.VISIBLE
            }
        }
    }

    private fun isCanceled(): Boolean {
        return tripDetail?.carpoolTripState == CarpoolTripState.Canceled
    }

    /**
     * @return 1 when canceled by the driver, 2 when the trip was already paid, otherwise 0
     */
    private fun getCancelState() = if (tripDetail?.status == TripConstants.STATUS_CANCELED_PAID || tripDetail?.status == TripConstants.STATUS_REFUND_CANCEL) {
        2
    } else {
        val rs = tripDetail?.cancelType ?: TripDetailBean.TYPE_NONE
        if (rs == TripDetailBean.TYPE_NONE || rs == TripDetailBean.TYPE_ONE) {
            tripDetail?.cancelType ?: 0
        } else {
            0
        }
    }

    /**
     * A trip counts as confirmed in either the confirmed or the matched status. This choice
     * selects which header sentence shows the saving.
     */
    private fun isConfirmedPool(): Boolean {
        return tripDetail?.status == TripConstants.STATUS_POOL_CONFIRMED || tripDetail?.status == TripConstants.STATUS_POOL_MATCHED
    }

    /**
     * A trip counts as an ad trip only when joinable is 1 and companionInfo is present. This
     * choice selects the header, the map padding and the pricing layout.
     */
    private fun isAdTrip(): Boolean =
            tripDetail?.joinable == 1 && tripDetail?.companionInfo != null

    /***
     * 显示/隐藏loading
     */
    private fun showLoading(isShow: Boolean) {
        // This loading view is looked up through an R class from a different package than the
        // screen's layout.
        val loadingToastView = findViewById<LoadingToastView>(com.synovia.yi.R.id.loading_toast_view)

        if (isShow) {
            loadingToastView.show()
        } else {
            loadingToastView.hide()
        }
    }

    /**
     * Only non-null values are written, so a restore can tell a missing key from a saved value.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        locationA?.let { outState.putParcelable(KEY_LOCATION_A, it) }
        locationB?.let { outState.putParcelable(KEY_LOCATION_B, it) }
        orderId?.let { outState.putString(KEY_ORDER_ID, it) }
    }

    /**
     * With a saved state, it restores only the keys that were written. Without one, it reads all
     * three values from the launch intent, and any missing extra stays null.
     */
    override fun checkOnSaveInstance(savedInstanceState: Bundle?) {
        super.checkOnSaveInstance(savedInstanceState)
        if (savedInstanceState != null) {
            savedInstanceState.getParcelable<LocationPoint>(KEY_LOCATION_A)?.let { locationA = it }
            savedInstanceState.getParcelable<LocationPoint>(KEY_LOCATION_B)?.let { locationB = it }
            savedInstanceState.getString(KEY_ORDER_ID)?.let { orderId = it }
        } else {
            orderId = intent?.getStringExtra(KEY_ORDER_ID)
            locationA = intent?.getParcelableExtra<LocationPoint>(KEY_LOCATION_A)
            locationB = intent?.getParcelableExtra<LocationPoint>(KEY_LOCATION_B)
        }
    }

    companion object LAUNCHER {

        private const val KEY_ORDER_ID = "ARG_ORDER_ID"
        private const val KEY_LOCATION_A = "ARG_LOCATION_A"
        private const val KEY_LOCATION_B = "ARG_LOCATION_B"

        /**
         * Builds the launch intent with the three extras under the same keys that
         * onSaveInstanceState and checkOnSaveInstance use.
         */
        fun createIntent(parent: Activity, orderId: String, locationA: LocationPoint, locationB: LocationPoint) = Intent(parent, CarPoolResultActivity::class.java).apply {
            putExtra(KEY_ORDER_ID, orderId)
            putExtra(KEY_LOCATION_A, locationA)
            putExtra(KEY_LOCATION_B, locationB)

        }
    }
}
