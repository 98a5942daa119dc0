/*
 * Shows a full-screen notice whose message, banner image, button title and button link all arrive
 * as intent extras. showIfNeeded checks the shared I18nStateSync state and, when it asks for the
 * popup, subscribes to an account API call. StartDlgConsumer turns the emitted YandexRedirect into
 * an intent through buildIntent and starts this activity from the caller, while ErrorLogConsumer
 * only logs failures. The button opens the link and clears the login session, and back presses are
 * ignored.
 */
package com.zallerex.mobikeapp.passport.activity

import android.app.Activity
import android.content.Intent
import android.databinding.DataBindingUtil
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.zallerex.android.app.AppContext
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.data.YandexRedirect
import com.zallerex.mobikeapp.passport.R
import com.zallerex.mobikeapp.passport.databinding.RefundDialogBinding
import com.zallerex.mobikeapp.util.I18nStateSync
import com.squareup.picasso.Picasso
import io.reactivex.functions.Consumer
import timber.log.Timber
import java.util.Locale

class I18nYandexDenyDlg : ZallerexActivity(false) {
  lateinit var  ui:RefundDialogBinding
  /**
   * Link the button opens, taken from the "bt_action" extra in onCreate.
   */
  var btAction: String = ""
    private set
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    ui =  DataBindingUtil.setContentView(this, R.layout.activity_i18n_yandex_deny_dlg)
    // btAction is read when the button is clicked, so assigning it below still takes effect. The
    // pending login session is cleared even if opening the link fails.
    ui.btnOk.setOnClickListener {
        openUrl(btAction)
        InstanceHolderB.getInstance().loginManager.clearSession()
    }
    btAction = intent.getStringExtra("bt_action")
    val msg = intent.getStringExtra("msg")
    val img = intent.getStringExtra("img")
    val bt_title = intent.getStringExtra("bt_title")
    ui.tvMsg.text = msg
    ui.btnOk.text = bt_title
    // Picasso loads the banner from the "img" URL into bannerImage without blocking onCreate.
    val requestCreator = Picasso.with(this).load(img)
    requestCreator.into(ui.bannerImage)
  }

    /**
     * Closes the dialog only when startActivity succeeds. If the url is empty or no app can open
     * it, the error is only logged and the dialog stays open for another press.
     */
    private fun openUrl(url: String) {
        if (!TextUtils.isEmpty(url)) {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            try {
                startActivity(intent)
                finish()
            } catch (e: Exception) {
                e.printStackTrace()
                Timber.e("Can not startActivity for url:$uri")
            }

        } else {
            Timber.e("Can not find action url")
        }
    }

  companion object {

    /**
     * Returns false when the state asks for the popup and the request has been started, and true
     * otherwise, including when the state is null. The dialog itself appears later, once the
     * subscription emits.
     */
    fun showIfNeeded(activity: Activity):Boolean {
      val sync = I18nStateSync.getInstance()
      val state = sync.state
     if (state?.shouldPopupYandexDenied() == true) {
          InstanceHolderB.getInstance().accountApi
                .b()
                .subscribe(
                        StartDlgConsumer(activity),
                        ErrorLogConsumer)
       return false
     }
     return true
    }

    /**
     * The texts follow the default locale: language "ru" takes the ru strings, and any other
     * language, such as "de", takes the en strings. The link and the image are the same in both
     * cases.
     */
    fun buildIntent(redirectInfo: YandexRedirect): Intent {
        val intent = Intent(AppContext.get(), I18nYandexDenyDlg::class.java)
        val locale = Locale.getDefault()
        if (locale.language== "ru"){
            intent.putExtra("msg", redirectInfo.yandexLanguage.ru)
            intent.putExtra("bt_title", redirectInfo.yandexButton.yandexLanguage.ru)
        } else {
            intent.putExtra("msg", redirectInfo.yandexLanguage.en)
            intent.putExtra("bt_title", redirectInfo.yandexButton.yandexLanguage.en)
        }
        intent.putExtra("bt_action", redirectInfo.yandexButton.deeplink)
        intent.putExtra("img", redirectInfo.imageUrl)
        return intent
    }

    /**
     * Keeps the activity that called showIfNeeded, so the dialog is started from that activity.
     */
    private class StartDlgConsumer(private val activity: Activity): Consumer<YandexRedirect> {
        @Throws(Exception::class)
        override fun accept(redirectInfo: YandexRedirect) {
            startFromRedirect(redirectInfo)
        }

        fun startFromRedirect(redirect: YandexRedirect ) {
              activity.startActivity(buildIntent(redirect))
       }

    }

    /**
     * A failed request is only logged at debug level, so no dialog appears.
     */
    private object  ErrorLogConsumer:Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            logError(throwable)
        }

        fun logError(throwable:Throwable) {
            Timber.d("Can not get yandex dlg info:" + throwable.message)
        }

    }
  }

  // Back is ignored; the dialog is left only through its button
  override fun onBackPressed() {
  }
}
