/*
 * Runs the international phone-number login step: the user picks a country code, types a number,
 * and the Next button asks LoginViewModel whether that number is registered. The view model's
 * LiveData results drive navigation through host.choseFragmentTab, along with inline phone errors
 * and a progress indicator. Country and number arrive either through onNext, because this fragment
 * observes FragmentTab events, or from PhoneSelectActivity via onActivityResult, and onUserVisible
 * copies them into an empty input. A background check for two installed packages decides which
 * third-party login buttons show, and onSsoDataReady swaps that panel for an inflated account
 * view.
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
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zallerex.android.getDensity
import com.zallerex.common.proto.FrontEnd
import com.zallerex.common.util.LogUtils
import com.zallerex.common.util.extensions.isNetworkConnected
import com.zallerex.common.util.extensions.showSoftKeyboard
import com.zallerex.mobikeapp.data.CountryEnum
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.passport.R
import com.zallerex.mobikeapp.passport.databinding.I18nLoginBinding
import com.zallerex.mobikeapp.passport.databinding.SsoAccountItemBinding
import com.zallerex.mobikeapp.passport.presenter.auth.AuthFactory
import com.zallerex.mobikeapp.passport.util.PassportUtils
import com.zallerex.mobikeapp.passport.viewmodel.LoginViewModel
import com.zallerex.rxjava.observeMainSingle
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import zallerex.android.common.services.ServiceLocator

/**
 * 手机号登录 fragment
 */
class I18nLoginFragment : ISsoBaseFragment(), io.reactivex.Observer<FragmentTab> {

    companion object {
        private const val SELECT_REQUEST_CODE = 1
    }

    private var ssoView: View? = null

    lateinit private var dataBinding: I18nLoginBinding
    lateinit private var viewModel: LoginViewModel
    private var ssoListener: SsoLoginWithPhoneData? = null

    /**
     * Stays null until onNext delivers LoginArgs or a non-China country is picked; it feeds both
     * the validity check and the registration request.
     */
    private var country: CountryEnum? = null
    private var phoneNumber: String = ""


    /**
     * Only LoginArgs updates state, and other tab events are ignored; the stored values reach the
     * screen later, in onUserVisible, not here.
     */
    override fun onNext(t: FragmentTab) {
        when (t) {
            is LoginArgs -> {
                this.country = t.country
                this.phoneNumber = t.phoneNumber
            }
            else -> {
            }
        }
        // Logs at error level on every event, whatever its type.
        LogUtils.logError("onNext I18nLoginFragment")
    }

    /**
     * Must run after initListeners, because the inflate listener set there binds ssoListener into
     * the new view; ssoListener is assigned first so the binding sees it.
     */
    override fun onSsoDataReady(data: SsoLoginWithPhoneData) {
        this.ssoListener = data
        val viewStub = dataBinding.ssoViewStub
        ssoView = viewStub.viewStub?.inflate()
        viewStub.viewStub?.visibility = View.VISIBLE

        // The third-party login panel is hidden once the account view takes its place.
        dataBinding.ssoLoginPanel?.root?.visibility = View.GONE

        val v = dataBinding.llPhoneNum
        val layoutParams = v.layoutParams as ViewGroup.MarginLayoutParams
        // Converts 16 dp to pixels, adding 0.5 so the truncation rounds: at density 2.0, 32 + 0.5
        // gives 32; at density 2.75, 44 + 0.5 gives 44.
        layoutParams.topMargin = (getDensity() * 16 + 0.5f).toInt()
    }

    private fun setupRegisterLink() {
        val disclaimerTv = dataBinding.tvDisclaimer
        disclaimerTv.text = host?.buildAgreementText(false)
        disclaimerTv.setOnClickListener { view ->
            startActivity(ServiceLocator.instance.accountService.agreementIntent(view.context))
        }
    }

