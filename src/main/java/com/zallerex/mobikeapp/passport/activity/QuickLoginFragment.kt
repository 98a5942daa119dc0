/*
 * Shows a one-tap login screen inside a host that implements PassportFormView and falls back to
 * the SMS tab on any failure. As an Rx observer it receives FragmentTab values and shows the
 * number from PhoneNumberHolder items. The sign-in button checks READ_PHONE_STATE, asks the host's
 * helper for an authid, then calls loginOneStep with the shown number and its token. Success goes
 * to host.onLoginSuccess; failure clears the session, shows a toast and switches tabs. The host is
 * set in onAttach and cleared in onDetach, so host calls do nothing while detached.
 */
package com.zallerex.mobikeapp.passport.activity

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zallerex.android.getDensity
import com.zallerex.android.appResources
import com.zallerex.common.proto.FrontEnd
import com.zallerex.common.util.LogUtils
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.infrastructure.theme.ThemeDrawables
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.app.ZallerexLazyFragment
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.net.common.ApiStatusCodeException
import com.zallerex.mobikeapp.net.network.okhttp.ApiClient
import com.zallerex.mobikeapp.passport.R
import com.zallerex.mobikeapp.passport.databinding.QuickLoginFragmentBinding
import com.zallerex.mobikeapp.passport.util.QuickLoginAuthidData
import com.zallerex.rxjava.observeMain
import com.zallerex.common.util.extensions.hasPermissions
import com.zallerex.android.app.onReadPhoneStateGotWithPermissionCheck
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import zallerex.android.common.services.ServiceLocator

class QuickLoginFragment : ZallerexLazyFragment(), Observer<FragmentTab> {

  /**
   * Assigned in createView; reading it earlier throws.
   */
  private lateinit var dataBinding: QuickLoginFragmentBinding
  /**
   * Non-null only between onAttach and onDetach, and only when the context implements
   * PassportFormView.
   */
  private var host: PassportFormView? = null

  override fun onNext(t: FragmentTab) {
    showAuthResult(t)
  }

  /**
   * Errors from the tab stream are dropped, so the shown number stays as it was.
   */
  override fun onError(e: Throwable) {}

  /**
   * The subscription is handed to lifecycleProvider.beforeDestroy, which ties its disposal to the
   * fragment's teardown.
   */
  override fun onSubscribe(dispose: Disposable) {
    lifecycleProvider.beforeDestroy(dispose)
  }

  override fun onComplete() {
    TODO("not implemented")
  }

  override fun onPageHidden() {

  }

  fun showAuthResult(t: FragmentTab) {
    LogUtils.logError("onNext $t")
    // Only tabs that carry a phone number change the view; other FragmentTab types are only
    // logged.
    if (t is PhoneNumberHolder) {
      dataBinding.userMobileNumber.text = t.phoneNumber
    }
  }

  override fun onUserVisible(visible: Boolean) {
    // Runs for both values of visible, so the menu is shown and the page view is reported each
    // time.
    host?.showCustomerServiceMenu(true)
    EventReporter.trackPage(FrontEnd.PageName.ONE_CLICK_LOGIN_PAGE, pageType = FrontEnd.PageType.FULL_PAGE)
  }

  override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
    dataBinding = QuickLoginFragmentBinding.inflate(inflater, container, false)
    return dataBinding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    dataBinding.switchLoginWay.setOnClickListener {
      EventReporter.trackPageEvent("SHIFT_MOBILENO_BUTTON",
              FrontEnd.PageName.ONE_CLICK_LOGIN_PAGE, entityType = FrontEnd.EntityType.BUTTON)

      switchToSmsLogin()
    }

    dataBinding.signInButton.apply {
      // The argument is 24dp converted to pixels and rounded: at density 2.0, 24*2+0.5 = 48.5,
      // which truncates to 48.
      background = ThemeDrawables.getBlackDrawable((getDensity() * 24 + 0.5f).toInt())
    }

    dataBinding.signInButton.setOnClickListener {

      EventReporter.trackPageEvent("ONE_CLICK_LOGIN_BUTTON",
              FrontEnd.PageName.ONE_CLICK_LOGIN_PAGE, entityType = FrontEnd.EntityType.BUTTON)

      // reportPageDisappear is what starts the permission check and the login request.
      reportPageDisappear()
    }

