/*
 * A RelativeLayout that shows the manual-payment step of a taxi trip, with one of two groups
 * visible: a driver card with a fare-entry field and fee list, or a fixed amount with its own fee
 * list. The constructor inflates the layout, hides both groups and the relocate button, creates a
 * ManualTripDetailPresenter, and wires the call, relocate, pay and driver-pay buttons. showArrived
 * makes the presenter start observing and refresh the trip state. showDriverInfo and showFee each
 * reveal one group and resize its list and the host's progress panel. The presenter's view
 * reference is set on attach and cleared on detach, and release stops the observation.
 */
package com.zallerex.mobikeapp.taxi.trip.detail.manual

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.baidu.middleware.map.LatLng
import com.zallerex.android.getDensity
import com.zallerex.common.util.DecimalInputFilter
import com.zallerex.infrastructure.basic.BaseLinearLayout
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.car.api.response.DriverInfo
import com.zallerex.mobikeapp.car.api.response.TripDetailPaymentPoItem
import com.zallerex.mobikeapp.car.map.CarMapView
import com.zallerex.mobikeapp.car.trip.base.TripBaseView
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint
import com.zallerex.mobikeapp.car.trip.result.TripPayListAdapter
import com.zallerex.mobikeapp.model.utils.CropCircleTransformation
import com.zallerex.mobikeapp.ui.i18ncopy.formatWithMinorUnits
import com.zallerex.mobikeapp.util.UserPreferences
import com.zallerex.mobikeapp.ui.ZallerexButton
import com.zallerex.view.ripple.RippleForegroundImageView
import com.squareup.picasso.Picasso
import timber.log.Timber

class TaxiManualView : RelativeLayout, TaxiManualContract {

    /**
     * Host view that receives the title, controls, progress height, map and call actions. It is
     * null until setControlCallBack runs, and every use is null-safe, so calls made before then do
     * nothing.
     */
    private var controlCallBack: TripBaseView? = null
    /**
     * Last non-null driver given to showDriverInfo; the call button reads its phone number.
     */
    private var driverInfo: DriverInfo? = null
    /**
     * Set once, in the flag-true branch of showResultList. Once it is non-null, later calls for
     * that list return at once and ignore any new list.
     */
    private var resultAdapter: TripPayListAdapter? = null
    /**
     * Same one-shot rule as resultAdapter, for the flag-false list that showFee uses.
     */
    private var driverMoneyAdapter: TripPayListAdapter? = null
    private var presenter: ManualTripDetailPresenter? = null
    /**
     * Sent with every payTrip and refreshTripState call, so the host must assign it before
     * showArrived or any button press.
     */
    var orderId: String = ""