    override fun onUserVisible(firstTime: Boolean) {
        host?.buildAgreementText()

        context?.showSoftKeyboard(dataBinding.etPhoneNumber)

        EventReporter.trackPage(FrontEnd.PageName.PHONE_LOGIN_PAGE_INTL)

        // Fields are filled only while the input is empty, so text the user typed survives leaving
        // and returning to this page.
        if (dataBinding.etPhoneNumber.text.toString().isEmpty()) {
            val countryCodePair = host?.getCountryCodePair(country)
            dataBinding.tvPhoneCode.text = country?.phoneCode
            // A pair from the host overrides the number passed in through onNext. Without one,
            // the earlier phoneNumber is kept.
            if (countryCodePair != null) {
                this.phoneNumber = countryCodePair.second
            }
            dataBinding.etPhoneNumber.setText(phoneNumber)
            dataBinding.etPhoneNumber.requestFocus()
            // Places the cursor after the prefilled number, for example at index 5 for "12345".
            dataBinding.etPhoneNumber.setSelection(phoneNumber.length)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created in onCreate so the view model exists before onViewCreated registers observers on
        // it.
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
    }


    /**
     * createView has already inflated dataBinding by this point, which every one of these calls
     * reads.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListeners()
        observeViewModel()
        setupRegisterLink()
    }

    private fun observeViewModel() {

        // The observers use the view lifecycle owner, so they stop when the view is destroyed
        // while the view model lives on.
        viewModel.checkResult.observe(getViewLifecycleOwner(), Observer { isRegistered: Boolean? ->
            when (isRegistered) {
                true -> {
                    // A registered number goes to tab 6 with the current untrimmed input; an
                    // unregistered one goes to tab 5 with the extra flag set to true; null does
                    // nothing.
                    host?.choseFragmentTab(6,
                            data = LoginArgs(country, dataBinding.etPhoneNumber.text.toString()))
                }
                false -> {
                    host?.choseFragmentTab(5,
                            data = LoginArgs(country, dataBinding.etPhoneNumber.text.toString(), true))
                }
                null -> Unit
            }
        })
        viewModel.errorData.observe(getViewLifecycleOwner(), Observer { errorData ->
            when (errorData?.type) {
                // Only phone-number errors are shown, as an error on the input field; other error
                // types are dropped.
                LoginViewModel.ErrorEnum.PHONE_NUM_ERROR -> {
                    dataBinding.etPhoneNumber.error = errorData.content
                }
                else -> {
                }
            }
        })

        viewModel.loadingData.observe(getViewLifecycleOwner(), Observer { loading ->
            loading ?: return@Observer
            host?.showProgress(loading.isShow)
        })
    }

    private fun initListeners() {

        dataBinding.btnNext.setOnClickListener {
            // With no network connection the click does nothing, with no message and no request.
            context?.let { context ->
                if (context.isNetworkConnected()) {
                    EventReporter.trackPageEvent("NEXT_BUTTON",
                            FrontEnd.PageName.PHONE_LOGIN_PAGE_INTL, entityType = FrontEnd.EntityType.BUTTON)
                    // The number is trimmed here, while the validity check that enables this
                    // button uses the raw text.
                    viewModel.checkPhoneRegistered(country, dataBinding.etPhoneNumber.text.toString().trim())
                }
            }
        }
        dataBinding.tvPhoneCode.setOnClickListener {
            startActivityForResult(
                    Intent(context, PhoneSelectActivity::class.java),
                    SELECT_REQUEST_CODE)
        }
        dataBinding.ssoLoginPanel?.let { ssoLoginPanel ->
            ssoLoginPanel.qqLoginButton.setOnClickListener { _ ->
                disposables.getRequestParams(AuthFactory.getQqType())
            }
            ssoLoginPanel.wechatLoginButton.setOnClickListener { _ ->
                disposables.getRequestParams(AuthFactory.getWechatType())
            }
        }
        // Fires when onSsoDataReady inflates the stub; the inflated view is bound and given the
        // stored ssoListener.
        dataBinding.ssoViewStub.setOnInflateListener { _, inflated: View? ->
            val binding = DataBindingUtil.bind<SsoAccountItemBinding>(inflated)
            binding?.setUserInfo(ssoListener)
        }
        dataBinding.etPhoneNumber.setOnFocusChangeListener { _, hasFocus ->
            when (hasFocus) {
                true -> {
                    dataBinding.llPhoneNum.setBackgroundResource(R.drawable.frame_bottom_focused)
                }
                else -> {
                    dataBinding.llPhoneNum.setBackgroundResource(R.drawable.frame_bottom_unfocused)
                }
            }
        }
        dataBinding.etPhoneNumber.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Runs on every edit, so the Next button follows PassportUtils.isValidPhone for
                // the current country and text.
                dataBinding.btnNext.isEnabled = PassportUtils.isValidPhone(country, s?.toString())
            }

        })

        // The installed-package filter runs on the io scheduler, and observeMainSingle then brings
        // the result back to the main thread for the view changes.
        val singles = Single.just(arrayListOf("com.tencent.mobileqq", "com.tencent.mm"))
                .map { pkgList ->
                    PassportUtils.filterInstalledPackages(hostActivity, pkgList)
                }
                .subscribeOn(Schedulers.io())
        val subscribe = singles.observeMainSingle()
                .subscribe(Consumer { packages ->
                    if (packages.isEmpty()) {
                        dataBinding.ssoLoginPanel?.root?.visibility = View.GONE
                    } else {
                        packages.forEach {
                            when (it) {
                                "com.tencent.mm" -> {
                                    dataBinding.ssoLoginPanel?.wechatLoginButton?.visibility = View.VISIBLE
                                }
                                "com.tencent.mobileqq" -> {
                                    dataBinding.ssoLoginPanel?.qqLoginButton?.visibility = View.VISIBLE
                                }
                                else -> {
                                }
                            }
                        }
                    }
                }, IgnoreErrorConsumer)
        // The subscription goes to lifecycleProvider.beforeDestroy, as onSubscribe does with its
        // disposable.
        lifecycleProvider.beforeDestroy(subscribe)
    }

    override fun onComplete() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        dataBinding = I18nLoginBinding.inflate(inflater, container, false)
        return dataBinding.root
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Only a host implementing PassportFormView is stored as host. Every host call is
        // null-safe, so a different host leaves this fragment without a form view.
        host?.addCloseTab(4)
    }

    override fun onPageHidden() {
    }

    /**
     * Undoes the close-tab registration made in onAttach and then clears host, so later host calls
     * do nothing.
     */
    override fun onDetach() {
        super.onDetach()
        host?.removeCloseTab(4)
        host = null
    }

    override fun onSubscribe(d: Disposable) {
        lifecycleProvider.beforeDestroy(d)
    }

    override fun onError(e: Throwable) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code, or a result that is not RESULT_OK, is ignored.
        when (requestCode == SELECT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            true -> {
                // A missing intent or extra falls back to code 0 before the CountryEnum lookup.
                val code = data?.getIntExtra("com.zallerex.mobikeapp.login.phoneselect.code", 0) ?: 0
                val country = CountryEnum.fromId(code)
                when (country) {
                    // Picking China hands off to tab 2 and leaves this fragment's country and
                    // number unchanged.
                    CountryEnum.China -> {
                        host?.choseFragmentTab(2)
                    }
                    else -> {
                        // Re-picking the current country keeps the typed number; a different
                        // country clears the number and shows the new phone code.
                        if (this.country != country) {
                            this.country = country
                            this.phoneNumber = ""
                            dataBinding.etPhoneNumber.setText("")
                            dataBinding.tvPhoneCode.text = country.phoneCode
                        }
                    }
                }
            }
            false -> Unit
        }
    }

    /**
     * Used as the error handler for the installed-package query, so a failure leaves the SSO
     * buttons' visibility as it was.
     */
    private object IgnoreErrorConsumer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            ignoreError(throwable)
        }

        private fun ignoreError(throwable: Throwable) {
        }
    }
}
