/*
 * Shows a carpool booking form: two locations, a trip time, a passenger count, an optional tip and
 * a carpool checkbox, then requests and displays a price estimate. Each pick (setLocations, time,
 * people, tip) stores its value and calls loadPrice, which sends a request through the
 * controller's presenter only once both points, a time and a people count exist. The price result
 * comes back through setPriceInfo; loading and retry states come through showLoading and
 * showRetry. The animating flag splits behaviour between the first result, which slides the
 * booking button in, and later ones, which only refresh the price texts.
 */
package com.zallerex.mobikeapp.carpool.detail.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout
import com.zallerex.android.getDensity
import com.zallerex.android.graphics.rippleRoundedCorners
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.car.api.response.CarpoolConfigBean
import com.zallerex.mobikeapp.car.api.response.carpool.CarPoolPriceBean
import com.zallerex.mobikeapp.car.data.CarDataManager
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint
import com.zallerex.mobikeapp.carpool.detail.CarpoolDetailView
import com.zallerex.mobikeapp.carpool.index.dialog.DialogListener
import com.zallerex.mobikeapp.carpool.index.dialog.DialogToggleListener
import com.zallerex.mobikeapp.carpool.index.dialog.PeopleSelectDialog
import com.zallerex.mobikeapp.carpool.index.dialog.PriceDetailDialog
import com.zallerex.mobikeapp.carpool.index.dialog.TimeSelectDialog
import com.zallerex.mobikeapp.pay.dialog.MoneyInputDialog
import com.zallerex.mobikeapp.pay.dialog.MoneySelectDialog
import com.zallerex.mobikeapp.pay.dialog.MoneySelectListener
import com.zallerex.mobikeapp.util.UserPreferences
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.theme.ThemeColors
import kotlinx.android.synthetic.main.ridehailing_carpool_booking_layout.view.*
import timber.log.Timber
import java.util.Date

/**
 * The layout is inflated into this RelativeLayout itself, so the synthetic view references and the
 * RelativeLayout rules used in setEstimatePriceAnchor all refer to its children.
 */
class CarPoolDetailAskView : RelativeLayout {

    /**
     * 拼车的两个地址，开始和结束
     */
    private var pointA: LocationPoint? = null
    /**
     * Both points are assigned only in setLocations; loadPrice and submitBooking do nothing or
     * show a toast while either is null.
     */
    private var pointB: LocationPoint? = null

    /**
     * 是否勾选
     */
    private var checked = false

    /**
     * 拼车的时间
     */
    private var tripTime = 0L

    /**
     * 用户填的价格费用
     */
    private var price = 0


    /**
     * Set through setController; while it is null, every sheet, presenter and price request call
     * in this class is skipped.
     */
    private var controller: CarpoolDetailView? = null

    /**
     * 人数
     */
    private var peopleCount: Int = 0

    /**
     * 最小时间
     */
    private var minPeople: Int = 1

    /**
     * 最大时间
     */
    private var maxPeople: Int = 15

    /**
     * 是否已执行底部按钮动画
     */
    private var animating: Boolean = false

    /**
     * 接口返回的数据
     */
    private var priceInfo: CarPoolPriceBean? = null


    /**
     * 时间选择
     */
    private var timeSelectDialog: TimeSelectDialog? = null

    /**
     * 人数选择dialog
     */
    private var peopleSelectDialog: PeopleSelectDialog? = null
    /**
     * Created in initViews; bindListeners dereferences it with !!, so initViews must run first.
     */
    private var moneySelectDialog: MoneySelectDialog? = null
    private var moneyInputDialog: MoneyInputDialog? = null
    /**
     * Created lazily on the first showPriceDetail call, not in initViews.
     */
    private var priceDetailDialog: PriceDetailDialog? = null


