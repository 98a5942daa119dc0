/*
 * A phone-number and verification-code login screen, which can also carry a pending third-party
 * (SSO) identity into the login request. onCreate gets the LoginViewModel. onViewCreated then
 * wires the input listeners, the country code label, the disclaimer and the LiveData observers.
 * Clicks and typing call the view model to send codes or log in, and the view model answers
 * through LiveData that the on*Changed handlers turn into button states, field errors and host
 * callbacks. The SSO fields are written by onSsoDataReady and read by attemptLogin and the country
 * picker click. viewModel is lateinit and set in onCreate, so onCreate must run before
 * onViewCreated.
 */
package com.zallerex.mobikeapp.passport.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.zallerex.common.proto.FrontEnd.PageName.REGISTER_PAGE
import com.zallerex.common.util.RxViewClicks
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.data.CountryEnum
import com.zallerex.mobikeapp.data.LoginInfo
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.event.sendButtonClick
import com.zallerex.mobikeapp.model.utils.NetworkUtils
import com.zallerex.mobikeapp.net.network.okhttp.ApiClient
import com.zallerex.mobikeapp.passport.R
import com.zallerex.mobikeapp.passport.databinding.LoginVerifyCodeBinding
import com.zallerex.mobikeapp.passport.databinding.SsoAccountItemBinding
import com.zallerex.mobikeapp.passport.presenter.auth.AuthFactory
import com.zallerex.mobikeapp.passport.util.PassportUtils
import com.zallerex.mobikeapp.passport.viewmodel.LoginViewModel
import com.zallerex.mobikeapp.passport.viewmodel.LoginViewModel.CountDownData
import com.zallerex.mobikeapp.passport.viewmodel.LoginViewModel.ErrorData
import com.zallerex.mobikeapp.passport.viewmodel.LoginViewModel.ErrorEnum
import com.zallerex.mobikeapp.passport.viewmodel.LoginViewModel.LoadingData
import com.zallerex.mobikeapp.passport.viewmodel.LoginViewModel.VerifyCodeData
import com.zallerex.mobikeapp.passport.viewmodel.LoginViewModel.VerifyCodeEnum
import com.zallerex.rxjava.observeMainSingle
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import zallerex.android.common.services.ServiceLocator
import timber.log.Timber

class LoginOldFragment : ISsoBaseFragment() {

    /**
     * Holds the SSO account item view returned by the stub's inflate; stays null until
     * onSsoDataReady runs.
     */
    private var ssoView: View? = null
    /**
     * Set to true by onSsoDataReady and back to false on each new view. While true, the phone code
     * label click does not open the country picker.
     */
    private var ssoReady = false
    private var ssoData: SsoLoginWithPhoneData? = null
    /**
     * Copied from data.source and data.unionid in onSsoDataReady. attemptLogin passes them as the
     * last two arguments of loginWithCodeAndExtras, secret first and id second.
     */
    private var ssoClientId: String? = null
    private var ssoClientSecret: String? = null

    /**
     * Set in createView; any access before that, including from onSsoDataReady, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dataBinding: LoginVerifyCodeBinding


    /**
     * Decides phone validation, the code label and the country sent with every code and login
     * request. onActivityResult changes it, and onSsoDataReady resets it to China. It is a field
     * rather than view state, so it outlives view recreation.
     */
    private var selectedCountry: CountryEnum = CountryEnum.China

    /**
     * The selected flag is ignored; the page is tracked every time this is called.
     */
    override fun onUserVisible(selected: Boolean) {
        EventReporter.trackPage(REGISTER_PAGE)
        host?.showCustomerServiceMenu(true)
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        // The cast fails with ClassCastException if the binding inflated from fragment_login_old
        // is not a LoginVerifyCodeBinding.
        dataBinding = DataBindingUtil.inflate<ViewDataBinding>(inflater, R.layout.fragment_login_old, container, false) as LoginVerifyCodeBinding
        return dataBinding.root
    }

    /**
     * Switches the screen into SSO mode: shows the account item, hides the QQ/WeChat panel and the
     * subtitle, and pins the country to China.
     */
    override fun onSsoDataReady(data: SsoLoginWithPhoneData) {
        ssoData = data

        ssoClientId = data.source
        ssoClientSecret = data.unionid

        // ViewStub.inflate() removes the stub from its parent, so viewStub is only non-null on the
        // first call; a second onSsoDataReady leaves ssoView null and keeps the earlier item.
        ssoView = dataBinding.ssoViewStub.viewStub?.inflate()
        dataBinding.ssoViewStub.viewStub?.visibility = View.VISIBLE

        // Hiding the panel keeps the QQ and WeChat buttons out of reach while an SSO identity is
        // pending.
        dataBinding.ssoLoginPanel?.root?.visibility = View.GONE

        dataBinding.subTitle.visibility = View.GONE

        ssoReady = true

        // Because ssoReady is already true, the picker cannot change this, so an SSO login always
        // uses China.
        selectedCountry = CountryEnum.China

        dataBinding.tvPhoneCode.text = selectedCountry.phoneCode
    }

