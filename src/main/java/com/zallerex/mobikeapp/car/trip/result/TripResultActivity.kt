/*
 * Shows a ride order's end screen: a map with the route between two points, driver and fee cards,
 * a pay button and a rating popup, all rebuilt from one TripDetailBean. onCreate loads that detail
 * through TripStateManager, and each successful load or status change runs refreshTripDetail. That
 * method rebinds the views and restarts a Handler loop that polls TripApi.getTripStatus every 3
 * seconds. When the polled state is 7, 18 or 10, an ad payload is requested, and a successful
 * response ends the polling and may show AdSharePopup. Payment goes through PayWebDialog and a
 * PayChannel, and PayManager reports the result to payCallback, which marks tripDetail paid and
 * re-renders.
 */
package com.zallerex.mobikeapp.car.trip.result

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import com.evaluate.model.EvaluateTag
import com.evaluate.view.EvaluateView
import com.evaluate.view.IEvaluateView
import com.evaluate.widgets.CardTitleView
import com.zallerex.android.getDensity
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.ad.common.AdPopupView
import com.zallerex.mobikeapp.ad.common.AdSharePopup
import com.zallerex.mobikeapp.ad.common.model.AdsModel
import com.zallerex.mobikeapp.car.api.TripApi
import com.zallerex.mobikeapp.car.api.response.DriverInfo
import com.zallerex.mobikeapp.car.api.response.TripDetailBean
import com.zallerex.mobikeapp.car.api.response.TripDetailFeeInfo
import com.zallerex.mobikeapp.car.api.response.TripDetailPaymentPoItem
import com.zallerex.mobikeapp.car.api.response.TripStatusBean
import com.zallerex.mobikeapp.car.api.response.taxi.anim.SlideAnimator
import com.zallerex.mobikeapp.car.base.CarBaseActivity
import com.zallerex.mobikeapp.car.map.AbRouteOverlay
import com.zallerex.mobikeapp.car.map.MapHolder
import com.zallerex.mobikeapp.car.trip.TripConstants
import com.zallerex.mobikeapp.car.trip.TripEndType
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint
import com.zallerex.mobikeapp.car.trip.state.TripStateManager
import com.zallerex.mobikeapp.car.utils.TaxiLogger
import com.zallerex.mobikeapp.carpool.CarpoolExecutor
import com.zallerex.mobikeapp.model.utils.CropCircleTransformation
import com.zallerex.mobikeapp.net.network.restClient.RequestResult
import com.zallerex.mobikeapp.net.network.restClient.RestClientBase
import com.zallerex.mobikeapp.net.old_api.LegacyAccountApi
import com.zallerex.mobikeapp.pay.PayManager
import com.zallerex.mobikeapp.pay.PayWebDialog
import com.zallerex.mobikeapp.pay.callback.PayCallback
import com.zallerex.mobikeapp.pay.channel.PayChannel
import com.zallerex.mobikeapp.pay.channel.PayChannelFactory
import com.zallerex.mobikeapp.pay.channel.utils.ChannelUtils
import com.zallerex.mobikeapp.ui.i18ncopy.formatWithMinorUnits
import com.zallerex.mobikeapp.util.UserPreferences
import com.zallerex.mobikeapp.util.WebViewConfig
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.mobikeapp.widget.LoadingToastView
import com.zallerex.share.widget.ShareView
import com.squareup.picasso.Picasso
import com.synovia.yi.R as LoadingR
import kotlinx.android.synthetic.main.trip_result_activity.*
import zallerex.android.common.services.ServiceLocator
import timber.log.Timber

/**
 * Base screen for an order's result. Subclasses supply the top and bottom views and must set
 * orderId, through loadTrip or checkOnSaveInstance, before onCreate calls loadTripDetail, or the
 * lateinit read throws.
 */
abstract class TripResultActivity : CarBaseActivity(), IEvaluateView.EvaluateListener {

    companion object {
        // The extras' keys, as this screen reads them back in checkOnSaveInstance.
        const val ARG_ORDER_ID = "ARG_ORDER_ID"
        const val ARG_LOCATION_A = "ARG_LOCATION_A"
        const val ARG_LOCATION_B = "ARG_LOCATION_B"
    }