    constructor(context: Context) : this(context, null)


    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context)
                .inflate(R.layout.ridehailing_taxi_manual_layout, this, true)
        // All three groups start hidden. showDriverInfo or showFee later reveals the one that
        // matches the trip state.
        val manualDriverMoney = findViewById(R.id.ridehailing_manual_driver_money_group) as BaseLinearLayout
        manualDriverMoney.visibility = View.GONE

        val manualDriver = findViewById(R.id.ridehailing_manual_driver_group) as BaseLinearLayout
        manualDriver.visibility = View.GONE

        val relocation = findViewById(R.id.map_location_button_manual) as RippleForegroundImageView
        relocation.visibility = View.GONE

        // The presenter is built once here with this view; onAttachedToWindow and
        // onDetachedFromWindow only swap its view reference.
        presenter = ManualTripDetailPresenter(this)
        val imgBtn = findViewById(R.id.ridehailing_inprogress_driver_call) as RippleForegroundImageView
        // The call button hands the driver's phone to the host through onOrderFailed; the phone is
        // null if no driver has been shown.
        imgBtn.setOnClickListener({
            controlCallBack?.onOrderFailed(driverInfo?.phoneNo)
        })
        // The relocate button asks the host's map to run onMapReady again.
        findViewById<View>(R.id.map_location_button_manual).setOnClickListener({
            controlCallBack?.getCarMapView()?.onMapReady()
        })
        val tvMoneySymbol = findViewById(R.id.ridehailing_manual_symbol) as TextView
        tvMoneySymbol.text = UserPreferences.getInstance().currency.symbol

        // Assigning filters replaces any filters declared in the layout, so this is the only
        // filter on the amount field.
        val filter = arrayOf<InputFilter>(DecimalInputFilter())
        val editText = findViewById(R.id.ridehailing_manual_money) as EditText
        editText.filters = filter

        val manual = findViewById(R.id.ridehailing_manual_button) as ZallerexButton
        manual.setOnClickListener({
            // An empty field shows a toast and sends nothing.
            if (TextUtils.isEmpty((findViewById(R.id.ridehailing_manual_money) as EditText).editableText.toString())) {
                showToast(R.string.taxi_manual_error)
            } else {
                // If parsing fails, money stays 0 and 0 is sent. For example, "12.34" becomes
                // 12.34f * 100, which Math.round turns into 1234.
                var money: Float = 0.0f
                try {
                    money = (findViewById(R.id.ridehailing_manual_money) as EditText).editableText.toString().toFloat()
                } catch (ignored: Exception) {
                }
                // amount is sent in minor units
                presenter?.payTrip(orderId, Math.round(money * 100))

            }
        })
        // The driver-pay path sends -1 where the other button sends an amount.
        findViewById<View>(R.id.ridehailing_manual_driver_button).setOnClickListener({
            presenter?.payTrip(orderId, -1)
        })
        val text = findViewById(R.id.ridehailing_manual_money) as EditText
        text.addTextChangedListener(object : TextWatcher {
            // The hint message is shown, and the pay button enabled, only while the field holds
            // text.
            override fun afterTextChanged(s: Editable?) {
                (findViewById(R.id.ridehailing_manual_msg) as TextView).visibility = if (TextUtils.isEmpty((findViewById(R.id.ridehailing_manual_money) as EditText).editableText.toString())) View.GONE else View.VISIBLE
                (findViewById(R.id.ridehailing_manual_button) as ZallerexButton).isEnabled = !TextUtils.isEmpty((findViewById(R.id.ridehailing_manual_money) as EditText).editableText.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                Timber.d("beforeTextChanged")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Timber.d("onTextChanged")
            }
        })
    }

    var buttonhandler = Handler(Looper.getMainLooper())
    /**
     * Stops the observation that showArrived started.
     */
    override fun release() {
        presenter?.stopObserving()
    }

    override fun setControlCallBack(callBack: TripBaseView?) {
        controlCallBack = callBack
    }

    /**
     * Observation starts before the refresh, and both use the current orderId.
     */
    override fun showArrived() {
        controlCallBack?.showTitle(context.getString(R.string.taxi_trip_arrived))
        controlCallBack?.setControls(true, true, 1)
        presenter?.startObserving()
        presenter?.refreshTripState(orderId)
    }

    private fun showDriverInfo(driver: DriverInfo?) {
        // A null driver returns here and leaves the earlier driver and its views unchanged.
        driverInfo = driver ?: return
        val tvProvider = findViewById(R.id.ridehailing_inprogress_driver_provider) as TextView
        // Only visibility depends on the logo; the label text is always set, wrapped in
        // parentheses.
        tvProvider.visibility = if (driver.vendorDriverLogo.isNullOrEmpty()) View.GONE else View.VISIBLE
        (findViewById(R.id.ridehailing_inprogress_driver_provider) as TextView).text = "(${driver.vendorDriverLogo})"
        (findViewById(R.id.ridehailing_inprogress_driver_name) as TextView).text = driver.name
        (findViewById(R.id.ridehailing_inprogress_driver_car) as TextView).text = driver.company
        (findViewById(R.id.ridehailing_inprogress_driver_plate) as TextView).text = driver.licenseNo
        (findViewById(R.id.ridehailing_inprogress_driver_level) as TextView).text = driver.driverRate
        // Shows the default avatar until the image loads, then crops it to a circle with a white
        // colour argument and fits it to the view's size.
        Picasso.with(context.applicationContext).load(driver.driverIcon).placeholder(R.drawable.avatar_default_login)
                .noFade().transform(CropCircleTransformation(context, Color.WHITE)).fit().into(findViewById(R.id.ridehailing_inprogress_driver_avatar) as ImageView)
        // The call button is hidden when there is no phone number to pass to onOrderFailed.
        findViewById<View>(R.id.ridehailing_inprogress_driver_call).visibility = if (driver.phoneNo.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Hides the amount group, shows the driver group and relocate button, and fills the fare list
     * with flag true.
     */
    override fun showDriverInfo(driverInfo: DriverInfo?, list: List<TripDetailPaymentPoItem>?): Unit {
        Timber.d("showManual")
        val manualDriverMoney = findViewById(R.id.ridehailing_manual_driver_money_group) as BaseLinearLayout
        manualDriverMoney.visibility = View.GONE
        val manualDriver = findViewById(R.id.ridehailing_manual_driver_group) as BaseLinearLayout
        manualDriver.visibility = View.VISIBLE
        val relocation = findViewById(R.id.map_location_button_manual) as RippleForegroundImageView
        relocation.visibility = View.VISIBLE
        showDriverInfo(driverInfo)
        showResultList(list, true)
        (findViewById(R.id.ridehailing_manual_button) as ZallerexButton).isEnabled = !TextUtils.isEmpty((findViewById(R.id.ridehailing_manual_money) as EditText).editableText.toString())
    }

    // Heights are given in dp (34 per row) and converted to pixels
    fun showResultList(list: List<TripDetailPaymentPoItem>?, flag: Boolean) {
        // flag true sizes the fare list in the driver group; flag false sizes the list in the
        // amount group.
        if (flag) {
            if (resultAdapter != null) return
            if (list != null) {
                // An empty or null list sets no adapter, so the adapter stays null and a later
                // call can still fill it.
                if (list.isNotEmpty()) {
                    val adapter = TripPayListAdapter(context, list)
                    resultAdapter = adapter
                    val moneyList = findViewById(R.id.ridehailing_manual_money_listview) as ListView
                    moneyList.adapter = adapter
                }
            }
            val moneyList = findViewById(R.id.ridehailing_manual_money_listview) as ListView
            val listParams = moneyList.layoutParams
            // Adding 0.5f before toInt rounds to the nearest pixel. The fare list keeps at least
            // one row, so an empty list still gets 34 dp. With 3 items at density 2.0: 3*34*2+0.5
            // = 204.5, giving 204 px.
            listParams.height = (if (list != null) {
                if (list.isNotEmpty()) {
                    (list.size * 34 * getDensity() + 0.5f).toInt()
                } else {
                    (34 * getDensity() + 0.5f).toInt()
                }
            } else {
                (34 * getDensity() + 0.5f).toInt()
            })
            (findViewById(R.id.ridehailing_manual_money_listview) as ListView).layoutParams = listParams
            (findViewById(R.id.ridehailing_manual_money_listview) as ListView).requestFocus()
            if (controlCallBack != null) {
                // The progress height is a 247 dp base plus the list height. At density 2.0 with 3
                // items, that is 494 + 204 = 698 px.
                controlCallBack?.showProgress(0, (247 * getDensity() + 0.5f).toInt() + if (list != null) {
                    if (list.isNotEmpty()) {
                        (list.size * 34 * getDensity() + 0.5f).toInt()
                    } else {
                        (34 * getDensity() + 0.5f).toInt()
                    }
                } else {
                    (34 * getDensity() + 0.5f).toInt()
                })
            }
        } else {
            if (driverMoneyAdapter != null) return
            if (list != null) {
                if (list.isNotEmpty()) {
                    val adapter = TripPayListAdapter(context, list)
                    driverMoneyAdapter = adapter
                    val moneyList = findViewById(R.id.ridehailing_manual_driver_money_listview) as ListView
                    moneyList.adapter = adapter
                }
            }
            val moneyList = findViewById(R.id.ridehailing_manual_driver_money_listview) as ListView
            val listParams = moneyList.layoutParams
            // Unlike the fare list, this list collapses to 0 px when it is null or empty.
            listParams.height = (if (list != null) {
                if (list.isNotEmpty()) {
                    (list.size * 34 * getDensity() + 0.5f).toInt()
                } else {
                    (0 * getDensity() + 0.5f).toInt()
                }
            } else {
                (0 * getDensity() + 0.5f).toInt()
            })
            (findViewById(R.id.ridehailing_manual_driver_money_listview) as ListView).layoutParams = listParams
            (findViewById(R.id.ridehailing_manual_driver_money_listview) as ListView).requestFocus()
            if (controlCallBack != null) {
                // The base is 281 dp here. At density 3.0 with 2 items, that is 843 + 204 = 1047
                // px.
                controlCallBack?.showProgress(0, (281 * getDensity() + 0.5f).toInt() + if (list != null) {
                    if (list.isNotEmpty()) {
                        (list.size * 34 * getDensity() + 0.5f).toInt()
                    } else {
                        (0 * getDensity() + 0.5f).toInt()
                    }
                } else {
                    (0 * getDensity() + 0.5f).toInt()
                })
            }
        }
    }

    /**
     * Hides the driver group and relocate button, and shows the amount group instead.
     */
    override fun showFee(money: Int, list: List<TripDetailPaymentPoItem>?) {
        (findViewById(R.id.ridehailing_manual_driver_group) as BaseLinearLayout).visibility = View.GONE
        (findViewById(R.id.map_location_button_manual) as RippleForegroundImageView).visibility = View.GONE
        (findViewById(R.id.ridehailing_manual_driver_money_group) as BaseLinearLayout).visibility = View.VISIBLE
        // money is in minor units, matching the times-100 amount the pay button sends.
        val text = formatWithMinorUnits(money.toLong())
        val spannable = SpannableStringBuilder()
        spannable.append(text)
        // Draws the last characters at 14 dp, as many as the currency unit string has. This relies
        // on the formatted text ending with that unit.
        spannable.setSpan(AbsoluteSizeSpan(14, true), spannable.length - UserPreferences.getInstance().currency.unit.length, spannable.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        (findViewById(R.id.ridehailing_manual_money_text) as TextView).text = spannable
        // Fills the amount group's list with flag false.
        showResultList(list, false)
    }

    override fun showDriverLocation(location: LocationPoint) {
        Timber.d("show driver location: lat:%s,  lng:%s", location.latitude, location.longitude)
        // A LatLng is built from the reported point and passed to the map with its bearing and the
        // taxi icon.
        val carPos = LatLng(location.latitude, location.longitude)
        // The camera is moved only when both controlCallBack and getCarMapView() are non-null.
        controlCallBack?.getCarMapView()?.moveCamera(carPos, location.bearing, R.drawable.taxi_north_icon)
    }

    override fun showLoading(load: Boolean) {
        // Loading is forwarded to the host with an empty message.
        controlCallBack?.showMessage(load, "")
    }

    override fun showError(type: Int, error: String) {
        // type is ignored; every error becomes a toast of its text.
        showToast(error)
    }

    /**
     * Has no effect in this view.
     */
    override fun setTripModel(mode: Int) {

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Gives the presenter this view again after a detach cleared it.
        presenter?.view = this
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clears the presenter's view reference while this view is off screen.
        presenter?.view = null
    }
}
