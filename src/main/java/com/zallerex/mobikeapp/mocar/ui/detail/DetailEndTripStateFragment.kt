/*
 * Shows the summary of a finished car trip and drives its rating flow. The summary comes from the
 * shared OrderStateModel.orderSummaryData when present, otherwise from MocarApi by the orderId
 * argument, and each later emission of that live data rebinds the views. While evaluateState is 0
 * the fragment starts a MocarDetailViewModel and shows an EvaluateDialog with the rating web page.
 * A MocarEvaluateData event, a summary already marked evaluated or onStop stops that view model.
 * EventBus registration happens in onActivityCreated and is undone in onDestroyView, which also
 * releases the dialog's web view.
 */
package com.zallerex.mobikeapp.mocar.ui.detail

import android.arch.lifecycle.Observer
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zallerex.android.getAppResources
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.mocar.api.MocarApi
import com.zallerex.mobikeapp.mocar.data.MocarOrderSummary
import com.zallerex.mobikeapp.mocar.model.MocarEvaluateData
import com.zallerex.mobikeapp.mocar.model.OrderStateModel
import com.zallerex.mobikeapp.mocar.ui.detail.base.DetailBaseFragment
import com.zallerex.mobikeapp.mocar.ui.evaluate.EvaluateDialog
import com.zallerex.mobikeapp.mocar.viewModel.MocarDetailViewModel
import com.zallerex.mobikeapp.mocar.widget.formatTwoPlaces
import com.zallerex.mobikeapp.ui.setTextWithNumbersInDinMedium
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.mobikeapp.web.H5UrlBuilder
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.mocar_end_trip_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class DetailEndTripStateFragment : DetailBaseFragment() {

    /**
     * Created on first use in showEvaluateDialog, reused while the view lives, and dropped in
     * onDestroyView.
     */
    private var evaluateDialog: EvaluateDialog? = null
    /**
     * Last summary given to setOrderSummary; showEvaluateDialog does nothing while it is null, and
     * onReceiveCoupon falls back to it.
     */
    private var orderSummary: MocarOrderSummary? = null
    private var detailViewModel: MocarDetailViewModel? = null
    private var orderId: String? = null
    /**
     * 0 means not yet rated; it picks the hint text and is passed into the rating URL.
     */
    private var evaluateState = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // May be null; then no fetch happens and the pay-detail link relies on the shared
        // summary's id.
        orderId = arguments?.getString("orderId")
        return inflater.inflate(R.layout.mocar_end_trip_layout, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Paired with the unregister in onDestroyView so events reach only a fragment that still
        // has a view.
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.run {
            if (OrderStateModel.orderSummaryData.value != null) {
                setOrderSummary(OrderStateModel.orderSummaryData.value)
            } else {
                fetchOrderDetail()
            }

            evaluate?.setOnClickListener {
                showEvaluateDialog()
            }

            // The argument orderId wins; otherwise the shared summary's id is used, and with
            // neither the click does nothing.
            endTripPayDetail?.setOnClickListener {
                if (TextUtils.isEmpty(orderId)) {
                    val orderSummary: MocarOrderSummary? = OrderStateModel.orderSummaryData.value
                    if (orderSummary?.orderId != null) {
                        startActivity(BaseWebViewActivity.createIntent("",
                                H5UrlBuilder.buildCarOrderDetailUrl(orderSummary?.orderId)))
                    }
                } else {
                    startActivity(BaseWebViewActivity.createIntent("",
                            H5UrlBuilder.buildCarOrderDetailUrl(orderId)))
                }
            }

            endTripPayDiscount.setOnClickListener {
                startActivity(BaseWebViewActivity.createIntent("",
                        H5UrlBuilder.buildCarCouponUrl(OrderStateModel.couponData.value?.couponId)))
            }

            // Both bindOrderSummary and the stop check see evaluateState from before this
            // emission; it is updated from isEvaluated only afterwards, with a null summary giving
            // 0.
            OrderStateModel.orderSummaryData.observe(viewLifecycleOwner, Observer<MocarOrderSummary> { orderSummary ->
                bindOrderSummary(orderSummary)
                if (evaluateState == 1) {
                    stopViewModel()
                }
                evaluateState = orderSummary?.isEvaluated ?: 0
            })
        }
    }

    private fun bindOrderSummary(orderSummary: MocarOrderSummary?) {
        if (orderSummary != null) {
            Picasso.with(activity).load(orderSummary.carInfo.carTypeVO.imgMin)
                    .into(endTripCarPreview)

            endTripPlateNum?.apply {
                setTextWithNumbersInDinMedium(orderSummary.carInfo.plateNumber)
            }
            endTripCarModel?.apply {
                text = orderSummary.carInfo.carTypeVO.description + " · " +
                        orderSummary.carInfo.carTypeVO.seating + "座"
            }
            evaluateTxt?.apply {
                text = if (evaluateState == 0) {
                    getString(R.string.mocar_evaluate_hint)
                } else {
                    getString(R.string.mocar_evaluated_hint)
                }
            }

            endTripFeeTillNow.setTextWithNumbersInDinMedium(orderSummary.payFee.formatTwoPlaces())

            // Three texts: a positive deductionFee shows the coupon hint with the amount as HTML;
            // otherwise an empty payId shows the no-coupon text and a non-empty one the
            // unused-coupon text.
            if (orderSummary.deductionFee > 0) {
                endTripPayDiscount?.apply {
                    val string = getAppResources().getString(R.string.mocar_coupon_hint,
                            orderSummary.deductionFee.formatTwoPlaces())!!
                    text = Html.fromHtml(string)
                }
            } else {
                if (orderSummary.payId.isEmpty()) {
                    endTripPayDiscount?.apply {
                        text = getAppResources().getString(R.string.mocar_no_coupon)!!
                    }
                } else {
                    endTripPayDiscount?.apply {
                        text = getAppResources().getString(R.string.mocar_nouse_coupon)!!
                    }
                }
            }
        }
    }


    /**
     * With state 0 the view model is created once, started and the rating dialog shown; with any
     * other state an existing view model is stopped. Either way the views are rebound.
     */
    private fun setOrderSummary(orderSummary: MocarOrderSummary?) {
        this.orderSummary = orderSummary
        evaluateState = orderSummary?.isEvaluated ?: 0
        if (evaluateState == 0) {
            if (detailViewModel == null) {
                detailViewModel = MocarDetailViewModel()
            }

            detailViewModel?.start()
            showEvaluateDialog()
        } else {
            if (detailViewModel != null) {
                detailViewModel?.stop()
            }
        }

        bindOrderSummary(orderSummary)
    }

    /**
     * Nothing here restarts the view model on return; only a later setOrderSummary with state 0
     * starts it again.
     */
    override fun onStop() {
        super.onStop()
        stopViewModel()
    }

    /**
     * Delivered on the main thread; only an event with isEvalute true marks the order rated and
     * rebinds, preferring the shared summary over the cached one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveCoupon(info: MocarEvaluateData) {
        Timber.e("Evaluate info >>> ${info.isEvalute}")
        if (info.isEvalute) {
            stopViewModel()
            evaluateState = 1
            bindOrderSummary(OrderStateModel.orderSummaryData.value ?: orderSummary)
        }
    }

    private fun stopViewModel() {
        if (detailViewModel != null) {
            detailViewModel?.stop()
        }
    }

    /**
     * Leaves early if the activity is gone, finishing or destroyed (checked from API 17), the
     * fragment is detached, the dialog is already showing, or no summary is cached. The dialog
     * cannot be dismissed by back.
     */
    private fun showEvaluateDialog() {

        if (activity == null || activity?.isFinishing == true || !isAdded) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity?.isDestroyed == true) return
        }
        if (evaluateDialog != null) {
            if (evaluateDialog?.isShowing == true) return
        }
        if (orderSummary == null) {
            return
        }
        if (evaluateDialog == null) {
            evaluateDialog = EvaluateDialog(activity!!)
        }
        evaluateDialog?.setCancelable(false)
        evaluateDialog?.let {
            it.showUrl(H5UrlBuilder.buildAppraiseUrl(orderSummary?.orderId,
                    getAppResources().getString(R.string.mocar_evaluate_hint)!!, evaluateState))
        }
    }

    /**
     * Errors are only printed, and a response without data leaves the screen unchanged.
     */
    private fun fetchOrderDetail() {
        val orderId = this.orderId
        if (orderId != null) {
            MocarApi.getOrderDetail(orderId)
                    .subscribe({ mocarOrderDetailResponse ->
                        mocarOrderDetailResponse?.data?.let { setOrderSummary(it) }
                    }, { it.printStackTrace() })
        }
    }

    /**
     * Clearing evaluateDialog makes the next showEvaluateDialog build a fresh dialog for a new
     * view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (evaluateDialog != null) {
            evaluateDialog?.destroyWebView()
            evaluateDialog = null
        }
        EventBus.getDefault().unregister(this)
    }
}
