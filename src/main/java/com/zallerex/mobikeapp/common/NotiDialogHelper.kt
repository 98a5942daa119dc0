/*
 * Fetches a server-defined popup when constructed and shows it as an alert, limited per popup id
 * by a counter kept in AppPreferences. The fetch runs only for non-China users whose
 * monthcardUserPriceSWState is 1, and its subscription is handed to
 * lifecycleProvider.beforeDestroy. A button click decrements the counter. It then either calls the
 * Stripe auto-renew endpoint (type 1) or dispatches the button url as a deep link.
 */
package com.zallerex.mobikeapp.common

import android.net.Uri
import com.zallerex.android.app.MessageAction
import com.zallerex.android.appResources
import com.zallerex.common.util.buildMap
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.app.zallerexApp
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.app.blockSingle
import com.zallerex.mobikeapp.app.theme.ZallerexModalUiProvider
import com.zallerex.mobikeapp.data.CommonBaseResponse
import com.zallerex.mobikeapp.data.I18nCommonNotiBtInfo
import com.zallerex.mobikeapp.data.I18nCommonNotiResponse
import com.zallerex.mobikeapp.linkdispatch.ActivityLinkDispatcher
import com.zallerex.mobikeapp.model.utils.AppPreferences
import com.zallerex.mobikeapp.util.I18nStateHolder
import com.zallerex.rxjava.observeMainSingle
import io.reactivex.Single
import io.reactivex.functions.Consumer

class NotiDialogHelper(private val modalUiProvider: ModalHost) {

  private fun handleButtonClick(notiId: String, btInfo: I18nCommonNotiBtInfo) {
    // The count drops on click, not on display. Example: a stored 3 becomes 2.
    val popCount = AppPreferences.getInstance().getZallerexPassPopupCount(notiId) - 1
    AppPreferences.getInstance().setZallerexPassPopupCount(notiId, popCount)
    when (btInfo.type) {
      1 -> {
        // The Stripe request's result and error are both discarded by their consumers; the
        // subscription is tied to the lifecycle provider.
        modalUiProvider.lifecycleProvider.beforeDestroy(reqPostNotiResult()
            .blockSingle(modalUiProvider as ZallerexModalUiProvider)
            .subscribe(StripeResultConsumer, StripeErrorConsumer))
      }
      else -> {
        // An empty url means no navigation; any exception from parsing or dispatching the link is
        // swallowed.
        if (btInfo.url.isNotEmpty()) {
          try {
            modalUiProvider.lifecycleProvider.activityOrNull?.run {
              ActivityLinkDispatcher.dispatchDeepLink(this, Uri.parse(btInfo.url), null)
            }
          } catch (ignored: java.lang.Exception) {
          }
        }
      }
    }
  }

  private fun reqPostNotiResult(): Single<CommonBaseResponse> {
    return (zallerexApp.requestSingle(
        zallerexApp.modelHelper
            .requestGet(
                "/api/v2/i18n/stripeAutoRenew",
                buildMap("userid", zallerexApp.userSession.userId),
                CommonBaseResponse.Companion
            )
            .observeMainSingle())
        )
  }

  private fun reqGetNotiInfo(): Single<I18nCommonNotiResponse> {
    return zallerexApp.requestSingle(
        zallerexApp.modelHelper
            .requestGet(
                "/api/intl/popUp",
                buildMap(
                    "userid", (zallerexApp.userSession.loginInfo?.userId
                        ?: "")
                ),
                I18nCommonNotiResponse.Companion
            )
            .observeMainSingle())
  }

  init {
    if (!(zallerexApp.isChinaUser) && (I18nStateHolder.getInstance().state?.monthcardUserPriceSWState == 1)) {
      modalUiProvider.lifecycleProvider.beforeDestroy(reqGetNotiInfo()
          .subscribe(object : Consumer<I18nCommonNotiResponse> {
            override fun accept(response: I18nCommonNotiResponse) {
              @Suppress("NON_EXHAUSTIVE_WHEN")
              when (response.code) {
                0 -> {
                  val actions = arrayListOf<MessageAction>()
                  // Only the first matching branch runs, so at most one button is added: OK when
                  // its url is non-empty, otherwise Cancel when its url is non-empty, otherwise
                  // none.
                  when {
                    response.data.okButton.url.isNotEmpty() -> {
                      actions.add(MessageAction(appResources.getString(R.string.zallerex_ok)!!) {
                        handleButtonClick(response.data.id, response.data.okButton)
                      })
                    }
                    response.data.cancelButton.url.isNotEmpty() -> {
                      actions.add(MessageAction(appResources.getString(R.string.zallerex_cancel)!!) {
                        handleButtonClick(response.data.id, response.data.cancelButton)
                      })
                    }
                  }

                  var popCount = AppPreferences.getInstance().getZallerexPassPopupCount(response.data.id)
                  // A negative stored count is treated as unset and replaced by the server's
                  // limitNum. Example: stored -1 and limitNum 3 gives 3, so the alert shows, and
                  // one click leaves 2; once the count reaches 0 the alert is no longer shown.
                  if (popCount < 0) {
                    popCount = response.data.limitNum
                    AppPreferences.getInstance().setZallerexPassPopupCount(response.data.id, popCount)
                  }
                  when {
                    popCount > 0 -> {
                      modalUiProvider.modalUiProvider.showAlert(response.data.title,
                          response.data.content,
                          actions = actions,
                          image = response.data.image)
                    }
                  }
                }
              }
            }

          }, NotiInfoErrorConsumer))
    }
  }

}
