/*
 * Runs a login screen where the user signs in with a phone number and an SMS or voice verification
 * code, optionally linked to a QQ or WeChat SSO identity. onCreate obtains the LoginViewModel, and
 * onViewCreated wires the input watchers, click handlers and LiveData observers. User actions call
 * the view model's send-code and login methods, and its LiveData streams then drive button states,
 * the countdown label, field errors, the progress overlay and the success handoff to the host.
 * When onSsoDataReady supplies SSO data, the country is locked to China and the SSO open id and
 * token are passed along with the login. The country picker is started with request code 1, and
 * choosing any country other than China moves the host to tab 4.
 */
package com.zallerex.mobikeapp.passport.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.zallerex.android.getAppContext
import com.zallerex.android.getDensity
import com.zallerex.common.proto.FrontEnd
import com.zallerex.common.util.RxViewClicks
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.data.CountryEnum
import com.zallerex.mobikeapp.data.LoginInfo
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.event.sendButtonClick
import com.zallerex.mobikeapp.event.sendPageEvent
import com.zallerex.mobikeapp.model.utils.NetworkUtils
import com.zallerex.mobikeapp.net.network.okhttp.ApiClient
import com.zallerex.mobikeapp.net.network.restClient.RestClient
import com.zallerex.mobikeapp.passport.R
import com.zallerex.mobikeapp.passport.databinding.SsoAccountItemBinding
import com.zallerex.mobikeapp.passport.databinding.SsoLoginBinding
import com.zallerex.mobikeapp.passport.presenter.auth.AuthFactory
import com.zallerex.mobikeapp.passport.util.PassportUtils
import com.zallerex.mobikeapp.passport.viewmodel.LoginViewModel
import com.zallerex.rxjava.observeMainSingle
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_smslogin.*
import zallerex.android.common.services.ServiceLocator
import timber.log.Timber

class SMSLoginFragment : ISsoBaseFragment() {
    /**
     * SSO user data; the stub's OnInflateListener binds it to the inflated account item, so it
     * must be set before the stub is inflated.
     */
    private var listener: SsoLoginWithPhoneData? = null
    private var stubView: View? = null
    private var ssoToken: String? = null
    private var ssoOpenId: String? = null
    /**
     * While true, tapping the country code does not open the picker; only onSsoDataReady sets it.
     */
    private var countryLocked: Boolean = false
    private lateinit var dataBinding: SsoLoginBinding
    private lateinit var viewModel: LoginViewModel
    /**
     * Current country, used for phone validation and for every verify-code and login request.
     */
    private var country = CountryEnum.China

    /**
     * Assigns listener before inflating the stub because inflate() fires the OnInflateListener
     * from bindInputListeners, which reads listener. Uses dataBinding, so createView must have run
     * first.
     */
    override fun onSsoDataReady(data: SsoLoginWithPhoneData) {
        listener = data
        ssoToken = data.source
        ssoOpenId = data.unionid
        stubView = dataBinding.ssoViewStub.viewStub?.inflate()
        dataBinding.ssoViewStub.viewStub?.visibility = View.VISIBLE
        dataBinding.ssoLoginPanel?.root?.visibility = View.GONE
        (dataBinding.phoneNumberLayout.layoutParams as ViewGroup.MarginLayoutParams).topMargin = (getDensity() * 16 + 0.5f).toInt()
        countryLocked = true
        country = CountryEnum.China
        dataBinding.phoneNumberText.text = country.phoneCode
    }

    override fun onUserVisible(show: Boolean) {
        host?.showCustomerServiceMenu(true)
        if (show) {
            showCountryCode()
            setupAgreementLink()
        }
        sendPageEvent(FrontEnd.PageName.REGISTER_PAGE)
        host?.showCustomerServiceMenu(true)
        // Prefills from the host only when the number field is empty, so text the user typed is
        // never overwritten.
        if (dataBinding.mobileNumberInput.text.toString().isEmpty()) {
            val pair = host?.getCountryCodePair(country)
            if (pair != null) {
                // The pair's first element is the country and the second is the number; focus
                // moves to the code field because the number is already filled.
                country = pair.component1()
                dataBinding.phoneNumberText.text = pair.component1().phoneCode
                dataBinding.mobileNumberInput.setText(pair.component2())
                dataBinding.verifyCodeInput.requestFocus()
            }
        }
    }