    override fun onPageHidden() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProviders.of(this) scopes the model to the fragment, not to its view, so code
        // and countdown state survive view recreation.
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Resets the SSO flag for a freshly created view; onSsoDataReady must run after this point or
        // country selection is reopened.
        ssoReady = false

        // Must run before onSsoDataReady, because the stub's inflate listener it registers is what
        // binds ssoData into the inflated item.
        bindListeners()

        bindPhoneCode()

        setupDisclaimer()

        observeViewModel()

    }

    private lateinit var viewModel: LoginViewModel

    /**
     * Restores the label from selectedCountry on each new view.
     */
    private fun bindPhoneCode() {
        dataBinding.tvPhoneCode.text = selectedCountry.phoneCode
    }


    /**
     * Every observer is tied to viewLifecycleOwner, so it is removed when the view is destroyed
     * and does not pile up when onViewCreated runs again.
     */
    private fun observeViewModel() {
        viewModel.verifyCodeData.observe(viewLifecycleOwner, Observer<VerifyCodeData> { onVerifyCodeChanged(it) })

        viewModel.countDownData.observe(viewLifecycleOwner, Observer<CountDownData> { onCountDownChanged(it) })

        viewModel.errorData.observe(viewLifecycleOwner, Observer<ErrorData> { onErrorChanged(it) })

        viewModel.loginInfoData.observe(viewLifecycleOwner, Observer<LoginInfo> { onLoginInfoChanged(it) })

        viewModel.loadingData.observe(viewLifecycleOwner, Observer<LoadingData> { onLoadingChanged(it) })

        // Failures only reach the shared LoginFailureObserver, which reports them and changes no
        // UI.
        viewModel.exceptionData.observe(viewLifecycleOwner, LoginFailureObserver)
    }


    private fun bindListeners() {
        // This watcher checks only that the phone field is non-empty, while the phone watcher
        // checks validity, so whichever field was edited last decides the sign-in button state.
        dataBinding.etLoginVerifyCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    dataBinding.signInButton.isEnabled =
                            s.isNotEmpty()
                                    && (dataBinding.etMobileNumber.text?.isNotEmpty() ?: false)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        dataBinding.etMobileNumber.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.toString()?.apply {
                    // The get-code button also stays disabled while a countdown runs, so editing
                    // the number mid-countdown cannot re-enable it.
                    val validPhone = PassportUtils.isValidPhone(selectedCountry, s.toString())
                    dataBinding.signInButton.isEnabled = validPhone && !TextUtils.isEmpty(dataBinding.etLoginVerifyCode.text.toString())
                    dataBinding.btnLoginVerifyCode.isEnabled = validPhone && !viewModel.isCountingDown()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        dataBinding.etLoginVerifyCode.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // The action id must equal R.id.sign_in_button or be IME_NULL (an Enter key
                // event). Returning false leaves the action unconsumed, so the default editor
                // handling still runs.
                if (actionId == R.id.sign_in_button || (actionId == EditorInfo.IME_NULL)) {
                    attemptLogin()
                }
                return false
            }

        })

        // Fires when onSsoDataReady inflates the stub; ssoData is assigned just before that, so
        // the item is bound with the new data.
        dataBinding.ssoViewStub.setOnInflateListener(object : ViewStub.OnInflateListener {
            override fun onInflate(stub: ViewStub?, inflated: View?) {
                val ssoAccountItemBinding = DataBindingUtil.bind<ViewDataBinding>(inflated) as SsoAccountItemBinding?
                ssoAccountItemBinding?.setUserInfo(ssoData)
            }
        })

        //查询已安装应用
        val subscribe = observeMainSingle(
                Single.just(arrayListOf("com.tencent.mobileqq", "com.tencent.mm"))
                        .map(Function<ArrayList<String>, List<String>> {
                            // subscribeOn(Schedulers.io()) runs this package lookup off the main
                            // thread.
                            return@Function PassportUtils.filterInstalledPackages(hostActivity, it)
                        })
                        .subscribeOn(Schedulers.io())
        ).subscribe(Consumer<List<String>> {

            //控制授权按钮的显示
            if (it.isEmpty()) {
                // Only the buttons for installed packages are made visible; the other button keeps
                // the visibility set in the layout.
                dataBinding.ssoLoginPanel?.root?.visibility = View.GONE
            } else {
                for (packageName in it) {
                    when (packageName) {
                        "com.tencent.mobileqq" -> dataBinding.ssoLoginPanel?.qqLoginButton?.visibility = View.VISIBLE
                        "com.tencent.mm" -> dataBinding.ssoLoginPanel?.wechatLoginButton?.visibility = View.VISIBLE
                    }
                }
            }

        }, IGNORE_ERROR)

        // The subscription is handed to lifecycleProvider.beforeDestroy, which ties its disposal
        // to that provider.
        lifecycleProvider.beforeDestroy(subscribe)


        dataBinding.ssoLoginPanel?.apply {
            qqLoginButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    sendButtonClick("QQ_VERI_BUTTON", REGISTER_PAGE)
                    disposables.getRequestParams(AuthFactory.getQqType())
                }
            })

            wechatLoginButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    sendButtonClick("WX_VERI_BUTTON", REGISTER_PAGE)
                    disposables.getRequestParams(AuthFactory.getWechatType())
                }
            })

        }

        dataBinding.tvPhoneCode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!ssoReady) {//第三方登录流程中，不给选号
                    // Request code 1 is the one onActivityResult checks for.
                    startActivityForResult(Intent(context, PhoneSelectActivity::class.java), 1)
                }
            }
        })

        dataBinding.tvLoginVerifyVoice.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    val countDown = viewModel.countDownData.value
                    // A voice code is sent only before any countdown exists or after one has
                    // finished; otherwise a waiting toast is shown. With no network nothing
                    // happens.
                    if (countDown == null || countDown.isComplete) {
                        // trim { it <= ' ' } strips every leading and trailing character at or
                        // below a space, including control characters.
                        viewModel.sendVoiceCode(selectedCountry, dataBinding.etMobileNumber.text.toString().trim { it <= ' ' })
                    } else {
                        showToast(R.string.zallerex_waiting_verify_code)
                    }
                }
            }
        })

        dataBinding.btnLoginVerifyCode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                dataBinding.etMobileNumber.error = null

                sendButtonClick("GET_VERI_BUTTON", REGISTER_PAGE)

                if (NetworkUtils.isNetworkAvailable(hostActivity)) {

                    // Disabled before the request. onVerifyCodeChanged re-enables it on failure;
                    // on success it stays disabled until the countdown reports completion.
                    dataBinding.btnLoginVerifyCode.isEnabled = false

                    viewModel.sendVerifyCode(selectedCountry, dataBinding.etMobileNumber.text.toString().trim { it <= ' ' })
                }
            }

        })


        dataBinding.signInButton.let {
            // The click subscription is registered with lifecycleProvider.beforeDestroy, like the
            // installed-app query.
            lifecycleProvider.beforeDestroy(RxViewClicks.throttledClicks(it).subscribe(object : Consumer<Any?> {
                override fun accept(t: Any?) {
                    attemptLogin()
                }
            }))
        }
    }


    /**
     * Shared by the sign-in button and the editor action. There is no local validation; the view
     * model reports bad input through errorData.
     */
    private fun attemptLogin() {
        //点击登录事件统计
        sendButtonClick("LOGIN_BUTTON", REGISTER_PAGE)

        dataBinding.etMobileNumber.error = null
        dataBinding.etLoginVerifyCode.error = null
        val verifyCode = dataBinding.etLoginVerifyCode.text.toString()

        // When offline, no request is made and no message is shown.
        if (NetworkUtils.isNetworkAvailable(context)) {
            // The SSO client id and secret are null unless onSsoDataReady ran, which makes this a
            // plain phone login.
            viewModel.loginWithCodeAndExtras(
                    selectedCountry,
                    dataBinding.etMobileNumber.text.toString().trim { it <= ' ' },
                    verifyCode,
                    ssoClientSecret, ssoClientId)
        }
    }

    /**
     * Builds gray disclaimer text, a space, then a light-red title. For a 10-character disclaimer,
     * the gray span is [0,10), index 10 is the uncolored space and the red span runs from 11 to
     * the end. Tapping it opens the intent built by the route provider.
     */
    private fun setupDisclaimer() {
        val disclaimerStr = getString(R.string.zallerex_login_disclaimer_text)
        val disclaimerTitle = getString(R.string.zallerex_disclaimer_title_new)
        val stringBuilder = SpannableStringBuilder()
        val mColor = resources.getColor(R.color.gray_text)
        val tColor = resources.getColor(R.color.light_red_color)
        stringBuilder.append(disclaimerStr + " ")
        stringBuilder.setSpan(ForegroundColorSpan(mColor), 0, disclaimerStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        stringBuilder.append(disclaimerTitle)
        // Counting back from the end makes the red span cover exactly the appended title, whatever
        // the disclaimer's length.
        stringBuilder.setSpan(ForegroundColorSpan(tColor), stringBuilder.length - disclaimerTitle.length, stringBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        dataBinding.disclaimerTitleText.text = stringBuilder
        dataBinding.disclaimerTitleText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                context?.apply {
                    startActivity(ServiceLocator.instance().routeProvider().buildIntent(this))
                }
            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // If data is null or the extra is missing, id 0 is passed to CountryEnum.fromId.
            selectedCountry = CountryEnum.fromId(data?.getIntExtra("com.zallerex.mobikeapp.login.phoneselect.code", 0)
                    ?: 0)
            dataBinding.tvPhoneCode.text = selectedCountry.phoneCode
        }
    }

    /**
     * Registers close tab 1, which onDetach removes.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Only hosts that implement PassportFormView are registered; other hosts leave host unset.
        host?.addCloseTab(1)
    }

    override fun onDetach() {
        super.onDetach()
        host?.removeCloseTab(1)
        // Clearing host turns later safe calls such as showProgress and onLoginSuccess into no-ops
        // after detach.
        host = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // reportPageDisappear is nullable, so init runs only when it is set.
        reportPageDisappear?.init()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The nested objects are stateless singletons shared by every instance of this fragment.
     */
    companion object COMPANION {

        /**
         * Drops errors from the installed-app query, so a failed lookup leaves the panel as the
         * layout sets it.
         */
        object IGNORE_ERROR : Consumer<Throwable> {
            override fun accept(t: Throwable?) {
                //ignore error
            }
        }

        object LoginFailureObserver : Observer<Throwable> {
            override fun onChanged(t: Throwable?) {
                onLoginFailed(t)
            }

            /**
             * The exception is ignored; only a FAIL event against the login endpoint URL is
             * recorded.
             */
            private fun onLoginFailed(exception: Throwable?) {
                EventReporter.trackRegisterRequest("FAIL", ApiClient.baseUrl + "/api/user/usermgr/login.do")
            }
        }
    }

    /**
     * After a successful SMS send, startCountdown drives onCountDownChanged, which keeps the
     * get-code button disabled. A successful voice send hides progress. Any failure re-enables the
     * get-code button so the user can retry.
     */
    private fun onVerifyCodeChanged(verifyCodeData: VerifyCodeData?) {
        verifyCodeData?.apply {
            if (this.success) {
                when (this.type) {
                    VerifyCodeEnum.SMS_VERIFY_CODE -> {
                        viewModel.startCountdown()
                    }
                    VerifyCodeEnum.VOICE_VERIFY_CODE -> {
                        host?.showProgress(false)
                    }
                    else -> {
                        Timber.e("verify code type unknown")
                    }
                }
            } else {
                dataBinding.btnLoginVerifyCode.isEnabled = true
            }
        }
    }

    /**
     * The button shows the countdown text and is enabled only once the countdown is complete. The
     * voice link is shown at the first completion and never hidden again here.
     */
    private fun onCountDownChanged(countDownData: CountDownData?) {
        countDownData?.apply {
            dataBinding.btnLoginVerifyCode.text = this.content
            dataBinding.btnLoginVerifyCode.isEnabled = this.isComplete
            if (this.isComplete) {
                dataBinding.tvLoginVerifyVoice.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Phone and code errors are attached to their fields and take focus; common errors become a
     * toast; any other type is ignored.
     */
    private fun onErrorChanged(errorData: ErrorData?) {
        errorData?.apply {
            when (this.type) {
                ErrorEnum.PHONE_NUM_ERROR -> {
                    dataBinding.etMobileNumber.error = this.content
                    dataBinding.etMobileNumber.requestFocus()
                }
                ErrorEnum.VERIFY_CODE_ERROR -> {
                    dataBinding.etLoginVerifyCode.error = this.content
                    dataBinding.etLoginVerifyCode.requestFocus()
                }
                ErrorEnum.COMMON_ERROR -> {
                    showToast(this.content)
                }
                else -> Unit
            }
        }
    }

    private fun onLoginInfoChanged(loginInfo: LoginInfo?) {
        loginInfo?.apply {
            // A new user is tracked as "1" and an existing one as "2"; success is recorded before
            // the host is notified.
            EventReporter.trackLoginButton(if (this.isNew) "1" else "2")
            EventReporter.trackRegisterRequest("SUCCESS", ApiClient.baseUrl + "/api/user/usermgr/login.do")
            host?.onLoginSuccess(this)
        }
    }

    private fun onLoadingChanged(loadingData: LoadingData?) {
        loadingData?.apply {
            // Forwards both the visibility flag and the text, so the host decides how progress
            // appears.
            host?.showProgress(this.isShow, this.progressText)
        }
    }


}