    var callback: Callback? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Property initializers, including moneySelectListener, run before this body, so the listener
     * is ready when bindListeners uses it.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.ridehailing_carpool_booking_layout, this, true)

        // Order matters: bindListeners dereferences the dialogs that initViews creates, and
        // loadCarInfo overwrites the minPeople and maxPeople defaults before any picker is shown.
        initViews()
        bindListeners()

        loadCarInfo()
    }


    fun initViews() {
        // Starts from the layout's initial checkbox state, so the first price request matches what
        // the user sees.
        checked = ridehailing_carpool_index_checkbox.isChecked

        peopleSelectDialog = PeopleSelectDialog(context)
        moneySelectDialog = MoneySelectDialog(context)
        moneyInputDialog = MoneyInputDialog(context)

        // After a time is picked, the time is stored as epoch millis and shown formatted. If no
        // people count has been chosen yet and the sheet is not full height, the people picker is
        // anchored next. The price is then requested, which still needs every other input to be
        // present.
        var timeListener = object : TimeSelectDialog.TimeSelectListener {
            override fun onTimeSelected(date: Date) {
                Timber.d("on time selected: " + date)
                tripTime = date.time
                ridehailing_carpool_booking_trip_time.text = TimeSelectDialog.formatDate(date)

                if (peopleCount == 0) {
                    controller?.let { ctrl ->
                        val sheet = ctrl.bottomSheet
                        if (sheet != null && !sheet.isSheetFullHeight) {
                            ctrl.bottomSheet?.anchorTo(peopleSelectDialog)
                        }
                    }
                }

                loadPrice()
            }
        }
        timeSelectDialog = TimeSelectDialog(context, timeListener)

        /**
         * 按下背景色变化
         */
        var selectedColor = ThemeColors.TRANSLUCENT_WHITE
        var pressedColor = ThemeColors.TRANSLUCENT_BLACK
        // The first two backgrounds pass zero for all four size arguments.
        val background1 = rippleRoundedCorners(selectedColor, pressedColor, 0, 0, 0, 0)
        ridehailing_carpool_booking_trip_time.background = background1

        val background2 = rippleRoundedCorners(selectedColor, pressedColor, 0, 0, 0, 0)
        ridehailing_carpool_booking_trip_tip.background = background2


        // Only the last size argument is non-zero: 6 dp rounded to pixels, e.g. at density 3.0,
        // 3*6+0.5 = 18.5, giving 18.
        val background3 = rippleRoundedCorners(selectedColor, pressedColor, 0, 0, 0, (getDensity() * 6 + 0.5f).toInt())
        ridehailing_carpool_index_location_people_edit.background = background3

    }

    /**
     * 加载车辆信息
     */
    private fun loadCarInfo() {
        // When tabData is null, the price link gets no click listener and minPeople/maxPeople keep
        // their defaults of 1 and 15.
        val configBean = CarDataManager.getInstance(context.applicationContext).tabData
        configBean?.let { config ->

            //价格site
            ridehailing_carpool_index_protecl_h5.setOnClickListener {
                context.startActivity(BaseWebViewActivity.createIntent(
                        "", config.priceUrl))
            }

            //邀约的标签
            showServiceText(config)
            // A null config value falls back to the same defaults the fields start with.
            minPeople = config.rideTimeRange ?: 1
            maxPeople = config.rideTimeScaleMins ?: 15
        }
    }


    /**
     * Builds the service notice from two string resources and makes only the appended protocol
     * part clickable.
     */
    private fun showServiceText(config: CarpoolConfigBean?) {
        //服务器文案文字
        val ssb = SpannableStringBuilder()
        val c = Color.parseColor("#343d4a")
        ssb.append(context.getString(R.string.carpool_index_init_nav))
        // The protocol part is appended and linked only when its string resource is non-empty;
        // otherwise the text is just the nav string.
        if (!TextUtils.isEmpty(context.getString(R.string.carpool_index_init_protocol))) {
            ssb.append(context.getString(R.string.carpool_index_init_protocol))
            // updateDrawState does not call super, so the link keeps the fixed color c and gets no
            // underline.
            ssb.setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = c
                }

                override fun onClick(textView: View) {
                    config?.let {
                        // The rule page opens only when config is non-null and ruleUrl is
                        // non-empty; otherwise the click does nothing.
                        if (!TextUtils.isEmpty(it.ruleUrl))
                            context.startActivity(BaseWebViewActivity.createIntent(
                                    "", config.ruleUrl))
                    }
                }
            }, ssb.length - context.getString(R.string.carpool_index_init_protocol).length, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // LinkMovementMethod is required for ClickableSpan.onClick to receive touches.
        ridehailing_carpool_index_server.movementMethod = LinkMovementMethod.getInstance()
        ridehailing_carpool_index_server.text = ssb
    }

    /**
     * Opens the time picker only when the controller and its sheet exist and the sheet is not at
     * full height.
     */
    fun showTimePicker() {
        controller?.let { ctrl ->
            val sheet = ctrl.bottomSheet
            if (sheet != null && !sheet.isSheetFullHeight) {
                timeSelectDialog.let {
                    if (it != null) {
                        timeSelectDialog!!.show(Date(), minPeople, maxPeople, Date(System.currentTimeMillis()))
                    }
                }
            }
        }
    }

    fun bindListeners() {
        // Checking is refused for 4 people. Resetting isChecked to false re-enters this listener
        // with false, which stores checked = false and refreshes the prices.
        ridehailing_carpool_index_checkbox.setOnCheckedChangeListener { buttonView, iscChecked ->
            if (iscChecked && peopleCount == 4) {
                showToast(R.string.carpool_index_booking_people_error)
                ridehailing_carpool_index_checkbox.isChecked = false
                return@setOnCheckedChangeListener
            }
            checked = iscChecked
            updatePriceViews()
        }

        // Choosing exactly 4 people forces carpool off, and any other count forces it on. Setting
        // isChecked fires the checkbox listener only when the state actually changes, so checked
        // is also assigned directly here.
        peopleSelectDialog!!.setPeopleSelectlistener(object : DialogListener {
            override fun onSelect(people: Int) {
                Timber.d("people select %d", people)
                peopleCount = people
                if (peopleCount == 4) {
                    ridehailing_carpool_index_checkbox.isChecked = false
                    checked = false
                } else {
                    ridehailing_carpool_index_checkbox.isChecked = true
                    checked = true
                }

                ridehailing_carpool_index_location_people_edit.text = context.getString(R.string.carpool_bottomsheet_people, people.toString())
                controller?.bottomSheet?.collapse()

                loadPrice()
            }

            override fun onConfirm() {
                controller?.bottomSheet?.collapse()
            }
        })

        // Both tip dialogs share one listener, so a preset pick and a typed amount are handled the
        // same way.
        moneySelectDialog!!.setMoneySelectListener(moneySelectListener)
        moneyInputDialog!!.setMoneySelectListener(moneySelectListener)


        // Unlike showTimePicker, this click opens the picker without checking the controller or
        // sheet state.
        ridehailing_carpool_booking_trip_time.setOnClickListener {
            timeSelectDialog.let {
                if (it != null) {
                    timeSelectDialog!!.show(Date(), minPeople, maxPeople, Date(System.currentTimeMillis()))
                }
            }
        }

        ridehailing_carpool_booking_trip_tip.setOnClickListener {
            controller?.bottomSheet?.anchorTo(moneySelectDialog)
        }


        ridehailing_carpool_index_location_people_edit.setOnClickListener {
            controller?.bottomSheet?.anchorTo(peopleSelectDialog)
        }


        ridehailing_carpool_index_bookingbtn.setOnClickListener {
            submitBooking()
        }

        ridehailing_asking_retry.setOnClickListener {
            loadPrice()
        }
    }

    /**
     * Tips arrive in whole currency units and are stored in hundredths for the presenter.
     */
    var moneySelectListener = object : MoneySelectListener {


        override fun onCancel() {

            controller?.bottomSheet?.collapse()
        }

        override fun onSelect(price: Int) {
            // A tip of 0 or less clears the label instead of showing "0".
            ridehailing_carpool_booking_trip_tip.text = if (price > 0) "$price ${UserPreferences.getInstance().currency.unit}" else null
            // Scaled by 100: a pick of 5 is stored as 500.
            this@CarPoolDetailAskView.price = price*100
            loadPrice()
            controller?.bottomSheet?.collapse()
        }

        // Confirming the preset picker collapses it and anchors moneyInputDialog in its place.
        override fun onConfirm() {
            controller?.let {
                it.bottomSheet?.collapse()
                it.bottomSheet?.anchorTo(moneyInputDialog)
            }
        }
    }

    fun setController(control: CarpoolDetailView) {
        controller = control
    }

    /**
     * Asks for a new estimate only when both points, a non-zero time and a non-zero people count
     * exist. priceInfo is cleared first, so submitBooking sends zero fees until a new result is
     * set.
     */
    private fun loadPrice() {
        Timber.d("loadPrice ")
        if (pointA != null && pointB != null && tripTime != 0L && peopleCount != 0) {
            val ctrl = controller
            if (ctrl != null) {
                Timber.d("loadPrice success")
                priceInfo = null
                showLoading(true)
                ctrl.presenter?.showRoute(pointA!!, pointB!!, tripTime, price, checked, peopleCount)
            }
        } else {
            Timber.d("loadPrice fail")
        }
    }


    /**
     * Checks run in this order, and the first failure shows a toast and stops. An unset time of 0
     * already fails the first check because it is not after now.
     */
    fun submitBooking() {

        if (tripTime <= System.currentTimeMillis()){
            showToast(R.string.carpool_index_booking_time_error)
            return
        }
        // Mirrors the checkbox rule: a 4-person booking cannot be a carpool.
        if (peopleCount == 4 && checked) {
            showToast(R.string.carpool_index_booking_people_error)
            return
        }

        if (pointA == null || pointA?.address.isNullOrEmpty()) {
            showToast(R.string.carpool_index_booking_a_notnull)
            return
        }

        if (pointB == null || pointB?.address.isNullOrEmpty()) {
            showToast(R.string.carpool_index_booking_b_notnull)
            return
        }


        // When no people count has been picked, this check fails and submission silently does
        // nothing.
        if (pointA != null && pointB != null && tripTime != 0L && peopleCount != 0) {
            controller?.let {
                // Fees missing from priceInfo, or a null priceInfo, are sent as 0.
                it.presenter?.showRouteDetail(pointA!!, pointB!!, tripTime, price, checked, peopleCount,priceInfo?.totalFee?:0,priceInfo?.joinFee?:0,priceInfo?.actualFee?:0)
            }
        }

    }

    /**
     * 接口数据
     */
    fun setPriceInfo(info: CarPoolPriceBean?) {
        // The first result triggers the slide-in, whose start callback refreshes the price views.
        // Once animating is true it stays true in this class, so later results only refresh the
        // texts.
        priceInfo = info

        if (!animating) {
            animateHide(ridehailing_carpool_index_bookingbtn_layout)
        } else {
            updatePriceViews()
        }
    }

    /**
     * A null priceInfo hides all price texts. Otherwise fees, which are in hundredths, are shown
     * as floats: an actualFee of 1250 becomes "12.5".
     */
    private fun updatePriceViews() {
        if (priceInfo == null)
        {
            ridehailing_asking_price_money_layout.visibility = View.GONE
            ridehailing_carpool_index_price_discount.visibility = View.GONE
            ridehailing_ask_premier_price_total.visibility = View.GONE
            ridehailing_asking_price_txt.visibility = View.GONE

        }else{
            ridehailing_asking_price_money_layout.visibility = View.VISIBLE
            ridehailing_asking_price_txt.visibility = View.VISIBLE
            ridehailing_create_order_layout.visibility = View.VISIBLE
            ridehailing_asking_loading_layout.visibility = View.GONE
            ridehailing_carpool_index_bookingbtn.isEnabled = true
            // Without carpool, actualFee is the main price. It is wrapped in the
            // carpool_index_init_only format except for 4 people, where the raw amount is shown.
            if (!checked) {
                ridehailing_ask_premier_price_total.visibility = View.GONE
                //普通车价格
                val priceText = SpannableStringBuilder()
                var priceShow = "${priceInfo!!.actualFee!!.toFloat()/100}"
                if (peopleCount == 4) {
                    priceText.append("$priceShow ${UserPreferences.getInstance().currency.unit}")
                } else {
                    val normalPrice = context.getString(R.string.carpool_index_init_only, priceShow)
                    priceText.append("$normalPrice ${UserPreferences.getInstance().currency.unit}")
                }
                val priceTotal = priceText.toString()
                priceTotal.indexOf(priceShow)
                ridehailing_asking_price_txt.text = priceText
            } else {
                // With carpool, the secondary line shows actualFee and the main price shows
                // joinFee.
                ridehailing_ask_premier_price_total.visibility = View.VISIBLE
                ridehailing_ask_premier_price_total.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                ridehailing_ask_premier_price_total.text = context.getString(
                        R.string.carpool_index_init_only_pool,
                        "${priceInfo!!.actualFee!!.toFloat()/100} ${UserPreferences.getInstance().currency.unit}")

                val priceText = SpannableStringBuilder("${priceInfo!!.joinFee!!.toFloat()/100} ${UserPreferences.getInstance().currency.unit}")
                val priceTotal = priceText.toString()
                var priceShow = "${priceInfo!!.joinFee!!.toFloat()/100}"
                priceTotal.indexOf(priceShow)
                ridehailing_asking_price_txt.text = priceText
            }

            // The coupon line appears only when couponCopy is non-empty.
            if (!TextUtils.isEmpty(priceInfo?.couponCopy)) {
                ridehailing_carpool_index_price_discount.visibility = View.VISIBLE
                ridehailing_carpool_index_price_discount.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                ridehailing_carpool_index_price_discount.text = priceInfo?.couponCopy
            } else {
                ridehailing_carpool_index_price_discount.visibility = View.GONE
            }
        }
    }


    fun showLoading(show: Boolean) {
        // Before the first result, the estimate layout is pinned to the bottom and the order
        // layout is hidden. After the slide-in both stay as they are. The booking button is
        // disabled whatever the value of show.
        if (!animating) setEstimatePriceAnchor(false)
        ridehailing_asking_loading_layout.visibility = if (show) View.VISIBLE else View.GONE
        ridehailing_asking_retry.visibility = View.GONE
        ridehailing_asking_price_money_layout.visibility = View.GONE
        ridehailing_carpool_index_bookingbtn.isEnabled = false
        if (!animating) {
            ridehailing_create_order_layout.visibility = View.GONE
        }
    }

    fun showRetry(show: Boolean) {
        if (!animating) setEstimatePriceAnchor(false)
        ridehailing_asking_loading_layout.visibility = View.GONE
        ridehailing_asking_retry.visibility = View.VISIBLE
        if (!animating) {
            ridehailing_create_order_layout.visibility = View.GONE
        }
        ridehailing_carpool_index_bookingbtn.isEnabled = false
    }

    /**
     * A fresh LayoutParams is built because rules added to the old one would remain, leaving
     * ALIGN_PARENT_BOTTOM and ABOVE set together. Width, height and the bottom, left and right
     * margins are copied over; the top margin is not.
     */
    fun setEstimatePriceAnchor(above: Boolean) {
        estimate_price_layout.visibility = View.VISIBLE

        val oldParams = estimate_price_layout.layoutParams as LayoutParams
        val width = estimate_price_layout.layoutParams.width
        val height = estimate_price_layout.layoutParams.height
        val newParams = LayoutParams(width, height)
        if (!above) {
            newParams.addRule(ALIGN_PARENT_BOTTOM)
        } else {
            newParams.addRule(ABOVE, R.id.ridehailing_carpool_index_bookingbtn_layout)
        }

        newParams.bottomMargin = oldParams.bottomMargin
        newParams.leftMargin = oldParams.leftMargin
        newParams.rightMargin = oldParams.rightMargin
        estimate_price_layout.layoutParams = newParams
    }

    /**
     * Updates both address fields and then tries a price request, which still needs a time and a
     * people count.
     */
    fun setLocations(pointA: LocationPoint, pointB: LocationPoint) {
        this.pointA = pointA
        this.pointB = pointB

        ridehailing_carpool_index_location_a_edit.text = pointA.address
        ridehailing_carpool_index_location_b_edit.text = pointB.address

        loadPrice()
    }


    /**
     * Slides the view by moving translationY from its height down to 0 over 60 ms. If the view is
     * not laid out yet, 48 dp is used instead, e.g. at density 2.0, 2*48+0.5 = 96.5, giving 96 px.
     */
    fun animateHide(view: View) {
        animating = true
        val i = if (view.height == 0) (getDensity() * 48 + 0.5f).toInt() else view.height
        val animator = ValueAnimator.ofFloat(i * 1.0f, 0.0f)
        // 按动画值平移视图
        animator.addUpdateListener { animation ->
            view.translationY = animation.animatedValue as Float
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            // At start the view becomes visible, the prices are filled in and the estimate layout
            // is anchored above the booking button layout.
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                view.visibility = View.VISIBLE
                updatePriceViews()
                setEstimatePriceAnchor(true)
            }
        })
        animator.interpolator = LinearInterpolator()
        animator.duration = 60L
        animator.start()
    }

    /**
     * 显示价格明细
     */
    fun showPriceDetail(toggled: Boolean) {
        if (priceDetailDialog == null) {
            priceDetailDialog = PriceDetailDialog(context)
            priceDetailDialog!!.setToggleListener(object : DialogToggleListener {
                override fun onToggled(checked: Boolean) {
                    controller?.let {
                        it.presenter?.let {
                            it.showFee(if (checked) 2 else 1)
                        }
                    }
                }
            })
        }
        // An already visible dialog only has its toggle updated; it is not shown again.
        priceDetailDialog?.let { dialog ->
            if (!dialog.isShowing) {
                dialog.setToggled(toggled)
                dialog.show()
            } else {
                dialog.setToggled(toggled)
            }
        }

    }

    interface Callback

}