    /**
     * If a countdown is still running, restores the button label and re-enables it; the view
     * model's countdown value itself is not changed here.
     */
    override fun onPageHidden() {
        val countDownData = viewModel.countDownData.value
        if (countDownData != null && !countDownData.isComplete) {
            dataBinding.verifyCodeButton.text = getAppContext().getString(R.string.zallerex_get_verify_code)!!
            dataBinding.verifyCodeButton.setEnabled(true)
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // host is only set when the host activity implements PassportFormView; otherwise every
        // host?. call in this fragment does nothing.
        host?.addCloseTab(2)
    }

    override fun createView(inflater: LayoutInflater, parent: ViewGroup?): View {
        dataBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_smslogin, parent, false)
        return dataBinding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the same view model, with its countdown and LiveData values,
        // survives a configuration change.
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cleared on each new view; onSsoDataReady sets it again when SSO data arrives.
        countryLocked = false
        bindInputListeners()
        observeViewModel()
        noopSetup()
    }

    private fun observeViewModel() {
        // Handles the verify-code response: an SMS success starts the countdown and moves focus to
        // the code field; a failure re-enables the button that the click handler disabled.
        viewModel.verifyCodeData.observe(viewLifecycleOwner, Observer<LoginViewModel.VerifyCodeData> {
            if (it != null) {
                if (it.success) {
                    when (it.type) {
                        LoginViewModel.VerifyCodeEnum.SMS_VERIFY_CODE -> {
                            viewModel.startCountdown()
                            et_login_verify_code.requestFocus()
                        }
                        LoginViewModel.VerifyCodeEnum.VOICE_VERIFY_CODE -> {
                            host?.showProgress(false)
                        }
                        else -> {
                            Timber.e("verify code type unknown")
                        }
                    }
                } else {
                    dataBinding.verifyCodeButton.isEnabled = true
                }
            }
        })
        // Each tick sets the button label from content and enables the button only once the
        // countdown is complete. The voice-code option appears at completion and nothing here
        // hides it again.
        viewModel.countDownData.observe(viewLifecycleOwner, Observer<LoginViewModel.CountDownData> {
            if (it != null) {
                dataBinding.verifyCodeButton.text = it.content
                dataBinding.verifyCodeButton.isEnabled = it.isComplete
                if (it.isComplete) {
                    dataBinding.voiceVerifyText.visibility = View.VISIBLE
                }
            }
        })
        // Routes each error type to its target: phone and code errors show on their field and take
        // focus, and common errors appear as a toast.
        viewModel.errorData.observe(viewLifecycleOwner, Observer<LoginViewModel.ErrorData> { errorData ->
            if (errorData != null) {
                when (errorData.type) {
                    LoginViewModel.ErrorEnum.PHONE_NUM_ERROR -> {
                        dataBinding.mobileNumberInput.error = errorData.content
                        errorData.content
                        dataBinding.mobileNumberInput.requestFocus()
                    }
                    LoginViewModel.ErrorEnum.VERIFY_CODE_ERROR -> {
                        dataBinding.verifyCodeInput.error = errorData.content
                        errorData.content
                        dataBinding.verifyCodeInput.requestFocus()
                    }
                    LoginViewModel.ErrorEnum.COMMON_ERROR -> showToast(errorData.content)
                    else -> Unit
                }
            }
        })
        // A non-null login result is tracked, marked "1" for a new user and "2" otherwise, and
        // then handed to the host.
        viewModel.loginInfoData.observe(viewLifecycleOwner, Observer<LoginInfo> { loginInfo ->
            if (loginInfo != null) {
                EventReporter.trackLoginButton(if (loginInfo.isNew) "1" else "2")
                EventReporter.trackRegisterRequest("SUCCESS", ApiClient.baseUrl + "/api/user/usermgr/login.do")
                host?.onLoginSuccess(loginInfo)
            }
        })
        viewModel.loadingData.observe(viewLifecycleOwner, Observer<LoginViewModel.LoadingData> {
            if (it != null) {
                host?.showProgress(it.isShow, it.progressText)
            }
        })
        // Exceptions are only reported as a failed register request; no message is shown here.
        viewModel.exceptionData.observe(viewLifecycleOwner, Observer<Throwable> {
            EventReporter.trackRegisterRequest("FAIL", ApiClient.baseUrl + "/api/user/usermgr/login.do")
        })
    }

