/*
 * Shows a full-page notice when an e-bike is being returned outside the allowed area: the penalty
 * fee, the distance to the nearest parking spot, and a choice between going to parking or
 * returning anyway. The caller first invokes the companion's launch, which stores a ResultListener
 * in a static field and passes the fence type, distance, order and bike ids, operation type and
 * geofence result as Intent extras. parseIntent copies those extras into fields and wires both
 * buttons, then bindAbnormalView fills the title, description and image for the fence type. Going
 * to parking hands the parking id to onMplIdReceived, while the "can't go" path opens a
 * confirmation dialog whose confirm button calls onOutOfCityReturn; both paths clear the listener
 * and finish. Analytics are written when the page shows or hides, on every button click and from
 * the location-error menu action.
 */
package com.zallerex.mobikeapp.ebike.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.zallerex.android.app.MessageAction
import com.zallerex.android.app.showAlertDialog
import com.zallerex.android.density
import com.zallerex.android.appResources
import com.zallerex.common.proto.FrontEnd
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.ApiManager
import com.zallerex.mobikeapp.api.SpockRepositoryHolder
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.data.CheckGeoFenceResult
import com.zallerex.mobikeapp.data.OperationType
import com.zallerex.mobikeapp.ebike.logic.HomeSpockRidingMapLogic.EbikeLocationFenceType
import com.zallerex.mobikeapp.ebike.util.EBikeDisplayUtils
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.ui.i18ncopy.formatCurrency
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.mobikeapp.web.H5UrlBuilder
import kotlinx.android.synthetic.main.activity_ebike_abnormal_return.*
import zallerex.android.common.services.ServiceLocator

class EbikeAbnormalReturnActivity : ZallerexActivity() {

    /**
     * Stays null until an Intent carrying a fence-type extra is parsed; while null,
     * bindAbnormalView returns before touching any view.
     */
    private var fenceType: EbikeLocationFenceType? = null
    /**
     * -1 means unknown; getDistanceDescription only shows a distance for values 0 to 999, so -1
     * falls back to the generic text.
     */
    private var nearestParkingDistance: Int = -1
    private var orderId: String? = null
    private var bikeId: String? = null
    /**
     * Supplies mplId to the go-to-parking button and outBanTimes/outBanMoney to the can't-return
     * dialog; may stay null, in which case those reads yield null or 0.
     */
    private var checkGeoFenceResult: CheckGeoFenceResult? = null

    /**
     * Defaults to the simple-bike value; only EBIKE_DISCOUNT_BIKE changes which distance text is
     * shown.
     */
    private var operateType: Int = OperationType.EBIKE_SIMPLE_BIKE.value

    companion object {

        // Callback of the opening screen; cleared once the user has decided
        var listener: ResultListener? = null

        /**
         * Does nothing when context is null. The listener is kept in the companion, so it outlives
         * this instance and a later launch replaces it; CLEAR_TOP with SINGLE_TOP delivers a
         * launch to an existing top instance through onNewIntent instead of creating a new one.
         */
        fun launch(context: Activity?, fenceType: EbikeLocationFenceType, nearestParkingDistance: Int, orderId: String, bikeId: String, operateType: Int, checkGeoFenceResult: CheckGeoFenceResult?, listener: ResultListener) {
            context?.let {
                this.listener = listener
                val intent = Intent(context, EbikeAbnormalReturnActivity::class.java)
                // These extra keys must stay in step with the ones parseIntent reads.
                intent.putExtra("type", fenceType)
                intent.putExtra("nearestParkingDistance", nearestParkingDistance)
                intent.putExtra("orderId", orderId)
                intent.putExtra("bikeId", bikeId)
                intent.putExtra("operateType", operateType)
                intent.putExtra("checkGeoFenceResult", checkGeoFenceResult)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                context.startActivity(intent)
            }
        }
    }

    /**
     * Shared click payload for both buttons; a null orderId becomes "", and action_name is "" for
     * any fence type other than OUT_CITY_AREA or PARKING_AND_FEE_AREA.
     */
    private fun buildClickParams(): Map<String, Any> {
        return mapOf(
                "action_type" to "CLICK",
                "entity_type" to "BUTTON",
                "biz_type" to "SPOCK",
                "userid" to ServiceLocator.getInstance().getUserService().getUserId(),
                "orderid" to orderId.orEmpty(),
                "action_name" to getActionName(),
                "isMigrate" to "1"
        )
    }