    dataBinding.disclaimerText.apply {
      setProtocolText(this)
    }
  }

  private val cmccProtocolUrl = "https://wap.cmpassport.com/resources/html/contract.html"
  private val ctccProtocolUrl = "https://e.189.cn/sdk/agreement/detail.do?hidetop=true"

  /**
   * Operator type "3" selects the ctcc label and link. Any other value selects the cmcc pair, and
   * so does having no host attached.
   */
  private fun buildProtocolPair(): Pair<String, String> {
    return host?.let {
      when (it.getHelper().getOperatorType()) {
        "3" -> {
          Pair(appResources.getString(R.string.zallerex_ctcc_protocol),
                  ctccProtocolUrl)
        }
        else -> {
          Pair(appResources.getString(R.string.zallerex_cmcc_protocol),
                  cmccProtocolUrl)
        }
      }
    } ?: Pair(appResources.getString(R.string.zallerex_cmcc_protocol), cmccProtocolUrl)
  }

  private fun setProtocolText(view: TextView) {
    val user = appResources.getString(R.string.zallerex_disclaimer_title_new)
    val protocolPair = buildProtocolPair()

    val content = appResources.getString(R.string.zallerex_quick_login_protocol_all,
            user, protocolPair.first)

    // Both labels are located in the formatted text so that their ranges can become clickable.
    // indexOf finds the first occurrence, so if a label also appears earlier in the template, the
    // span lands there.
    val userIndex = content.indexOf(user)
    val userLastIndex = userIndex + user.length
    val operatorIndex = content.indexOf(protocolPair.first)
    val operatorLastIndex = operatorIndex + protocolPair.first.length

    // If either label is missing, plain text without links is shown; for example, a template that
    // drops the user label gives userIndex -1.
    if (userIndex == -1 || operatorIndex == -1 || operatorLastIndex > content.length) {
      view.text = content
    } else {
      val ss = SpannableString(content)
      ss.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) {
          widget?.let {
            startActivity(ServiceLocator.getInstance().getRouteProvider().userProtocolIntent(it.context))
          }
        }

        // An empty updateDrawState skips the default link styling, so the span looks like the
        // surrounding text.
        override fun updateDrawState(ds: TextPaint) {

        }
      },
              userIndex,
              userLastIndex,
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)


      ss.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) {
          startActivity(ServiceLocator.getInstance().getRouteProvider().webPageIntent(protocolPair.second, ""))
        }

        override fun updateDrawState(ds: TextPaint) {

        }

      },
              operatorIndex,
              operatorLastIndex,
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

      // LinkMovementMethod routes touches to the ClickableSpans; without it the spans show but
      // never receive clicks.
      view.movementMethod = LinkMovementMethod.getInstance()
      view.text = ss
    }
  }

  private fun reportPageDisappear() {
    context?.let {
      // Without the permission, the request is made with code 1, and onReadPhoneStateGot with that
      // code calls this method again.
      if (it.hasPermissions(Manifest.permission.READ_PHONE_STATE)) {
        host?.apply {
          showProgress(true, appResources.getString(R.string.zallerex_doing_login))
          // Results are observed on the main thread because both callbacks update the host's
          // progress UI.
          getHelper().requestAuthid().observeMain().subscribe({
            loginWithAuthid(it)
          }, {
            // Both failure paths, here and in loginWithAuthid, hide the progress first and then
            // end in showLoginFailure.
            host?.showProgress(false)
            showLoginFailure()
          })

        }
      } else {
        onReadPhoneStateGotWithPermissionCheck(1)
      }
    }
  }

  override fun onReadPhoneStateGot(requestCode: Int) {
    if (1 == requestCode) {
      reportPageDisappear()
    }
  }

  private fun loginWithAuthid(it: QuickLoginAuthidData) {
    // The number sent is whatever the number field shows, as set by showAuthResult. The
    // subscription is tied to the fragment's lifecycle in the same way as the tab stream.
    lifecycleProvider.beforeDestroy(InstanceHolderB.getInstance().loginManager
            .loginOneStep(dataBinding.userMobileNumber.text.toString(), it.getToken())
            .subscribe({
              host?.showProgress(false)
              host?.onLoginSuccess(it)
            }, {
              host?.showProgress(false)
              EventReporter.trackRegisterRequest("FAIL", "${ApiClient.baseUrl}/api/user/usermgr/login.do")
              if (it is ApiStatusCodeException) {
                val msg = it.apiMessage
              }
              showLoginFailure()

            }))
  }

  private fun showLoginFailure() {
    EventReporter.trackPage(FrontEnd.PageName.ONE_CLICK_LOGIN_FAIL_PAGE, pageType = FrontEnd.PageType.POP_PAGE)
    // The session is cleared on every one-tap failure, whether it came from the authid request or
    // from the login call.
    InstanceHolderB.getInstance().loginManager.clearSession()
    showToast(R.string.zallerex_login_fail)
    switchToSmsLogin()
  }

  private fun switchToSmsLogin() {
    host?.apply {
      // switchToSmsLogin selects tab 2 on the host; with no host attached, nothing happens.
      choseFragmentTab(2)
    }
  }

  override fun onAttach(context: Context?) {
    super.onAttach(context)
    if (context != null && context is PassportFormView) {
      host = context
      // Tab 3 is registered here and removed in onDetach, so the two calls must stay paired.
      context.addCloseTab(3)
    }
  }

  override fun onDetach() {
    super.onDetach()
    host?.removeCloseTab(3)
    // Clearing host keeps later callbacks, such as a login result that arrives after detach, from
    // reaching the old activity.
    host = null
  }
  override fun onDestroyView() {
    super.onDestroyView()
  }

}