    private fun showCountryCode() {
        dataBinding.phoneNumberText.text = country.phoneCode
    }

    private fun bindClickListeners() {
        dataBinding.ssoLoginPanel?.qqLoginButton?.setOnClickListener {
            sendButtonClick("QQ_VERI_BUTTON", FrontEnd.PageName.REGISTER_PAGE)
            disposables.getRequestParams(AuthFactory.getQqType())
        }
        dataBinding.ssoLoginPanel?.wechatLoginButton?.setOnClickListener {
            sendButtonClick("WX_VERI_BUTTON", FrontEnd.PageName.REGISTER_PAGE)
            disposables.getRequestParams(AuthFactory.getWechatType())
        }
        // Request code 1 here must match the check in onActivityResult.
        dataBinding.phoneNumberText.setOnClickListener {
            if (!countryLocked) {
                startActivityForResult(Intent(context, PhoneSelectActivity::class.java), 1)
            }
        }
        // The string resource is parsed as HTML so any markup in it is rendered.
        dataBinding.voiceVerifyText.text = Html.fromHtml(getAppContext().getString(R.string.zallerex_try_voice_verify)!!)
        dataBinding.voiceVerifyText.setOnClickListener {
            if (NetworkUtils.checkNetwork(context)) {
                val countDownData = viewModel.countDownData.value
                // A voice code is requested only when no SMS countdown is running; during a
                // countdown the user gets a waiting toast instead.
                if (countDownData == null || countDownData.isComplete) {
                    // trim with it <= ' ' strips leading and trailing spaces and control
                    // characters.
                    viewModel.sendVoiceCode(country, dataBinding.mobileNumberInput.text.toString().trim { it <= ' ' })
                } else {
                    showToast(R.string.zallerex_waiting_verify_code)
                }
            }
        }
        dataBinding.verifyCodeButton.setOnClickListener {
            dataBinding.mobileNumberInput.error = null
            sendButtonClick("GET_VERI_BUTTON", FrontEnd.PageName.REGISTER_PAGE)
            if (NetworkUtils.checkNetwork(hostActivity)) {
                // Disabled before the request; it is re-enabled by a failed verify-code result or
                // when the countdown completes.
                dataBinding.verifyCodeButton.isEnabled = false
                viewModel.sendVerifyCode(country, dataBinding.mobileNumberInput.text.toString().trim { it <= ' ' })
            }
        }
        // Throttled so that rapid taps do not start several logins; the subscription is handed to
        // lifecycleProvider for disposal before destroy.
        RxViewClicks.throttledClicks(dataBinding.signInButton).subscribe { attemptLogin() }.let { lifecycleProvider.beforeDestroy(it) }
    }