    /**
     * Same base fields as the click payload, but tagged as a full-page open event instead of a
     * button.
     */
    private fun buildOpenPageParams(): Map<String, Any> {
        return mapOf(
                "action_type" to "OPEN_PAGE",
                "biz_type" to "SPOCK",
                "page_type" to "FULL_PAGE",
                "userid" to ServiceLocator.getInstance().getUserService().getUserId(),
                "orderid" to orderId.orEmpty(),
                "action_name" to getActionName(),
                "isMigrate" to "1"
        )
    }

    override fun onResume() {
        super.onResume()
        // Only the two fee-charging fence types log a page view; FORBID_AREA logs nothing here.
        if (currentFenceType() == EbikeLocationFenceType.OUT_CITY_AREA || currentFenceType() == EbikeLocationFenceType.PARKING_AND_FEE_AREA) {
            pageView("c_mobaidanche_SPOCK_LOCK_PAGE", buildOpenPageParams())
        }
    }

    override fun onPause() {
        super.onPause()
        // Mirrors the check in onResume so each logged page view gets a matching disappear event.
        if (currentFenceType() == EbikeLocationFenceType.OUT_CITY_AREA || currentFenceType() == EbikeLocationFenceType.PARKING_AND_FEE_AREA) {
            pageDisappear("c_mobaidanche_SPOCK_LOCK_PAGE", buildOpenPageParams())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ebike_abnormal_return)
        parseIntent()
        bindAbnormalView()
    }

    /**
     * setIntent must come first, because parseIntent reads the activity's current intent.
     * Afterwards fenceType and checkGeoFenceResult keep their old values if the new Intent lacks a
     * matching extra, while distance, ids and operateType fall back to their defaults.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.run {
            setIntent(this)
            parseIntent()
            bindAbnormalView()
        }
    }

    /**
     * Maps the fence type to the analytics action name; null or any other type gives "".
     */
    private fun getActionName(): String = when (fenceType) {
        EbikeLocationFenceType.OUT_CITY_AREA -> "SPOCK_LOCK_PARKING_OUTOPS"
        EbikeLocationFenceType.PARKING_AND_FEE_AREA -> "SPOCK_LOCK_PARKING_OUTMPL"
        else -> ""
    }


    /**
     * Status string sent with the can't-return dialog events; "" for other or null fence types.
     */
    private fun getEntityStatus(): String = when (fenceType) {
        EbikeLocationFenceType.OUT_CITY_AREA -> "OUT_OPERATION"
        EbikeLocationFenceType.PARKING_AND_FEE_AREA -> "OUT_STOP_POINT"
        else -> ""
    }

    private fun parseIntent() {
        intent ?: return
        // The toolbar is left without a title.
        title = ""

        // The type check before the cast means a missing or differently typed extra leaves the
        // previous value instead of throwing.
        if (intent.getSerializableExtra("type") is EbikeLocationFenceType) {
            fenceType = intent.getSerializableExtra("type") as EbikeLocationFenceType
        }
        nearestParkingDistance = intent.getIntExtra("nearestParkingDistance", -1)
        orderId = intent.getStringExtra("orderId")
        bikeId = intent.getStringExtra("bikeId")
        operateType = intent.getIntExtra("operateType", OperationType.EBIKE_SIMPLE_BIKE.value)
        if (intent.getSerializableExtra("checkGeoFenceResult") is CheckGeoFenceResult) {
            checkGeoFenceResult = intent.getSerializableExtra("checkGeoFenceResult") as CheckGeoFenceResult
        }

        // Listeners are set on every parse; setOnClickListener replaces the earlier one, so
        // repeated parses do not stack handlers.
        btn_to_parking.setOnClickListener {
            if (currentFenceType() == EbikeLocationFenceType.OUT_CITY_AREA || currentFenceType() == EbikeLocationFenceType.PARKING_AND_FEE_AREA) {
                writeModelClick("b_mobaidanche_GO_STOP_POINT_BUTTON_mc", "c_mobaidanche_SPOCK_LOCK_PAGE", buildClickParams())
                // Inside this branch the type is one of the two checked values, so anything other
                // than PARKING_AND_FEE_AREA here reports the OUT_CITY_AREA action name.
                EventReporter.trackPageEvent(
                        entityName = "GO_STOP_POINT_BUTTON",
                        pageName = FrontEnd.PageName.SPOCK_LOCK_PAGE,
                        pageType = FrontEnd.PageType.FULL_PAGE,
                        bizType = FrontEnd.BizType.SPOCK,
                        entityType = FrontEnd.EntityType.BUTTON,
                        orderId = orderId,
                        actionName = if (currentFenceType() == EbikeLocationFenceType.PARKING_AND_FEE_AREA) "SPOCK_LOCK_PARKING_OUTMPL" else "SPOCK_LOCK_PARKING_OUTOPS"
                )
            }
            // mplId may be null when no geofence result was passed. Clearing the listener
            // afterwards keeps a repeated tap from reaching the same callback twice.
            listener?.run {
                onMplIdReceived(checkGeoFenceResult?.mplId)
            }
            listener = null
            finish()
        }
        //can not to parking
        btn_can_not_to_parking.setOnClickListener {
            if (currentFenceType() == EbikeLocationFenceType.OUT_CITY_AREA || currentFenceType() == EbikeLocationFenceType.PARKING_AND_FEE_AREA) {
                writeModelClick("b_mobaidanche_CANT_GO_STOP_POINT_BUTTON_mc", "c_mobaidanche_SPOCK_LOCK_PAGE", buildClickParams())
                EventReporter.trackPageEvent(
                        entityName = "CANT_GO_STOP_POINT_BUTTON",
                        pageName = FrontEnd.PageName.SPOCK_LOCK_PAGE,
                        pageType = FrontEnd.PageType.FULL_PAGE,
                        bizType = FrontEnd.BizType.SPOCK,
                        entityType = FrontEnd.EntityType.BUTTON,
                        orderId = orderId,
                        actionName = if (currentFenceType() == EbikeLocationFenceType.PARKING_AND_FEE_AREA) "SPOCK_LOCK_PARKING_OUTMPL" else "SPOCK_LOCK_PARKING_OUTOPS"
                )
            }
            showCantReturnDialog()
        }
    }