    /**
     * Read by loadTripDetail, the polling handler and onSaveInstanceState, so it must be set
     * before any of them runs.
     */
    protected lateinit var orderId: String
    protected lateinit var evaluateView: IEvaluateView
    /**
     * Created in onCreate and driven by onResume, onPause and onDestroy, so it is initialized in
     * every later callback.
     */
    private lateinit var mapHolder: MapHolder
    private var locationA: LocationPoint? = null
    private var locationB: LocationPoint? = null
    /**
     * Null until the first successful fetch. onTripStatus and payCallback change its status and
     * payType in place, and refreshTripDetail re-renders from it.
     */
    private var tripDetail: TripDetailBean? = null
    private lateinit var routeOverlay: AbRouteOverlay
    private var popupWindow: PopupWindow? = null
    private lateinit var adsPop: AdPopupView
    /**
     * Set once the ad request succeeds. The next polling tick sees it and stops the loop for good.
     */
    private var bannerLoaded: Boolean = false
    /**
     * Set in onDestroy so that a polling tick already running stops instead of scheduling another
     * one.
     */
    private var destroyed: Boolean = false
    /**
     * Driver shown on the card. It can be set by setDriverInfo before the detail arrives, and
     * refreshTripDetail re-binds whatever is stored here.
     */
    private var driverInfo: DriverInfo? = null
    /**
     * Kept so that getPayListHeight can count payment rows when it computes the map padding.
     */
    private var payAdapter: TripPayListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.trip_result_activity)

        // The map view is created before the route overlay, which is given mapHolder in its
        // constructor.
        mapHolder = MapHolder(this)
        mapHolder.createMapView(mapview_container, search_center_overlay)
        // The route overlay is created only when both locations were restored or passed in.
        // onResume, onPause and updateLayoutForEndType skip routeOverlay when a missing
        // location leaves that lateinit unset.
        locationA?.apply {
            locationB?.apply {
                // Inside both apply blocks, this refers to locationB, so the outer properties are
                // read again with !! to pass both points.
                routeOverlay = AbRouteOverlay(mapHolder, locationA!!, locationB!!, false)
                routeOverlay.onCreated()
                routeOverlay.setMyLocationEnabled(false)
            }
        }

        adsPop = AdSharePopup(activity, null)
        // Pay results arrive in payCallback only while this registration stands. finish clears it
        // again.
        PayManager.getInstance().setCallback(payCallback)

        // Must run before loadTripDetail, because the success path calls showEvaluate, which uses
        // the evaluateView created here.
        initEvaluateView()
        loadTripDetail()
    }

    override fun onResume() {
        super.onResume()
        mapHolder.resume()
        // A missing location leaves routeOverlay unset, so every use checks isInitialized first.
        if (::routeOverlay.isInitialized) routeOverlay.flushPendingOps()
    }

    override fun onPause() {
        super.onPause()
        mapHolder.pause()
        if (::routeOverlay.isInitialized) routeOverlay.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the pay dialog's web view, then sets destroyed and clears queued polling messages.
        // A tick whose network call is still in flight can still reach onTripStatus afterwards.
        payDialog?.destroyWebView()
        destroyed = true
        refreshHandler.removeCallbacksAndMessages(null)
        mapHolder.destroy()
    }

    /**
     * setupTopViews runs before EvaluateView is built and setupBottomViews after it, so a subclass
     * can use evaluateView only in the bottom hook.
     */
    private fun initEvaluateView() {
        setupTopViews()
        evaluateView = EvaluateView(this)
        evaluateView.setEvaluateListener(this)
        setupBottomViews()
        // The pay button always opens the pay dialog, which needs tripDetail and its unPayMoney to
        // be non-null by then.
        ridehailing_inprogress_trip_unpay_button.setOnClickListener { v -> showPayDialog() }
        ridehailing_inprogress_driver_call.setVisibility(View.GONE)
    }

    /**
     * On success the detail is stored, the rating popup is built and the whole screen is bound. On
     * any error the user sees a network toast and the screen closes. The loading indicator follows
     * onLoading.
     */
    private fun loadTripDetail() {
        TripStateManager.fetchTripDetail(orderId, object : TripStateManager.TripDetailListener {
            override fun onSuccess(detail: TripDetailBean) {
                Timber.d("on trip detail, ${detail.orderId}, ${detail.tripEndType.name}")
                tripDetail = detail
                showEvaluate()
                refreshTripDetail()
            }

            override fun onLoading(loading: Boolean) {
                Timber.d("on trip detail loading: ${loading}")
                setLoading(loading)
            }

            override fun onError(errno: Int) {
                Timber.d("on trip detail error: ${errno}")
                showToast(R.string.ridehailing_net_error)
                finish()
            }
        })
    }

    // 刷新订单详情，并重新开始轮询订单状态
    private fun refreshTripDetail() {
        // Without a detail this does nothing, including the polling restart.
        tripDetail?.apply {
            // A detail without payId keeps the earlier value, and payId starts empty until one
            // arrives.
            this.payId?.let { this@TripResultActivity.payId = it }
            // Clears any queued tick and polls at once. A poll result that changes the state calls
            // this method again, so each change restarts the 3 second cycle.
            restartRefresh()

            bindDriverInfo(driverInfo)
            bindTripDetail(this)
            // Must run before updateLayoutForEndType, which reads the pay list's visibility and
            // payAdapter through getPayListHeight to size the map padding.
            updateFeeAndPayList(feeInfo, paymentPoList)
            updateLayoutForEndType(tripEndType)
        }
    }

    /**
     * The polling loop. Each refreshWhat message requests the trip status once and queues the next
     * tick 3000 ms later. Because pending messages are cleared first, at most one tick is queued
     * at a time.
     */
    private var refreshHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == refreshWhat) {
                if (destroyed) {
                    removeCallbacksAndMessages(null)
                    return
                }
                // Once the ad payload has loaded, polling stops and is not resumed by anything
                // except restartRefresh.
                if (bannerLoaded) {
                    removeCallbacksAndMessages(null)
                    return
                }
                TripApi.getTripStatus(orderId, ServiceLocator.getInstance().getAccount().getAuthCode(), object :
                        RestClientBase() {
                    override fun onSuccess(requestResult: RequestResult?) {
                        // A null result or an unparsable body gives a null bean. onTripStatus
                        // ignores that, and the state check below only logs it.
                        val tripStatusBean = TripStatusBean.parse(requestResult?.result?.key)
                        val tripState = tripStatusBean?.status
                        onTripStatus(tripStatusBean)
                        if (tripState != null) {
                            onTripStateCode(tripState)
                        } else {
                            Timber.d("trip state unknown")
                        }
                    }

                    // A failed request is ignored, and the loop still schedules the next tick
                    // below.
                    override fun onFailure(requestResult: RequestResult?) {
                    }
                })

                // Runs right after the request is sent, not when it answers, so ticks stay 3
                // seconds apart whatever the network does.
                removeCallbacksAndMessages(null)
                sendEmptyMessageDelayed(refreshWhat, 3000)
            }
        }
    }

    /**
     * The message code that marks a polling tick. Other message codes pass through handleMessage
     * untouched.
     */
    val refreshWhat = 18

    private fun onTripStatus(bean: TripStatusBean?) {
        bean?.apply {
            // 判断状态是否有变化，如果没有，那么就直接丢弃返回
            if (bean.status == tripDetail?.status && bean.payType == tripDetail?.payType) {
                return
            }
            // With tripDetail still null these writes are skipped, and refreshTripDetail then does
            // nothing.
            tripDetail?.status = bean.status
            tripDetail?.payType = bean.payType

            // 刷新订单状态
            refreshTripDetail()
        }
    }

    private fun restartRefresh() {
        refreshHandler.removeCallbacksAndMessages(null)
        refreshHandler.sendEmptyMessage(refreshWhat)
    }


    /**
     * Only states 7, 18 and 10 trigger the ad request, and it runs on each poll that reports one
     * of them until a request succeeds. A response that parses to null still sets bannerLoaded, so
     * polling ends without a popup.
     */
    private fun onTripStateCode(tripState: Int?) {
        if (null != tripState && tripState == 7 || null != tripState && tripState == 18 || null != tripState && tripState == 10) {
            TripStateManager.loadTripWithHandler(orderId, object : RestClientBase() {
                override fun onSuccess(result: RequestResult?) {
                    TaxiLogger.log(result, "carpoolBanner", "success")
                    val b = AdsModel.fromJson(result?.result?.key)
                    Timber.d("loadBanner onSuccess " + b)
                    bannerLoaded = true
                    if (null != b) {
                        // The popup is posted through CarpoolExecutor rather than shown directly
                        // from the network callback.
                        CarpoolExecutor.post(Runnable { showAdPopup(b) })
                    }
                }

                override fun onFailure(result: RequestResult?) {}
            })
        }
    }

    /**
     * Back closes the innermost layer first. A showing ad popup is only dismissed. Otherwise the
     * ad popup is released and the gift bubble hidden, then an open rating popup is dismissed.
     * Only with neither open does the screen close.
     */
    override fun onBackPressed() {
        if (adsPop.isShowing()) {
            adsPop.dismiss()
            return
        }
        adsPop.release()
        trip_gift_view.hideBubble()
        if (popupWindow != null && popupWindow!!.isShowing()) {
            dismissPopup()
            return
        }
        super.onBackPressed()
    }

    /**
     * Skips a second ad while one is showing or while the gift entry is visible. A payload without
     * popupMarketing changes nothing.
     */
    private fun showAdPopup(b: AdsModel) {
        if (adsPop.isShowing()) {
            return
        }
        if (adsPop.isGiftVisible()) {
            return
        }
        val mAdsBean = b.popupMarketing
        if (null != mAdsBean) {
            adsPop.loadImage(mAdsBean.backImg, mAdsBean.redirectUrl)
            adsPop.bindAdData(b)
            adsPop.setGiftView(trip_gift_view)
            // The gradient applies only if both colors are seven characters long and contain '#'.
            // For example, "#FF8800" passes, while an eight-digit form such as "#80FF8800" (nine
            // characters) is skipped, and the gift view keeps its own colors.
            if (!TextUtils.isEmpty(mAdsBean.bubbleEndColor) && !TextUtils.isEmpty(mAdsBean.bubbleStartColor) && mAdsBean.bubbleEndColor!!.contains("#") && mAdsBean.bubbleStartColor!!.contains("#") && mAdsBean.bubbleEndColor!!.length == 7 && mAdsBean.bubbleStartColor!!.length == 7) {
                trip_gift_view.setGradientColors(intArrayOf(Color.parseColor(mAdsBean.bubbleStartColor), Color.parseColor(mAdsBean.bubbleEndColor)))
            }
            trip_gift_view.setBubbleText(mAdsBean.bubbleWord, mAdsBean.bubbleWordColor)
            trip_gift_view.setGiftIcon(mAdsBean.bubbleIcon)
            trip_gift_view.setTimeOut(mAdsBean.bubbleTimeOutSeconds)
            // Type 2 adds two share channel views, created with ids 1 and 2, to the ad popup.
            // Share events are routed to the popup's share callback.
            if (mAdsBean.type == 2) {
                val channelViews = ArrayList<FrameLayout>()
                val shareView = ShareView(this)
                val wechatBtn = shareView.createChannelView(1)
                val wechatFriendsBtn = shareView.createChannelView(2)
                channelViews.add(wechatBtn)
                channelViews.add(wechatFriendsBtn)
                shareView.setOnShareListener(adsPop.getShareCallback())
                adsPop.addChannelViews(channelViews)
            }
            // Style 1 opens the popup at once and hides the gift icon. Every other style shows
            // only the gift icon, so the user opens it later.
            if (mAdsBean.showStyle == 1) {
                trip_gift_view.visibility = View.INVISIBLE
                adsPop.show()
            } else {
                trip_gift_view.visibility = View.VISIBLE
            }
        }
    }

    // update layout/visibility
    // 根据状态来更新布局的显示和隐藏
    private fun updateLayoutForEndType(endType: TripEndType) {
        // Canceled, CanceledPaid and EndPaid get the same layout: paid group, driver card and
        // compact order card. The two NeedPay types swap in the unpaid group, the full-height
        // order card and the pay area. Any other end type leaves visibility as it was.
        if (endType == TripEndType.Canceled) {
            ridehailing_end_paid_group.visibility = View.VISIBLE
            ridehailing_end_unpaid_group.visibility = View.GONE
            ridehailing_inprogress_driver_layout.visibility = View.VISIBLE
            ridehailing_inprogress_trip_order_layout.visibility = View.VISIBLE
            ridehailing_inprogress_trip_order_layout_full.visibility = View.GONE
            ridehailing_inprogress_trip_unpay_layout.visibility = View.GONE

            // Padding is converted from dp to px and rounded by adding 0.5 before truncating. At
            // density 3, for example, 34 dp gives 102.5, so 102 px, and 269 dp gives 807 px.
            if (::routeOverlay.isInitialized) routeOverlay.setMapPadding((34 * getDensity() + 0.5f).toInt(), (269 * getDensity() + 0.5f).toInt())

        } else if (endType == TripEndType.CanceledNeedPay) {
            ridehailing_end_paid_group.visibility = View.GONE
            ridehailing_end_unpaid_group.visibility = View.VISIBLE
            ridehailing_inprogress_driver_layout.visibility = View.GONE
            ridehailing_inprogress_trip_order_layout.visibility = View.GONE
            ridehailing_inprogress_trip_order_layout_full.visibility = View.VISIBLE
            ridehailing_inprogress_trip_unpay_layout.visibility = View.VISIBLE

            // Bottom padding makes room for the pay area. With two payment rows, getPayListHeight
            // returns 94 + 68 = 162, so 94 + 90 + 162 = 346 dp, which is 692 px at density 2.
            if (::routeOverlay.isInitialized) routeOverlay.setMapPadding((34 * getDensity() + 0.5f).toInt(), ((94 + 90 + getPayListHeight()) * getDensity() + 0.5f).toInt())

        } else if (endType == TripEndType.CanceledPaid) {
            ridehailing_end_paid_group.visibility = View.VISIBLE
            ridehailing_end_unpaid_group.visibility = View.GONE
            ridehailing_inprogress_driver_layout.visibility = View.VISIBLE
            ridehailing_inprogress_trip_order_layout.visibility = View.VISIBLE
            // 全屏的特殊处理
            ridehailing_inprogress_trip_order_layout_full.visibility = View.GONE
            ridehailing_inprogress_trip_unpay_layout.visibility = View.GONE

            if (::routeOverlay.isInitialized) routeOverlay.setMapPadding((34 * getDensity() + 0.5f).toInt(), (269 * getDensity() + 0.5f).toInt())

        } else if (endType == TripEndType.EndNeedPay) {
            ridehailing_end_paid_group.visibility = View.GONE
            ridehailing_end_unpaid_group.visibility = View.VISIBLE
            ridehailing_inprogress_driver_layout.visibility = View.GONE
            // 去除小层，并且不需要更新小层
            ridehailing_inprogress_trip_order_layout.visibility = View.GONE

            // 全屏
            ridehailing_inprogress_trip_order_layout_full.visibility = View.VISIBLE
            ridehailing_inprogress_trip_unpay_layout.visibility = View.VISIBLE

            if (::routeOverlay.isInitialized) routeOverlay.setMapPadding((34 * getDensity() + 0.5f).toInt(), ((94 + 90 + getPayListHeight()) * getDensity() + 0.5f).toInt())
        } else if (endType == TripEndType.EndPaid) {
            ridehailing_end_paid_group.visibility = View.VISIBLE
            ridehailing_end_unpaid_group.visibility = View.GONE
            ridehailing_inprogress_driver_layout.visibility = View.VISIBLE
            ridehailing_inprogress_trip_order_layout.visibility = View.VISIBLE
            ridehailing_inprogress_trip_order_layout_full.visibility = View.GONE
            ridehailing_inprogress_trip_unpay_layout.visibility = View.GONE

            if (::routeOverlay.isInitialized) routeOverlay.setMapPadding((34 * getDensity() + 0.5f).toInt(), (269 * getDensity() + 0.5f).toInt())
        }
    }

    /**
     * The order a subclass was opened for (its intent's); onCreate loads its detail.
     */
    protected fun loadTrip(orderId: String?) {
        // A null id leaves orderId as it was, which is still unset if nothing assigned it before.
        orderId?.let { this.orderId = it }
    }

    /**
     * Only stores the driver. It is drawn at the next refreshTripDetail.
     */
    fun setDriverInfo(driver: DriverInfo?) {
        this.driverInfo = driver
    }

    /**
     * A null driver keeps the stored value null and leaves the card's views as they were.
     */
    open fun bindDriverInfo(driverInfo: DriverInfo?) {
        this.driverInfo = driverInfo
        if (driverInfo != null) {
            ridehailing_inprogress_driver_name.text = driverInfo.name
            // The provider label is hidden when vendorDriverLogo is empty. Its text is still set,
            // so a null logo would read "(null)" only if the label were visible.
            ridehailing_inprogress_driver_provider.visibility = if (!TextUtils.isEmpty(driverInfo.vendorDriverLogo)) View.VISIBLE else View.GONE
            ridehailing_inprogress_driver_provider.text = "(" + driverInfo.vendorDriverLogo + ")"
            ridehailing_inprogress_driver_car.text = driverInfo.vehicleColor + " · " + driverInfo.modelName
            ridehailing_inprogress_driver_plate.text = driverInfo.licenseNo
            ridehailing_inprogress_driver_level.text = driverInfo.driverRate

            // The avatar is loaded asynchronously, cropped to a circle and fitted to the view,
            // with the default avatar shown while it loads.
            Picasso.with(applicationContext).load(driverInfo.driverIcon).placeholder(R.drawable.avatar_default_login).noFade().transform(CropCircleTransformation(this, -1)).fit().into(ridehailing_inprogress_driver_avatar)
        }
    }

    override fun finish() {
        // Unregisters the pay callback set in onCreate before the screen closes.
        PayManager.getInstance().setCallback(null)
        super.finish()
    }


    /**
     * Binds the order card in both its compact and full-height forms. Click targets are wired
     * first, then the price line, then the per-end-type title and visibility. Later branches
     * overwrite the price text set earlier.
     */
    private fun bindTripDetail(b: TripDetailBean?) {
        b?.apply {
            // Both customer service entries open the same URL, and an empty URL makes the tap do
            // nothing.
            ridehailing_inprogress_trip_order_custom_full.setOnClickListener { view ->
                if (!TextUtils.isEmpty(customerServiceUrl)) {
                    startActivity(BaseWebViewActivity.createIntent("", customerServiceUrl!!))
                }
            }
            ridehailing_inprogress_trip_order_custom.setOnClickListener { view ->
                if (!TextUtils.isEmpty(customerServiceUrl)) {
                    startActivity(BaseWebViewActivity.createIntent("", customerServiceUrl!!))
                }
            }
            ridehailing_inprogress_trip_order_cost_full.setOnClickListener { view ->
                if (!TextUtils.isEmpty(costUrl)) {
                    // The flag appended is true when the unpay area is hidden. For example, a
                    // costUrl of "…?id=1" opens as "…?id=1&isPay=true" once the order is paid.
                    val uri = StringBuffer(costUrl)
                    uri.trim()
                    uri.append("&isPay=").append(ridehailing_inprogress_trip_unpay_layout.visibility == View.GONE)
                    startActivity(WebViewConfig.builderForUrl(uri.toString()).build())
                }
            }
            ridehailing_inprogress_trip_order_cost.setOnClickListener { view ->
                if (!TextUtils.isEmpty(costUrl)) {
                    val uri = StringBuffer(costUrl)
                    uri.trim()
                    uri.append("&isPay=").append(ridehailing_inprogress_trip_unpay_layout.visibility == View.GONE)
                    startActivity(WebViewConfig.builderForUrl(uri.toString()).build())
                }
            }
            ridehailing_inprogress_trip_order_evaluate_full.setOnClickListener { view -> showPopup() }

            // 价格
            if (feeInfo != null) {
                // A null payType counts as not 1 and shows the amount. payType 1 shows the offline
                // pay text instead.
                if (payType == null || payType != 1) {
                    val moneyValue: String
                    // The NeedPay types show the amount still owed, and all others the amount
                    // actually paid. The field used must be non-null here, or the !! throws.
                    if (tripEndType == TripEndType.CanceledNeedPay || tripEndType == TripEndType.EndNeedPay) {
                        moneyValue = formatWithMinorUnits(feeInfo!!.unPayMoney!!.toLong())
                    } else {
                        moneyValue = formatWithMinorUnits(feeInfo!!.actualPayMoney!!.toLong())
                    }
                    val valueText = SpannableStringBuilder()
                    valueText.append(moneyValue)
                    // The span shrinks the last N characters to 14 sp, where N is the length of
                    // the currency unit, so this expects the formatted amount to end with that
                    // unit.
                    valueText.setSpan(AbsoluteSizeSpan(14, true), valueText.length - UserPreferences.getInstance().currency.unit.length, valueText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // The discount is the difference in minor units divided by 100 as a float. For
                    // example, a total of 2500 and an actual of 2000 give 500 / 100 = "5.0"
                    // followed by the currency unit.
                    val price = (feeInfo!!.totalMoney!! - feeInfo!!.actualPayMoney!!).toFloat().div(100f).toString()

                    ridehailing_inprogress_trip_order_price.text = valueText
                    // The discount line shows only when the paid amount differs from the total.
                    ridehailing_inprogress_trip_order_discount.visibility = if (feeInfo!!.actualPayMoney == feeInfo!!.totalMoney) View.GONE else View.VISIBLE
                    ridehailing_inprogress_trip_order_discount.text = getString(R.string.ridehailing_inprogress_result_discount, price + UserPreferences.getInstance().currency.unit)
                    ridehailing_inprogress_trip_order_price_full.text = valueText
                    ridehailing_inprogress_trip_order_discount_full.visibility = if (feeInfo!!.actualPayMoney == feeInfo!!.totalMoney) View.GONE else View.VISIBLE
                    ridehailing_inprogress_trip_order_discount_full.text = getString(R.string.ridehailing_inprogress_result_discount, price + UserPreferences.getInstance().currency.unit)
                } else {
                    // 显示线下付款
                    val sp = getString(R.string.taxi_offline_pay)
                    val ssb = SpannableStringBuilder(sp)
                    ssb.setSpan(AbsoluteSizeSpan(14, true), 0, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    ridehailing_inprogress_trip_order_price.text = ssb
                    ridehailing_inprogress_trip_order_discount.visibility = View.GONE
                    ridehailing_inprogress_trip_order_discount_full.visibility = View.GONE
                }
            }

            if (tripEndType == TripEndType.Canceled) {
                setTitle(R.string.ridehailing_inprogress_end_cancel)
                ridehailing_inprogress_trip_order_cancel.visibility = View.GONE
                ridehailing_inprogress_trip_order_cost.visibility = View.GONE
                ridehailing_inprogress_trip_order_price.visibility = View.VISIBLE
                // For a canceled order the price line carries the cancel reason at 16 sp, and the
                // discount line carries title.cancel when it is present.
                ridehailing_inprogress_trip_order_price.text = cancelReason()
                ridehailing_inprogress_trip_order_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                ridehailing_inprogress_trip_order_discount.visibility = if (!TextUtils.isEmpty(title?.cancel)) View.VISIBLE else View.GONE
                ridehailing_inprogress_trip_order_discount.text = title?.cancel

                ridehailing_inprogress_trip_order_cancel_full.visibility = View.GONE
                ridehailing_inprogress_trip_order_cost_full.visibility = View.GONE
                setEvaluateVisibility(View.GONE)
                ridehailing_inprogress_trip_order_price_full.visibility = View.VISIBLE
                ridehailing_inprogress_trip_order_price_full.text = cancelReason()
                ridehailing_inprogress_trip_order_price_full.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                ridehailing_inprogress_trip_order_discount_full.visibility = if (!TextUtils.isEmpty(title?.cancel)) View.VISIBLE else View.GONE
                // title.cancel is used when present, and otherwise the text becomes null, because
                // both sides of the elvis read the same field.
                ridehailing_inprogress_trip_order_discount_full.text = title?.cancel ?: title?.cancel?.toString()
            } else if (tripEndType == TripEndType.CanceledPaid) {
                setTitle(R.string.ridehailing_inprogress_end_cancel)
                // The discount line is built as the optional cancel title, a line break, then the
                // paid cancel fee. feeInfo.actualPayMoney must be non-null or the !! throws.
                val content = StringBuffer()
                if (!TextUtils.isEmpty(title?.cancel )) {
                    content.append(title?.cancel)
                    content.append("\n")
                }

                val value = getString(R.string.ridehailing_inprogress_end_cancel_money, formatWithMinorUnits(feeInfo?.actualPayMoney!!.toLong()))
                content.append(SpannableStringBuilder(value))
                ridehailing_inprogress_trip_order_cancel.visibility = View.GONE
                ridehailing_inprogress_trip_order_cost.visibility = View.VISIBLE
                ridehailing_inprogress_trip_order_price.visibility = View.VISIBLE
                ridehailing_inprogress_trip_order_price.text = cancelReason()

                ridehailing_inprogress_trip_order_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                ridehailing_inprogress_trip_order_discount.visibility = View.VISIBLE
                ridehailing_inprogress_trip_order_discount.text = content

                ridehailing_inprogress_trip_order_cancel_full.visibility = View.GONE
                ridehailing_inprogress_trip_order_cost_full.visibility = View.VISIBLE
                setEvaluateVisibility(View.GONE)
                ridehailing_inprogress_trip_order_price_full.visibility = View.VISIBLE
                ridehailing_inprogress_trip_order_price_full.text = cancelReason()

                ridehailing_inprogress_trip_order_price_full.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                ridehailing_inprogress_trip_order_discount_full.visibility = View.VISIBLE
                ridehailing_inprogress_trip_order_discount_full.text = content
            } else if (tripEndType == TripEndType.CanceledNeedPay) {
                setTitle(R.string.ridehailing_inprogress_end_unpay)

                ridehailing_inprogress_trip_order_cancel.visibility = View.GONE
                // For both NeedPay types, bizType 3 hides the fee-detail entry.
                ridehailing_inprogress_trip_order_cost.visibility = if (bizType != null && 3 == bizType) View.GONE else View.VISIBLE
                ridehailing_inprogress_trip_order_price.visibility = View.VISIBLE
                ridehailing_inprogress_trip_order_discount.visibility = View.VISIBLE
                ridehailing_inprogress_trip_order_discount.text = getString(R.string.ridehailing_inprogress_end_cancelpay)

                ridehailing_inprogress_trip_order_cancel_full.visibility = View.GONE
                ridehailing_inprogress_trip_order_cost_full.visibility = if (bizType != null && 3 == bizType) View.GONE else View.VISIBLE
                setEvaluateVisibility(View.GONE)
                ridehailing_inprogress_trip_order_price_full.visibility = View.VISIBLE
                ridehailing_inprogress_trip_order_discount_full.visibility = View.VISIBLE
                ridehailing_inprogress_trip_order_discount_full.text = getString(R.string.ridehailing_inprogress_end_cancelpay)

            } else if (tripEndType == TripEndType.EndNeedPay) {
                setTitle(R.string.ridehailing_inprogress_end_title)

                ridehailing_inprogress_trip_order_cancel.visibility = View.GONE
                ridehailing_inprogress_trip_order_cost.visibility = if (bizType != null && 3 == bizType) View.GONE else View.VISIBLE
                ridehailing_inprogress_trip_order_price.visibility = View.VISIBLE

                ridehailing_inprogress_trip_order_cancel_full.visibility = View.GONE
                ridehailing_inprogress_trip_order_cost_full.visibility = if (bizType != null && 3 == bizType) View.GONE else View.VISIBLE
                setEvaluateVisibility(View.GONE)

                ridehailing_inprogress_trip_order_price_full.visibility = View.VISIBLE

            } else if (tripEndType == TripEndType.EndPaid) {
                setTitle(R.string.ridehailing_inprogress_end_title)
                ridehailing_inprogress_trip_order_cancel.visibility = View.GONE
                // For a paid trip, offline payment (payType 1) hides the fee-detail entry. Only
                // this end type shows the rating entry.
                ridehailing_inprogress_trip_order_cost.visibility = if (payType != null && payType == 1) View.GONE else View.VISIBLE
                ridehailing_inprogress_trip_order_price.visibility = View.VISIBLE
                ridehailing_inprogress_trip_order_cancel_full.visibility = View.GONE
                ridehailing_inprogress_trip_order_cost_full.visibility = if (payType != null && payType == 1) View.GONE else View.VISIBLE
                setEvaluateVisibility(View.VISIBLE)

                ridehailing_inprogress_trip_order_price_full.visibility = View.VISIBLE
            }
        }

    }

    /**
     * Open so that a subclass can also hide or show its own rating controls. Every end-type branch
     * of bindTripDetail calls it.
     */
    open fun setEvaluateVisibility(visibility: Int) {
        ridehailing_inprogress_trip_order_evaluate_full.visibility = visibility
    }

    abstract fun setupTopViews()
    abstract fun setupBottomViews()


    /**
     * 底部的不需要更新价格。
     * 需要更新的是支付列表，和支付按钮层
     */
    private fun updateFeeAndPayList(fee: TripDetailFeeInfo?, paymentList: List<TripDetailPaymentPoItem>?) {
        // The pay button text is set only when there is an unpaid amount. Otherwise the button
        // keeps its previous text.
        if (fee != null && null != fee.unPayMoney) {
            ridehailing_inprogress_trip_unpay_button.setTripButtonText(getString(R.string.ridehailing_inprogress_end_unpaid_button))
        }
        // An empty or null list hides the list view, which makes getPayListHeight fall back to its
        // base height. The message text is cleared in both cases.
        if (paymentList == null || paymentList.isEmpty()) {
            ridehailing_inprogress_trip_unpay_txt_msg.setText("")
            ridehailing_inprogress_trip_unpay_detail_listview.setVisibility(View.GONE)
        } else {
            ridehailing_inprogress_trip_unpay_txt_msg.setText("")
            // A new adapter is built on every refresh and kept for getPayListHeight.
            payAdapter = TripPayListAdapter(this, paymentList)
            ridehailing_inprogress_trip_unpay_detail_listview.adapter = payAdapter
            ridehailing_inprogress_trip_unpay_detail_listview.setVisibility(View.VISIBLE)
            val lp = ridehailing_inprogress_trip_unpay_detail_listview.layoutParams
            // Each row is given 34 dp plus 5 dp extra. For example, three rows at density 2 give
            // (102 + 5) × 2 + 0.5 = 214.5, so 214 px.
            lp.height = ((paymentList.size * 34 + 5) * getDensity() + 0.5f).toInt()
            ridehailing_inprogress_trip_unpay_detail_listview.layoutParams = lp
            ridehailing_inprogress_trip_unpay_detail_listview.requestLayout()
        }

    }

    /**
     * Returns dp, not px: 94 when the list is hidden or no adapter exists, and otherwise 94 plus
     * 34 per row. updateLayoutForEndType converts the total.
     */
    fun getPayListHeight(): Int {
        if (ridehailing_inprogress_trip_unpay_detail_listview.visibility == View.GONE) {
            return 94
        } else {
            if (null != payAdapter) {
                return 94 + (payAdapter as TripPayListAdapter).getCount() * 34
            }
        }
        return 94
    }

    /**
     * Set on each pay attempt and read back in the order callback below, so a later attempt
     * replaces the channel used by an earlier one.
     */
    var payChannel: PayChannel? = null
    private var payDialog: PayWebDialog? = null
    /**
     * Filled from the trip detail in refreshTripDetail and empty until then.
     */
    private var payId: String = ""

    private fun showPayDialog() {
        // The dialog is created once and reused across attempts, and onDestroy releases its web
        // view.
        if (payDialog == null) {
            payDialog = PayWebDialog(this)
        }
        payDialog?.setListener(payProgressListener)

        payDialog?.payInCents(getString(R.string.ridehailing_inprogress_end_pay_title),
                payId, tripDetail!!.feeInfo!!.unPayMoney!!)
    }

    /**
     * Receives the user's method choice from PayWebDialog. An unsupported type shows a toast and
     * stops. Any other type turns on the loading view, which payCallback or the order request's
     * callbacks turn off again.
     */
    private val payProgressListener = object : PayWebDialog.PayProgressListener {
        override fun onCancel() {
        }
        override fun onPay(payType: Int) {
            Timber.d("onPayMothedSelect %s ", payType)
            payChannel = PayChannelFactory.getChannel(payType)
            if (payChannel == null) {
                showToast(R.string.pay_mothed_not_surport)
                return
            }
            setLoading(true)

            // Channels reporting available pay directly with unPayMoney. Others first fetch a
            // pay order by payId and then pay with it.
            if (payChannel!!.isAvailable()) {
                // Throws if the trip detail or unPayMoney is still null.
                payChannel!!.payWithTime(this@TripResultActivity, tripDetail?.orderId, tripDetail?.feeInfo?.unPayMoney?.toLong()!!)
            } else {
                // Sends payId and the chosen payType. On success, the result parsed by
                // ChannelUtils.a is passed to payChannel.pay, and the loading view is hidden on
                // both outcomes.
                LegacyAccountApi.a(payId, payType, object : RestClientBase() {
                    override fun onSuccess(data: RequestResult?) {
                        TaxiLogger.log(data, "getPayOrder ", "success")
                        setLoading(false)
                        val payOrder = ChannelUtils.a(data?.result?.key)
                        payChannel!!.pay(this@TripResultActivity, payOrder)
                    }

                    override fun onFailure(data: RequestResult?) {
                        setLoading(false)
                        TaxiLogger.log(data, "cancel assign", "failed")
                    }

                    override fun onStart() {
                    }

                    override fun onFinish() {
                    }
                })
            }
        }
    }

    /**
     * Handles codes 0, 2 and 3, each with its own toast. Any other code only hides the loading
     * view.
     */
    private val payCallback = object : PayCallback {
        override fun onResult(resultCode: Int, msg: String?) {
            setLoading(false)
            when (resultCode) {
                2 -> showToast(R.string.pay_cancel)
                3 -> {
                    if (TextUtils.isEmpty(msg)) {
                        showToast(R.string.zallerex_pay_failed)
                    } else {
                        showToast(msg!!)
                    }
                }
                0 -> showToast(R.string.pay_success)
            }
            // On success the status is written into tripDetail before refreshTripDetail re-renders
            // from it. tripDetail must be non-null here or the !! throws.
            if (resultCode == 0) {
                if (TripEndType.EndNeedPay == tripDetail!!.tripEndType) {
                    tripDetail!!.status = TripConstants.STATUS_END_PAID
                    // Only the EndNeedPay case restarts polling here, but refreshTripDetail below
                    // restarts it again for both cases.
                    restartRefresh()
                }
                if (TripEndType.CanceledNeedPay == tripDetail!!.tripEndType) {
                    tripDetail!!.status = TripConstants.STATUS_CANCELED_PAID
                }
                refreshTripDetail()
            }
        }
    }

    private fun setLoading(isLoading: Boolean) {
        // The loading view is looked up by id on every call, from the resource package imported as
        // LoadingR.
        val loadingView = findViewById<LoadingToastView>(LoadingR.id.loading_toast_view)
        if (isLoading) {
            loadingView.show()
        } else {
            loadingView.hide()
        }
    }

    /**
     * Locations are saved only when present. The order id is always saved, so orderId must already
     * be set or the lateinit read throws.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (locationA != null) {
            outState.putParcelable("ARG_LOCATION_A", locationA)
        }
        if (locationB != null) {
            outState.putParcelable("ARG_LOCATION_B", locationB)
        }
        outState.putString("ARG_ORDER_ID", orderId)
    }


    /**
     * A saved bundle takes priority, and each key missing from it keeps the current value. A fresh
     * start reads all three values from the intent extras instead. Without an intent nothing is
     * read.
     */
    override fun checkOnSaveInstance(savedInstanceState: Bundle?) {
        super.checkOnSaveInstance(savedInstanceState)
        if (intent == null) return

        if (savedInstanceState != null) {
            val savedA: LocationPoint? = savedInstanceState.getParcelable("ARG_LOCATION_A")
            if (savedA != null) {
                locationA = savedA
            }
            val savedB: LocationPoint? = savedInstanceState.getParcelable("ARG_LOCATION_B")
            if (savedB != null) {
                locationB = savedB
            }
            val savedOrderId = savedInstanceState.getString("ARG_ORDER_ID")
            if (savedOrderId != null) orderId = savedOrderId
        } else {
            orderId = intent.getStringExtra("ARG_ORDER_ID")
            locationA = intent.getParcelableExtra("ARG_LOCATION_A")
            locationB = intent.getParcelableExtra("ARG_LOCATION_B")
        }

    }

    /**
     * Builds the rating popup and adds a title card whose close icon dismisses it. Each call
     * creates a new popup and adds another title card.
     */
    private fun showEvaluate() {
        createPopup()

        //  评分设置
        evaluateView.setMode(IEvaluateView.Mode.Rating)
        evaluateView.hasExtendView(true)
        val view = CardTitleView(this)
        view.setTitle(R.string.taxi_evaluate_title)

        evaluateView.addExtendView(view)
        view.setCloseIconListener(object : CardTitleView.CardTitleCloseBtnListener {
            override fun onCloseBtnClick() {
                dismissPopup()
            }
        })

        // feedback 2 hides the rating entry. feedback 1 shows it disabled with the "evaluated"
        // text. Any other value leaves the entry as it was.
        if (tripDetail?.taxiInfo?.feedback == 2) {
            ridehailing_inprogress_trip_order_evaluate_full.visibility = View.GONE
        } else if (tripDetail?.taxiInfo?.feedback == 1) {
            ridehailing_inprogress_trip_order_evaluate_full.visibility = View.VISIBLE
            ridehailing_inprogress_trip_order_evaluate.setText(R.string.ridehailing_inprogress_end_evaluated)
            ridehailing_inprogress_trip_order_evaluate_full.setEnabled(false)
        }

    }

    /**
     * The EvaluateView listener callbacks do nothing here, and hasEvaluateData reports false.
     * Being overrides, they stay open for subclasses to override.
     */
    override fun onRateChange(rate: Int) {
    }

    override fun onEvaluateTagSelectChange(position: Int, tag: EvaluateTag, isSelect: Boolean) {
    }

    override fun hasEvaluateData(): Boolean {
        return false
    }

    override fun onSubmit(rate: Int, tags: List<EvaluateTag>?, comment: String) {
    }

    override fun onSubmitDisable() {
    }

    override fun onLoadData() {
    }

    override fun onSwitchToEvaluate() {
    }


    private fun createPopup() {
        val evaView = evaluateView.getView()
        // A full-screen popup over a translucent dark background, which closes when the user
        // touches outside its content.
        popupWindow = PopupWindow(evaView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        popupWindow?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#a0000000")))
        popupWindow?.isOutsideTouchable = true
        popupWindow?.animationStyle = R.style.PopupWindow
    }

    /**
     * The popup is created if it is missing and shown from the window's top-left corner. A 500 ms
     * slide-in then runs on its content. A popup already showing is left alone.
     */
    private fun showPopup() {
        if (popupWindow == null) {
            createPopup()
        }
        if (popupWindow != null && !popupWindow!!.isShowing()) {
            popupWindow?.showAtLocation(window.decorView, Gravity.NO_GRAVITY, 0, 0)
            val animator = SlideAnimator(true)
            animator.setDuration(500)
            animator.setTargets(popupWindow?.contentView)
            animator.start()
        }
    }

    /**
     * The popup stays showing until the 500 ms slide-out ends, so isShowing is still true during
     * the animation, and onBackPressed keeps treating it as open.
     */
    private fun dismissPopup() {
        if (popupWindow != null && popupWindow!!.isShowing()) {
            val animator = SlideAnimator(false)
            animator.setDuration(500)
            animator.setTargets(popupWindow?.contentView)
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    popupWindow?.dismiss()
                }
            })
            animator.start()
        }
    }

    /**
     * Switches the popup to read-only mode with the submitted rating, tags and comment, and
     * disables the rating entry. It then closes the popup after 2000 ms, posted through
     * CarpoolExecutor.
     */
    protected fun showSubmittedEvaluate(rate: Int, tag: List<EvaluateTag>?, content: String) {

        ridehailing_inprogress_trip_order_evaluate.setText(R.string.ridehailing_inprogress_end_evaluated)
        ridehailing_inprogress_trip_order_evaluate_full.setEnabled(false)

        // 状态设置
        val view = CardTitleView(this)
        view.setTitle(R.string.ridehailing_inprogress_end_evaluated)
        evaluateView.addExtendView(view)
        view.setCloseIconListener(object : CardTitleView.CardTitleCloseBtnListener {
            override fun onCloseBtnClick() {
                dismissPopup()
            }
        })
        evaluateView.setMode(IEvaluateView.Mode.View)
        evaluateView.setRate(rate)
        evaluateView.setTags(tag)
        evaluateView.setCommentContent(content)
        evaluateView.showSubmited()

        // 延时2秒之后关闭
        CarpoolExecutor.postDelayed(Runnable {
            dismissPopup()
        }, 2000)


    }

    /**
     * Maps cancelType 0, 1 and 2 to the user, driver and system strings. A null detail, a null
     * cancelType or any other value falls through to the generic cancel string.
     */
    private fun cancelReason(): String {
        tripDetail?.apply {
            if (cancelType != null && 0 == cancelType) {
                return getString(R.string.ridehailing_inprogress_end_cancel_user)
            } else if (cancelType != null && 1 == cancelType) {
                return getString(R.string.ridehailing_inprogress_end_cancel_driver)
            } else if (cancelType != null && 2 == cancelType) {
                return getString(R.string.ridehailing_inprogress_end_cancel_system)
            } else {
                getString(R.string.ridehailing_inprogress_end_cancel)
            }
        }
        return getString(R.string.ridehailing_inprogress_end_cancel);
    }

}
