/*
 * Shows a dialog-style screen that asks the user to confirm cancelling auto-renewal. The message
 * string is split on newlines into one styled row per line. One button reports a stay click and
 * closes the screen. The other button reports a cancel click, hides the dialog and shows a
 * blocking progress dialog. It then posts the cancel request, and the screen closes whether that
 * request succeeds or fails. Each start of the activity is reported as a page view.
 */
package com.zallerex.mobikeapp.activity.pay

import android.annotation.SuppressLint
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.zallerex.android.getDensity
import com.zallerex.android.getAppResources
import com.zallerex.common.proto.FrontEnd
import com.zallerex.common.util.MapBuilder
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.infrastructure.theme.ThemeDrawables
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.api
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.databinding.RefundDialogBinding
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.event.sendButtonClickWithType
import com.zallerex.mobikeapp.net.network.okhttp.ioRequest
import com.zallerex.rxjava.observeMain
import java.util.regex.Pattern
import org.snailya.kotlinparsergenerator.d

class I18nRenewalCancleDlg : ZallerexActivity(true) {

  lateinit var ui : RefundDialogBinding

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    ui = DataBindingUtil.setContentView(this, R.layout.activity_i18n_renewal_cancle_dlg)

    // Corner radius is 20 dp converted to pixels and rounded, e.g. density 3.0 gives 60.5, which
    // becomes 60 px.
    ui.cancelButton.setBackgroundDrawable(ThemeDrawables.getLightGreyDrawable((getDensity() * 20 + 0.5f).toInt()))
    ui.okButton.setBackgroundDrawable(ThemeDrawables.getNearBlackDrawable((getDensity() * 20 + 0.5f).toInt()))

    val pattern = Pattern.compile("\\n")
    val resource = getAppResources()
    val retainContent = resource.getString(R.string.zallerex_mp_auto_renew_cancel_message)!!
    val contents = pattern.split(retainContent)
    ui.dialogContent.removeAllViews()
    for (content in contents) {
      // One row is inflated per message line, and each indicator and text is set to grey 2 at 14
      // sp.
      val view = layoutInflater.inflate(R.layout.item_card_desc, null)
      val tv_indicator = view.findViewById<TextView>(R.id.iv_indicator)!!
      tv_indicator.setTextColor(getAppResources().getColor(R.color.zallerex_grey_2))
      tv_indicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f)
      val tv_content = view.findViewById<TextView>(R.id.tv_retain_reason_content)!!
      tv_content.setTextColor(getAppResources().getColor(R.color.zallerex_grey_2))
      tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f)
      // Drops the item numbering from each line
      tv_content.setText(content.replace("[0-9].".toRegex(), ""))
      ui.dialogContent.addView(view)
    }

    // This button runs the cancellation; the dialog is hidden and a blocking dialog shown until
    // the request finishes.
    ui.cancelButton.setOnClickListener {
      sendButtonClickWithType("CANCEL_BUTTON", FrontEnd.PageName.RENEW_CANCEL_PAEG_INTL, FrontEnd.PageType.POP_PAGE)
      ui.refundDialogLayout.visibility = View.GONE
      blockingProgressDialog()
      requestCancelSubscription()
    }
    // Reported as the stay choice; it closes the screen without any request.
    ui.okButton.setOnClickListener {
      sendButtonClickWithType("STAY_BUTTON", FrontEnd.PageName.RENEW_CANCEL_PAEG_INTL, FrontEnd.PageType.POP_PAGE)
      finish()
    }
  }

  override fun onStart() {
    super.onStart()
    EventReporter.trackPage(FrontEnd.PageName.RENEW_CANCEL_PAEG_INTL, pageType = FrontEnd.PageType.POP_PAGE)
  }

  @SuppressLint("CheckResult")
  fun requestCancelSubscription() {
    // The request body carries only the current session's user id.
    val body = MapBuilder.buildMap("userid", api.userSession.userId)
    api.cacheCompletable(api.http.ioRequest("/api/v2/pay/stripecanclemonthcardsubscription.do", body,
        d.d()).observeMain().toCompletable()).subscribe({
      dismissProgressDialog()
      showToast(R.string.zallerex_wallet_auto_renew_cancel_succ_v2)
      finish()
    }, { throwable ->
      dismissProgressDialog()
      finish()
    })
  }
}