    private fun bindAbnormalView() {

        // Without a fence type nothing is bound, and the layout keeps its defaults.
        currentFenceType() ?: return

        // The city config supplies the fee amounts, and the register info supplies the currency
        // used to format them.
        val cityConfig = SpockRepositoryHolder.getInstance().a()
        val registerInfo = ApiManager.getInstance().riderApi.getRegisterInfo()

        when (fenceType) {
            EbikeLocationFenceType.OUT_CITY_AREA -> {
                EventReporter.trackPage(
                        pageName = FrontEnd.PageName.SPOCK_LOCK_PAGE,
                        pageType = FrontEnd.PageType.FULL_PAGE,
                        bizType = FrontEnd.BizType.SPOCK,
                        orderId = orderId,
                        actionName = "SPOCK_LOCK_PARKING_OUTOPS",
                        pageId = "SPOCK_LOCK_PAGE"
                )
                // The fee for leaving the service area is formatted with the rider's currency and
                // placed into an HTML string resource, so the title may carry markup.
                val ban_money = formatCurrency(registerInfo.currency, cityConfig.spockCityConfigV2.outBanMoney.toLong(), true)
                tv_title.text = Html
                        .fromHtml(appResources.getString(R.string.zallerex_ebike_riding_in_blue_area_desc,
                                ban_money))
                tv_desc.text = getDistanceDescription(operateType, nearestParkingDistance)
                iv_abnormal_bg.setImageResource(R.drawable.ebike_lock_out_of_city)
            }
            // No fee applies here and no page event is sent; the "can't go" button is hidden,
            // leaving going to parking as the only button choice.
            EbikeLocationFenceType.FORBID_AREA -> {
                tv_title.text = appResources.getString(R.string.zallerex_ebike_abnormal_return_forbid_parking)
                tv_desc.text = getDistanceDescription(operateType, nearestParkingDistance)
                iv_abnormal_bg.setImageResource(R.drawable.ebike_lock_forbid_area)
                btn_can_not_to_parking.visibility = View.GONE
            }
            // Same layout as the out-of-area case, but it shows the fee for parking outside a
            // parking point.
            EbikeLocationFenceType.PARKING_AND_FEE_AREA -> {
                EventReporter.trackPage(
                        pageName = FrontEnd.PageName.SPOCK_LOCK_PAGE,
                        pageType = FrontEnd.PageType.FULL_PAGE,
                        bizType = FrontEnd.BizType.SPOCK,
                        orderId = orderId,
                        actionName = "SPOCK_LOCK_PARKING_OUTMPL",
                        pageId = "SPOCK_LOCK_PAGE"
                )
                val outMPLMoneyStr = formatCurrency(registerInfo.currency, cityConfig.spockCityConfigV2.outMPLMoney.toLong(), true)
                tv_title.text = Html
                        .fromHtml(appResources.getString(R.string.zallerex_ebike_return_no_in_parking_title, outMPLMoneyStr))
                tv_desc.text = getDistanceDescription(operateType, nearestParkingDistance)
                iv_abnormal_bg.setImageResource(R.drawable.ebike_lock_not_parking)
            }
            else -> {
                // don't handle other situations
            }
        }
    }

