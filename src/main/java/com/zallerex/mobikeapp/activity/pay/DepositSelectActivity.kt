/*
 * Lets the user choose between a bike deposit and a mocar deposit and then starts the matching
 * payment. Two checkboxes share one listener that keeps them mutually exclusive. The OK button
 * reads which box is checked. A bike choice hands off to a separate pay screen and closes this
 * one. A mocar choice first asks the server for a pay id and then passes it to a
 * PayViewController. That controller's callback closes the screen on success. It shows a failure
 * toast on cancel or failure.
 */
package com.zallerex.mobikeapp.activity.pay

import android.databinding.DataBindingUtil
import android.os.Bundle
import android.widget.CompoundButton
import com.zallerex.android.getAppResources
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.databinding.DepositTypeBinding
import com.zallerex.mobikeapp.mocar.api.MocarApiHolder
import com.zallerex.mobikeapp.mocar.model.PayViewController
import com.zallerex.mobikeapp.model.utils.AppPreferences
import com.zallerex.mobikeapp.pay.callback.PayCallback
import com.zallerex.mobikeapp.ui.ErrorHandler.showErrorToast
import com.zallerex.mobikeapp.ui.i18ncopy.formatForUser
import com.zallerex.mobikeapp.util.UserAccountManager
import com.zallerex.mobikeapp.util.CommonUtils
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class DepositSelectActivity : ZallerexActivity(true) {

  /**
   * Payment driver created in onCreate, stopped in onStop and released in onDestroy; startPay does
   * nothing once it is null.
   */
  private var payHelper: PayViewController? = null

  lateinit var ui: DepositTypeBinding

  private var disposable: Disposable? = null

  private var checkedListener : CompoundButton.OnCheckedChangeListener? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    ui = DataBindingUtil.setContentView(this, R.layout.activity_deposit_select)
    // With neither box checked the click does nothing, and the bike choice is checked first.
    ui.btnOk.setOnClickListener {
      if (ui.bikeCheckBox.isChecked) {
        openBikeDeposit()
      } else {
        if (ui.mocarCheckBox.isChecked) {
          requestMocarDeposit()
        }
      }
    }

    payHelper = object :PayViewController(this, object : PayCallback {
      override fun onResult(type: Int, msg: String) {
        // Result codes: 0 closes the screen, 2 and 3 both show the pay-failed toast, 1 is only
        // logged, and any other value is ignored.
        when (type) {
          0 -> {
            timber.log.Timber.i("LBSPayBack: succeed")
            finish()
          }
          2 -> {
            timber.log.Timber.i("LBSPayBack: cancel")
            showToast(R.string.zallerex_pay_failed)
          }
          3 -> {
            timber.log.Timber.i("LBSPayBack: failed")
            showToast(R.string.zallerex_pay_failed)
          }
          1 -> {
            timber.log.Timber.i("LBSPayBack: paying")
          }
        }
      }
    }){
      // Routes the controller's loading state to this activity's blocking progress dialog.
      override fun setLoading(loading: Boolean) {
        if (loading) {
          blockingProgressDialog()
        } else {
          dismissProgressDialog()
        }
      }
    }

    // Keeps the bike and mocar options mutually exclusive
    checkedListener = CompoundButton.OnCheckedChangeListener {
      buttonView, isChecked ->
      if (isChecked && buttonView.getId() == R.id.cb_title_bike) {
        // The listener is detached so that unchecking the other box in code does not call back
        // into it; unchecking by the user changes nothing else, so both boxes can end up
        // unchecked.
        ui.mocarCheckBox.setOnCheckedChangeListener(null)
        ui.mocarCheckBox.isChecked = false
        ui.mocarCheckBox.setOnCheckedChangeListener(checkedListener)
      } else if (isChecked && buttonView.getId() == R.id.cb_title_mocar) {
        ui.bikeCheckBox.setOnCheckedChangeListener(null)
        ui.bikeCheckBox.isChecked = false
        ui.bikeCheckBox.setOnCheckedChangeListener(checkedListener)
      }
    }

    ui.bikeCheckBox.setOnCheckedChangeListener(checkedListener)
    ui.mocarCheckBox.setOnCheckedChangeListener(checkedListener)

    val mAppprof = AppPreferences.getInstance()
    // Throws if no deposit amount has been stored in preferences before this screen opens.
    val deposit = mAppprof.requestedDeposit!!
    val depositText =  formatForUser(deposit.toLong())
    ui.bikeCheckBox.text = getAppResources().getString(R.string.zallerex_deposit_select_card_bike_title, depositText)!!

    val depositMocarText = formatForUser(UserAccountManager.getInstance().expireTime)

    ui.mocarCheckBox.text = getAppResources().getString(R.string.zallerex_deposit_select_card_mocar_title, depositMocarText)!!
    initToolbarAsActionBar(ui.toolbar)
  }

  override fun onStop() {
    super.onStop()
    payHelper?.stop()
  }

  override fun onDestroy() {
    super.onDestroy()
    payHelper = null
  }

  private fun openBikeDeposit() {
    // The bike deposit is paid on another screen, so this one finishes straight away.
    CommonUtils.startPayActivity(this, 2)
    finish()
  }

  private fun requestMocarDeposit() {
    // doOnSubscribe shows the blocking dialog as soon as the request starts, and doOnSuccess hides
    // it before the pay id is handed to startPay; on error the dialog is hidden and the error is
    // shown as a toast.
    disposable = MocarApiHolder.getApi().createDepositAndReturnPayId()
        .doOnSuccess { (payId, totalFee, title) ->
          dismissProgressDialog()
        }
        .doOnSubscribe { blockingProgressDialog() }
        .subscribe(Consumer {
          startPay(it.payId, it.totalFee, it.title)
        }, Consumer{
          dismissProgressDialog()
          showErrorToast(it)
        })
  }

  private fun startPay(orderId: String, totalFee: Double, orderTitle: String) {
    payHelper?.startPayWithTitle(orderId, totalFee, orderTitle)
  }


}