    private fun bindInputListeners() {
        dataBinding.mobileNumberInput.setOnFocusChangeListener { _: View, hasFocus: Boolean ->
            if (hasFocus) {
                dataBinding.phoneNumberLayout.setBackgroundResource(R.drawable.frame_bottom_focused)
            } else {
                dataBinding.phoneNumberLayout.setBackgroundResource(R.drawable.frame_bottom_unfocused)
            }
        }
        dataBinding.verifyCodeInput.setOnFocusChangeListener { _: View, hasFocus: Boolean ->
            if (hasFocus) {
                dataBinding.verifyCodeLayout.setBackgroundResource(R.drawable.frame_bottom_focused)
            } else {
                dataBinding.verifyCodeLayout.setBackgroundResource(R.drawable.frame_bottom_unfocused)
            }
        }
        // This watcher only checks that the number is non-empty; phone validation against the
        // country is done by the number watcher below.
        dataBinding.verifyCodeInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    dataBinding.signInButton.isEnabled = s.isNotEmpty() &&
                            (dataBinding.mobileNumberInput.text != null) &&
                            dataBinding.mobileNumberInput.text!!.isNotEmpty()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // no-op
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // no-op
            }
        })
        dataBinding.mobileNumberInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    // Validation depends on the current country, so the result changes if the
                    // country changes while the text stays the same.
                    val isValidate = PassportUtils.isValidPhone(country, s.toString())
                    dataBinding.signInButton.isEnabled = isValidate && !TextUtils.isEmpty(dataBinding.verifyCodeInput.text.toString())
                    // Keeps the send-code button disabled while a countdown runs, even for a valid
                    // number.
                    dataBinding.verifyCodeButton.isEnabled = isValidate && !viewModel.isCountingDown()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // no-op
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // no-op
            }
        })
        // Returning false lets the editor action continue with its default handling after the
        // login attempt.
        dataBinding.verifyCodeInput.setOnEditorActionListener { _: TextView, actionId: Int, _: KeyEvent? ->
            if (actionId == R.id.sign_in_button || actionId == EditorInfo.IME_NULL) {
                attemptLogin()
            }
            false
        }
        dataBinding.ssoViewStub.setOnInflateListener(ViewStub.OnInflateListener { _, inflated ->
            DataBindingUtil.bind<SsoAccountItemBinding>(inflated)?.setUserInfo(listener)
        })
        // Show only the SSO buttons whose apps are installed
        Single.just(arrayListOf("com.tencent.mobileqq", "com.tencent.mm"))
                .map { PassportUtils.filterInstalledPackages(hostActivity, it) }
                .subscribeOn(Schedulers.io())
                .let { it.observeMainSingle() }
                .subscribe({
                    // An empty result hides the whole SSO panel; otherwise each installed package
                    // makes its own button visible. Errors from the lookup are ignored by the
                    // empty handler.
                    when {
                        it.isEmpty() -> dataBinding.ssoLoginPanel?.root?.visibility = View.GONE
                        else -> it.forEach {
                            when (it) {
                                "com.tencent.mm" -> dataBinding.ssoLoginPanel?.wechatLoginButton?.visibility = View.VISIBLE
                                "com.tencent.mobileqq" -> dataBinding.ssoLoginPanel?.qqLoginButton?.visibility = View.VISIBLE
                            }
                        }
                    }
                }, {}).let { lifecycleProvider.beforeDestroy(it) }
        // Click handlers are bound last, after the input listeners and the package check have been
        // set up.
        bindClickListeners()
    }

    /**
     * Shared by the throttled sign-in button and the code field's editor action. Clears earlier
     * field errors so that only errors from this attempt are shown.
     */
    private fun attemptLogin() {
        sendButtonClick("LOGIN_BUTTON", FrontEnd.PageName.REGISTER_PAGE)
        dataBinding.mobileNumberInput.error = null
        dataBinding.verifyCodeInput.error = null
        val code = dataBinding.verifyCodeInput.text.toString()
        // With no network nothing is sent, and no state here changes.
        if (NetworkUtils.checkNetwork(context)) {
            // The number is trimmed of leading and trailing whitespace and control characters; the
            // code is sent as typed. SSO open id and token are null unless onSsoDataReady ran.
            viewModel.loginWithCodeAndExtras(country, dataBinding.mobileNumberInput.text.toString().trim { it <= ' ' }, code, ssoOpenId, ssoToken)
        }
    }

    private fun setupAgreementLink() {
        val tvDisclaimerTitle = dataBinding.disclaimerTitle
        // When host is null, the disclaimer text is set to null.
        tvDisclaimerTitle.text = host?.buildAgreementText(true)
        tvDisclaimerTitle.setOnClickListener { v: View ->
            startActivity(ServiceLocator.getInstance().getRouteService().getUserAgreementIntent(v.context))
        }
    }

    private fun noopSetup() {
        // no-op
    }

    override fun onPause() {
        super.onPause()
        NetworkUtils.hideKeyboard(context, dataBinding.mobileNumberInput)
    }

    /**
     * Only an OK result for request code 1 is handled. The country id comes from the extra and
     * defaults to 0 when the extra or the intent is missing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // This local country shadows the field, so the fragment's own country stays
                // unchanged.
                val country = CountryEnum.fromId(data?.getIntExtra("com.zallerex.mobikeapp.login.phoneselect.code", 0) ?: 0)
                // China keeps the user on this screen; any other country clears the number and
                // switches the host to tab 4 with that country and an empty number.
                if (country != CountryEnum.China) {
                    dataBinding.mobileNumberInput.setText("")
                    host?.choseFragmentTab(4, data = LoginArgs(country, ""))
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        RestClient.a(context)
        reportPageDisappear?.init()
    }

    /**
     * Removes tab 2, which onAttach added, before clearing host, so later host?. calls do nothing.
     */
    override fun onDetach() {
        super.onDetach()
        host?.removeCloseTab(2)
        host = null
    }

    companion object
}