    /**
     * Picks the description from the distance and operation type. For example, 350 with a discount
     * bike gives the discount text with the formatted distance, 350 with any other type gives the
     * standard text, and -1 or 1000 gives the generic ride text.
     */
    private fun getDistanceDescription(operateType: Int, nearestParkingDistance: Int): String {
        return if (nearestParkingDistance > -1 && nearestParkingDistance < 1000) {
            if (operateType == OperationType.EBIKE_DISCOUNT_BIKE.value) {
                appResources.getString(R.string.zallerex_ebike_abnormal_return_discount_parking_desc_distance, EBikeDisplayUtils.formatDistance(nearestParkingDistance))
            } else {
                appResources.getString(R.string.zallerex_ebike_return_no_in_parking_desc, EBikeDisplayUtils.formatDistance(nearestParkingDistance))
            }
        } else {
            appResources.getString(R.string.zallerex_ebike_abnormal_return_parking_ride_desc)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Only the fee-charging parking case gets a toolbar action.
        return if (fenceType == EbikeLocationFenceType.PARKING_AND_FEE_AREA) {
            menuInflater.inflate(R.menu.menu_web_view, menu)
            menu?.findItem(R.id.action_settings)?.run {
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                isVisible = true
                // A text view replaces the settings item's normal rendering, so clicks go to its
                // own listener rather than onOptionsItemSelected.
                val itemZoom = TextView(this@EbikeAbnormalReturnActivity)
                itemZoom.setTextColor(appResources.getColor(R.color.bg_blue))
                itemZoom.text = appResources.getString(R.string.zallerex_ebike_lock_location_error)
                // 20dp of right padding converted to pixels with rounding; at a density of 3.0
                // that is 20 × 3 + 0.5 = 60.5, truncated to 60 px.
                itemZoom.setPadding(0, 0, (20 * density + 0.5f).toInt(), 0)
                actionView = itemZoom
                // Logs the click, then opens a web page for a location appeal; the fee is sent as
                // the raw config value, not a currency string.
                itemZoom.setOnClickListener {
                    writeModelClick(
                            "b_mobaidanche_INCORRECT_LOCATION_mc",
                            "c_mobaidanche_SPOCK_LOCK_PAGE",
                            mapOf(
                                    "action_type" to "CLICK",
                                    "entity_type" to "BUTTON",
                                    "biz_type" to "SPOCK",
                                    "orderid" to orderId.orEmpty(),
                                    "bikeid" to bikeId.orEmpty(),
                                    "action_name" to getActionName(),
                                    "isMigrate" to "1"
                            )
                    )
                    EventReporter.trackPageEvent(
                            entityName = "INCORRECT_LOCATION",
                            pageName = FrontEnd.PageName.SPOCK_LOCK_PAGE,
                            pageType = FrontEnd.PageType.FULL_PAGE,
                            bizType = FrontEnd.BizType.SPOCK,
                            entityType = FrontEnd.EntityType.BUTTON,
                            orderId = orderId,
                            bikeId = bikeId,
                            actionName = "SPOCK_LOCK_PARKING_OUTMPL"
                    )
                    // The !! throws if buildLocationAppealUrl returns null.
                    startActivity(BaseWebViewActivity.createIntent(
                            title = "",
                            url = H5UrlBuilder.buildLocationAppealUrl(
                                    outMPLMoney = SpockRepositoryHolder.getInstance().a().spockCityConfigV2.outMPLMoney.toString(),
                                    orderId = orderId.orEmpty())!!
                    ))
                }
                return true
            }
            super.onPrepareOptionsMenu(menu)
        } else {
            super.onCreateOptionsMenu(menu)
        }

    }

    /**
     * Logs the popup view, then builds the fee text and shows a dialog that only its two buttons
     * can close, since cancelable is false.
     */
    private fun showCantReturnDialog() {
        writeModelView(
                "b_mobaidanche_SPOCK_CANT_GO_STOP_POINT_PAGE_mv",
                "c_mobaidanche_SPOCK_LOCK_PAGE",
                mapOf(
                        "action_type" to "OPEN_PAGE",
                        "entity_status" to getEntityStatus(),
                        "biz_type" to "SPOCK",
                        "page_type" to "POP_PAGE",
                        "userid" to ServiceLocator.getInstance().getUserService().getUserId(),
                        "orderid" to orderId.orEmpty(),
                        "isMigrate" to "1"
                )
        )
        val cityConfig = SpockRepositoryHolder.getInstance().a()
        val registerInfo = ApiManager.getInstance().riderApi.getRegisterInfo()
        // Despite its name, this holds outMPLMoney only for PARKING_AND_FEE_AREA; every other type
        // gets outBanMoney.
        val outMPLMoneyStr = formatCurrency(registerInfo.currency, if (currentFenceType() == EbikeLocationFenceType.PARKING_AND_FEE_AREA)
            cityConfig.spockCityConfigV2.outMPLMoney.toLong() else
            cityConfig.spockCityConfigV2.outBanMoney.toLong(), true)
        // The special text is used only when the bike is out of the city area, no outBanTimes
        // remain (null counts as 0) and the geofence result carries a positive outBanMoney. For
        // example, outBanTimes 0 and outBanMoney 500 show both the config fee and the formatted
        // 500; outBanTimes 1 shows the plain fee text.
        val content = if (currentFenceType() == EbikeLocationFenceType.OUT_CITY_AREA && (checkGeoFenceResult?.outBanTimes
                        ?: 0) <= 0 && (checkGeoFenceResult?.outBanMoney ?: 0) > 0) {
            Html.fromHtml(appResources.getString(
                    R.string.zallerex_ebike_abnormal_return_parking_fee_news_desc, outMPLMoneyStr,
                    formatCurrency(registerInfo.currency, (checkGeoFenceResult?.outBanMoney ?: 0).toLong(),true)))
        } else {
            appResources.getString(R.string.zallerex_ebike_abnormal_return_parking_fee_desc, outMPLMoneyStr)
        }
        // Confirming logs the click with the cached location time ("" when there is none),
        // notifies the listener, clears it and finishes. Cancelling only logs, so the rider stays
        // on this screen.
        showAlertDialog(
                title = appResources.getString(R.string.zallerex_ebike_abnormal_return_not_to_parking),
                message = content,
                btn1 = MessageAction (
                        title = appResources.getString(R.string.zallerex_ebike_abnormal_return_resure_return),
                        action = {
                            writeModelClick(
                                    "b_mobaidanche_CONFIRM_RETURN_BUTTON_CANT_GO_STOP_POINT_mc",
                                    "c_mobaidanche_SPOCK_LOCK_PAGE", mapOf(
                                    "action_type" to "CLICK",
                                    "entity_type" to "BUTTON",
                                    "biz_type" to "SPOCK",
                                    "entity_status" to getEntityStatus(),
                                    "userid" to ServiceLocator.getInstance().getUserService().getUserId(),
                                    "orderid" to orderId.orEmpty(),
                                    "extendsmap" to mapOf("location_time" to (LocationServices.locationCache.getValue()?.time?.toString() ?: "")),
                                    "isMigrate" to "1"
                            ))
                            listener?.run {
                                // The argument is true only for OUT_CITY_AREA; for
                                // PARKING_AND_FEE_AREA it is false.
                                onOutOfCityReturn(currentFenceType() == EbikeLocationFenceType.OUT_CITY_AREA)
                            }
                            listener = null
                            finish()
                        }),
                btn2 = MessageAction (
                title = appResources.getString(R.string.zallerex_cancel),
                action = {
                    writeModelClick(
                            "b_mobaidanche_CANCEL_BUTTON_CANT_GO_STOP_POINT_mc",
                            "c_mobaidanche_SPOCK_LOCK_PAGE",
                            mapOf(
                                    "action_type" to "CLICK",
                                    "entity_type" to "BUTTON",
                                    "biz_type" to "SPOCK",
                                    "entity_status" to getEntityStatus(),
                                    "userid" to ServiceLocator.getInstance().getUserService().getUserId(),
                                    "orderid" to orderId.orEmpty(),
                                    "isMigrate" to "1"
                            )
                    )
                }),
                cancelable = false,
                autoDismiss = true)
    }

    /**
     * Callback for the launching screen. onMplIdReceived comes from the go-to-parking button and
     * onOutOfCityReturn from confirming the dialog; either call is followed by clearing the stored
     * listener.
     */
    interface ResultListener {
        fun onOutOfCityReturn(outOfCity: Boolean)
        fun onMplIdReceived(mplId: Long?)
    }

    /**
     * Returns the current fence type; every type check in this class
     * goes through it.
     */
    fun currentFenceType(): EbikeLocationFenceType? {
        return fenceType
    }

}
