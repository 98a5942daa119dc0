/*
 * Runs the waiting stage of a carpool trip. bind copies route, time, fare and thanks-fee text from
 * a TripDetailBean into the inflated layout and stores the bean for later use. A main-looper
 * handler then steps through the proposal's wait messages, timing each one by that entry's
 * interval. The thanks button and the cancel flow place reused dialogs into the controller's
 * bottom sheet, and their listeners collapse the sheet and send fee changes to the presenter.
 * setController must come before these interactions, because every controller call is skipped
 * while it is null.
 */
package com.zallerex.mobikeapp.carpool.detail.view

import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.car.api.response.TripDetailBean
import com.zallerex.mobikeapp.carpool.detail.CarpoolDetailView
import com.zallerex.mobikeapp.carpool.index.dialog.CarpoolCancelDialog
import com.zallerex.mobikeapp.carpool.index.dialog.TimeSelectDialog
import com.zallerex.mobikeapp.pay.dialog.MoneyInputDialog
import com.zallerex.mobikeapp.pay.dialog.MoneySelectDialog
import com.zallerex.mobikeapp.pay.dialog.MoneySelectListener
import com.zallerex.mobikeapp.util.UserPreferences
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import java.util.Date

class CarPoolDetailWaitView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private var control: CarpoolDetailView? = null
    private var waitDetail: TripDetailBean? = null
    /**
     * Kept in hundredths of the displayed unit: onSelect multiplies by 100 and setThanksFee
     * divides by 100 for display. Null and 0 lead to different results in showCancelOptions.
     */
    private var thanksFee: Int? = 0
    /**
     * Position of the next waitList entry to display. startCountdown and stopCountdown both reset
     * it to 0.
     */
    private var messageIndex = 0

    private var moneySelectDialog: MoneySelectDialog? = null
    private var moneyInputDialog: MoneyInputDialog? = null
    private var carpoolCancelDialog: CarpoolCancelDialog? = null

    // Shows the wait messages one after another, each after its own interval
    private val countdownHandler: Handler = object : Handler(Looper.getMainLooper()) {

        // With three entries, the first tick shows entry 0 at once, waits entry 1's interval,
        // shows entry 1, waits entry 2's interval, shows entry 2, and then empties the queue.
        // Nothing is shown while the bottom text is hidden, and bind hides it when waitList is
        // empty.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (findViewById<TextView>(R.id.ridehailing_carpool_wait_bottom_txt).visibility == View.VISIBLE) {
                waitDetail?.carpoolProposal?.waitList?.let {
                    if (it.size > messageIndex) {
                        findViewById<TextView>(R.id.ridehailing_carpool_wait_bottom_txt).text = it[messageIndex]?.text
                        messageIndex++
                        if (it.size > messageIndex) {
                            // Clearing the queue before scheduling leaves at most one pending
                            // tick, so ticks never stack into parallel chains.
                            removeCallbacksAndMessages(null)
                            // The interval is in seconds, so an interval of 5 gives a 5000 ms
                            // delay. A null entry or a null interval throws here.
                            sendEmptyMessageDelayed(1, (it[messageIndex]?.interval!! * 1000).toLong())
                        } else {
                            removeCallbacksAndMessages(null)
                        }
                    } else {
                        removeCallbacksAndMessages(null)
                    }
                } ?: removeCallbacksAndMessages(null)
            } else {
                removeCallbacksAndMessages(null)
            }
        }
    }

    /**
     * Shared by the select dialog and the input dialog. Both are given this listener just before
     * the select dialog is shown.
     */
    var moneySelectListener: MoneySelectListener = object : MoneySelectListener {
        // Replaces the fixed-amount picker in the bottom sheet with the free-amount input dialog.
        override fun onConfirm() {
            control?.apply {
                bottomSheet?.collapse()
                bottomSheet?.showContent(moneyInputDialog)
            }
        }

        override fun onSelect(money: Int) {
            // The amount arrives in whole units, so 3 becomes 300 for setThanksFee and for the
            // presenter.
            val fee = money * 100
            setThanksFee(fee)
            control?.apply {
                bottomSheet?.collapse()
                presenter?.showThanksFee(fee)
            }
        }

        override fun onCancel() {
            control?.apply {
                bottomSheet?.collapse()
            }
        }
    }

    var carpoolCancelListener: CarpoolCancelDialog.CancelClickListener = object : CarpoolCancelDialog.CancelClickListener {
        // Does the same as the thanks button, except it first collapses the sheet the cancel
        // dialog was shown in.
        override fun onThanks() {
            control?.bottomSheet?.collapse()
            moneySelectDialog!!.moneySelectListener = moneySelectListener
            moneyInputDialog!!.moneySelectListener = moneySelectListener
            control?.apply {
                bottomSheet?.showContent(moneySelectDialog)
            }
        }

        override fun onDismiss() {
            control?.bottomSheet?.collapse()
        }

        // Opens the cancel page only when the bound detail carries a URL; otherwise it just
        // collapses the sheet.
        override fun onOpenCancelUrl() {
            control?.bottomSheet?.collapse()
            waitDetail?.cancelCreateUrl?.let {
                context.startActivity(BaseWebViewActivity.createIntent("", it))
            }
        }
    }

    /**
     * The three dialogs are created once here and reused each time they are shown.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.ridehailing_carpool_wait_init, this, true)
        moneySelectDialog = MoneySelectDialog(context)
        moneyInputDialog = MoneyInputDialog(context)
        carpoolCancelDialog = CarpoolCancelDialog(context)

        findViewById<TextView>(R.id.ridehailing_carpool_wait_thanks_button).setOnClickListener {
            moneySelectDialog!!.moneySelectListener = moneySelectListener
            moneyInputDialog!!.moneySelectListener = moneySelectListener
            control?.apply {
                bottomSheet?.showContent(moneySelectDialog)
            }
        }
    }

    /**
     * Must run before showCancelOptions or the countdown do anything, since both read waitDetail.
     */
    fun bind(detail: TripDetailBean) {
        waitDetail = detail
        findViewById<LinearLayout>(R.id.ridehailing_carpool_money_layout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.ridehailing_carpool_timeinfo_pool).visibility =
                if (1 == detail.joinable) View.VISIBLE
                else View.GONE
        findViewById<TextView>(R.id.ridehailing_carpool_timeinfo_pointa).text = detail.planStartPlace
        findViewById<TextView>(R.id.ridehailing_carpool_timeinfo_pointb).text = detail.planEndPlace
        val date = Date()
        // bookDuration is used as epoch milliseconds for the formatted time.
        date.time = detail.bookDuration
        findViewById<TextView>(R.id.ridehailing_carpool_timeinfo_time).text = TimeSelectDialog.FORMATTER.format(date)
        if (1 == detail.joinable) {
            // Amounts are divided by 100f, so 1250 shows as "12.5". feeInfo and actualPayMoney,
            // and also joinFee when joinable is 1, must be non-null or !! throws.
            findViewById<TextView>(R.id.ridehailing_carpool_timeinfo_money).text =
                    context.getString(R.string.carpool_index_wait_pool_money_pool,
                            "${(detail.feeInfo!!.actualPayMoney!! / 100f).toString()} ${UserPreferences.getInstance().currency.unit}",
                            "${(detail.feeInfo!!.joinFee!! / 100f).toString()} ${UserPreferences.getInstance().currency.unit}")
        } else {
            findViewById<TextView>(R.id.ridehailing_carpool_timeinfo_money).text =
                    "${(detail.feeInfo!!.actualPayMoney!! / 100f).toString()} ${UserPreferences.getInstance().currency.unit}"
        }

        findViewById<TextView>(R.id.ridehailing_carpool_wait_loading_txt).text = detail.carpoolProposal?.driverWait

        val waitMap = detail.carpoolProposal?.waitList?.size ?: 0
        // This visibility also controls whether the countdown handler shows anything.
        findViewById<TextView>(R.id.ridehailing_carpool_wait_bottom_txt).visibility = if (waitMap > 0) View.VISIBLE else View.GONE

        // A null fee clears the button text.
        setThanksFee(detail.feeInfo?.thanksFee)
    }

    /**
     * Uses integer division, so 250 shows as "2" and the remainder is dropped. Null, zero or
     * negative values clear the text.
     */
    fun setThanksFee(initThankFee: Int?) {
        thanksFee = initThankFee
        if (initThankFee != null && initThankFee > 0) {
            findViewById<TextView>(R.id.ridehailing_carpool_wait_thanks_button).text = "${(initThankFee / 100).toString()} ${UserPreferences.getInstance().currency.unit}"
        } else {
            findViewById<TextView>(R.id.ridehailing_carpool_wait_thanks_button).text = null
        }
    }

    fun setController(control: CarpoolDetailView) {
        this.control = control
    }

    /**
     * Sends an immediate message so the first wait text appears without a delay. Any earlier chain
     * is cancelled first.
     */
    fun startCountdown() {
        messageIndex = 0
        countdownHandler.removeCallbacksAndMessages(null)
        countdownHandler.sendEmptyMessage(1)
    }

    fun stopCountdown() {
        messageIndex = 0
        countdownHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Does nothing until bind has run. With no cancel URL, a plain confirm alert is shown;
     * otherwise the cancel dialog opens in the bottom sheet. Its third argument is true only when
     * thanksFee is exactly 0, so a null fee gives false.
     */
    fun showCancelOptions() {
        waitDetail?.let {
            if (TextUtils.isEmpty(it.cancelCreateUrl)) {
                showCancelConfirmDialog()
            } else {
                carpoolCancelDialog?.carpoolCancelClickListener = carpoolCancelListener
                carpoolCancelDialog?.show(it.carpoolProposal?.cancelNoThanks ?: "",
                        it.carpoolProposal?.cancelThanks ?: "",
                        thanksFee != null && thanksFee == 0)
                control?.bottomSheet?.showContent(carpoolCancelDialog)
            }
        }
    }

    private fun showCancelConfirmDialog() {
        val dialog = AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.carpool_index_wait_cancel_dialog_msg))
                .setTitle(context.getString(R.string.ridehailing_inprogress_dialog_cancel_order_title))
                .setPositiveButton(context.getString(R.string.ridehailing_inprogress_dialog_cancel_order_title), object : DialogInterface.OnClickListener {
                    // Confirming cancellation hands off to the presenter's clearRoute; the wait
                    // button only dismisses the alert.
                    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                        control?.presenter?.clearRoute()
                        dialogInterface?.dismiss()
                    }

                }).setNegativeButton(context.getString(R.string.ridehailing_inprogress_dialog_cancel_order_wait_button)) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }
                .create()
        // The color is applied in the show listener because the alert's buttons are available once
        // the dialog is shown.
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.a3a3a3))
        }
        dialog.show()
    }
}
