/*
 * Shows the payment screen for a finished car order. It observes the shared OrderStateModel's
 * order summary and coupon data, fills the views through OrderSummaryController, and runs payment
 * through a PayViewController. A pay tap either reuses an existing payId or first requests one for
 * the chosen coupon, then passes it to the controller. The controller's result callback marks the
 * order paid or shows a toast. Coupon choices arrive over EventBus and resubmit the order.
 */
package com.zallerex.mobikeapp.mocar.ui.detail

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zallerex.android.getDensity
import com.zallerex.android.graphics.rippleRoundedRect
import com.zallerex.android.setBottomPadding
import com.zallerex.infrastructure.basic.MEDIUM_FAMILY
import com.zallerex.infrastructure.basic.setFontFamily
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.infrastructure.theme.ThemeColors
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.mocar.api.MocarApiHolder
import com.zallerex.mobikeapp.mocar.data.MocarOrderSummary
import com.zallerex.mobikeapp.mocar.model.MocarCouponSelectData
import com.zallerex.mobikeapp.mocar.model.OrderStateModel
import com.zallerex.mobikeapp.mocar.model.PayCompleteDialog
import com.zallerex.mobikeapp.mocar.model.PayViewController
import com.zallerex.mobikeapp.mocar.ui.detail.base.DetailBaseFragment
import com.zallerex.mobikeapp.mocar.ui.parking.OrderSummaryController
import com.zallerex.mobikeapp.net.common.ApiStatusCodeException
import com.zallerex.mobikeapp.pay.callback.PayCallback
import com.zallerex.mobikeapp.ui.ErrorHandler.showErrorToast
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.mobikeapp.web.H5UrlBuilder
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.mocar_layout_payment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class DetailFinishedStateFragment : DetailBaseFragment() {
    /**
     * Built in onActivityCreated and started and stopped in onStart and onStop, so those calls
     * rely on onActivityCreated having already run.
     */
    lateinit var payViewController: PayViewController
    /**
     * Last summary shown. PayClickListener reads its payId to decide whether a pay request is
     * still needed, and PaySuccessConsumer writes back the payId it receives.
     */
    private var orderSummary: MocarOrderSummary? = null
    private lateinit var orderSummaryViewController: OrderSummaryController

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.mocar_layout_payment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // Corner radius is 6dp rounded to whole pixels. For example, at density 2.75: 16.5 + 0.5 =
        // 17.0, giving 17 px.
        buttonPay.background = rippleRoundedRect(ThemeColors.grey1, com.zallerex.theme.ThemeColors.TRANSLUCENT_WHITE, (getDensity() * 6 + 0.5f).toInt())
        textViewTotalFeeTitle.setFontFamily(MEDIUM_FAMILY)
        // 不显示用车信息
        textViewNoCar.visibility = View.INVISIBLE
        viewDivider.visibility = View.INVISIBLE
        viewNavigate.visibility = View.INVISIBLE
        textViewPayDetail.setBottomPadding(0)

        val value = OrderStateModel.orderSummaryData.value
        // Only an order without a payId is submitted and has its coupon data watched. Each coupon
        // update rebinds the coupon row and re-enables the discount picker.
        if (value?.payId.isNullOrEmpty()) {
            OrderStateModel.submitOrder()
            OrderStateModel.couponData.observe(this, Observer { couponData ->
                couponData?.let {
                    orderSummaryViewController.bindCouponData(it)
                    updateDiscountView(true)
                }
            })
        }
        orderSummaryViewController = OrderSummaryController(view)
        // Every emission goes through showOrderSummary, including the status-3 copy posted after a
        // successful payment, so orderSummary stays current.
        OrderStateModel.orderSummaryData.observe(this, Observer { orderSummary ->
            showOrderSummary(orderSummary)
        })
        //跳转行程详情
        textViewPayDetail.setOnClickListener {
            OrderStateModel.orderSummaryData.value?.orderId?.let {
                startActivity(BaseWebViewActivity.createIntent("", H5UrlBuilder.buildCarOrderDetailUrl(it)))
            }
        }

        //跳转优惠列表
        textViewPayDiscount.setOnClickListener {
            // A null couponId is passed to the URL builder as is.
            startActivity(BaseWebViewActivity.createIntent("", H5UrlBuilder.buildCarCouponUrl(OrderStateModel.couponData.value?.couponId)))
        }

        buttonPay.setOnClickListener(PayClickListener(this))
    }


    private class PayClickListener(private val fragment: DetailFinishedStateFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            // An existing payId skips the server request and goes straight to payment, with payFee
            // defaulting to 0.0 when absent.
            if (!fragment.orderSummary?.payId.isNullOrEmpty()) {
                fragment.startPayment(fragment.orderSummary?.payId.orEmpty(), fragment.orderSummary?.payFee ?: 0.0)
            } else {
                // Without coupon data or a couponId, the tap does nothing.
                OrderStateModel.couponData.value?.couponId?.let { couponId ->
                    MocarApiHolder.getApi()
                            .pay(couponId)
                            .subscribe(PaySuccessConsumer(OrderStateModel.couponData.value?.payFee ?: 0.0, this), PayErrorConsumer(this))
                }
            }
        }

        private class PayErrorConsumer(private val listener: PayClickListener) : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                listener.fragment.let {
                    // handleRequestError returns true only for an ApiStatusCodeException with code
                    // 42007, which opens the error dialog instead of the generic toast.
                    if (!it.handleRequestError(t)) {
                        showErrorToast(t)
                    }
                }
            }

        }

        private class PaySuccessConsumer(private val amount: Double, private val listener: PayClickListener) : Consumer<String> {
            override fun accept(t: String) {
                listener.fragment.let {
                    it.startPayment(t, amount)
                    it.updateDiscountView(false)
                    // Storing the returned payId means a later tap reuses it instead of requesting
                    // another.
                    it.orderSummary = it.orderSummary?.copy(payId = t)
                }
            }

        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        this.payViewController = object : PayViewController(activity!!, object : PayCallback {
            override fun onResult(code: Int, message: String?) {
                // Codes other than 0 to 3 are ignored. Code 1 only logs.
                when (code) {
                    0 -> {
                        Timber.i("LBSPayBack: succeed")
                        orderSummary?.let {
                            // postValue delivers the update on the main thread whatever thread the
                            // callback runs on, and the summary observer then refreshes the views.
                            OrderStateModel.orderSummaryData.postValue(it.copy(status = 3))
                        }
                    }
                    1 -> {
                        Timber.i("LBSPayBack: paying")
                    }
                    2 -> {
                        Timber.i("LBSPayBack: cancel")
                        showToast("\u652f\u4ed8\u53d6\u6d88")
                    }
                    3 -> {
                        Timber.i("LBSPayBack: failed")
                        showToast("\u652f\u4ed8\u5931\u8d25")
                    }
                }
            }
        }) {

            override fun setLoading(loading: Boolean) {
                // The controller's loading state maps onto the activity's blocking progress
                // dialog.
                showProgress(loading)
            }
        }
    }

    private fun updateDiscountView(absolute: Boolean) {
        textViewPayDiscount.isEnabled = absolute
        // When true, the discount row is tappable and shows a right arrow. When false, it is
        // disabled and its drawable is cleared.
        val imageArrow = if (absolute) activity?.let { ContextCompat.getDrawable(it, R.drawable.mocar_ic_right_arrow) } else null
        // setCompoundDrawables draws nothing unless bounds are set, so the drawable's intrinsic
        // minimum size is used.
        imageArrow?.setBounds(0, 0, imageArrow.minimumWidth, imageArrow.minimumHeight) //设置边界
        textViewPayDiscount.setCompoundDrawables(null, null, imageArrow, null)
    }

    private fun handleRequestError(t: Throwable): Boolean {
        if (t is ApiStatusCodeException) {
            if (t.code == 42007) {
                showErrorDialog()
                return true
            }
        }
        return false
    }

    fun showErrorDialog() {
        activity?.let {
            val dialog = PayCompleteDialog(it)
            // Dismissing the dialog closes the whole activity, not just the dialog.
            dialog.setOnDismissListener {
                this@DetailFinishedStateFragment.activity?.finish()
            }
            dialog.show()
        }
    }

    override fun onStart() {
        super.onStart()
        payViewController.start()
    }

    override fun onStop() {
        super.onStop()
        payViewController.stop()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Unregistered in onDestroy, not onDestroyView; registration in onViewCreated is skipped
        // when already registered, so a recreated view does not register twice.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveCoupon(info: MocarCouponSelectData) {
        Timber.e("DetailFinishedStateFragment ......${info.couponId}")
        // Resubmits the order with the chosen coupon. An empty couponId adds 1 as the second
        // argument; any other value sends null.
        OrderStateModel.submitOrder(info.couponId, if (info.couponId.isEmpty()) 1 else null)
    }

    private fun showOrderSummary(orderSummary: MocarOrderSummary?) {
        this.orderSummary = orderSummary
        orderSummary?.let {
            textViewParkingName.text = "\u8fd8\u8f66\u70b9: ${it.destinationParking.name}"
            textViewAddress.text = it.destinationParking.address
            orderSummaryViewController.bindOrderSummary(it)
        }
    }

    private fun startPayment(payId: String, amount: Double) {
        // Guards against a second pay sheet from repeated taps while one is already showing.
        if (payViewController.isShowing()) {
            Timber.i("\u5df2\u7ecf\u5728\u652f\u4ed8\u4e86")
            return
        }
        payViewController.startPay(payId, amount)
    }

    private fun showProgress(shown: Boolean) {
        if (shown) {
            // Does nothing if the fragment is not attached to a detail activity.
            detailActivity?.blockingProgressDialog()
        } else {
            detailActivity?.dismissProgressDialog()
        }
    }
}
