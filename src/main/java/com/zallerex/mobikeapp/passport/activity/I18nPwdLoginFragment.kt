/*
 * A password login screen for a phone account that reads the country and phone number from
 * FragmentTab events and sends the typed password to LoginViewModel. handleEvent stores the
 * country and number, and onUserVisible copies them into the header. The login button calls the
 * view model. The view model's LiveData outputs drive the host's progress display, login-success
 * callback, toasts and response tracking. Button taps that change screens go back through the
 * host's choseFragmentTab.
 */
package com.zallerex.mobikeapp.passport.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zallerex.android.getAppString
import com.zallerex.common.proto.FrontEnd
import com.zallerex.common.util.LogUtils
import com.zallerex.common.util.extensions.isNetworkConnected
import com.zallerex.common.util.extensions.showSoftKeyboard
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.app.ZallerexLazyFragment
import com.zallerex.mobikeapp.data.CountryEnum
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.passport.R
import com.zallerex.mobikeapp.passport.databinding.I18nPwdLoginBinding
import com.zallerex.mobikeapp.passport.viewmodel.LoginViewModel
import io.reactivex.disposables.Disposable

class I18nPwdLoginFragment : ZallerexLazyFragment(), io.reactivex.Observer<Any> {

    private lateinit var viewModel: LoginViewModel

    private lateinit var dataBinding: I18nPwdLoginBinding
    /**
     * Set only when the attaching context is a PassportFormView; otherwise it stays null and every
     * host callback is skipped.
     */
    private var listener: PassportFormView? = null

    /**
     * Both values come from the most recent LoginArgs received in handleEvent and are read again
     * on each show and each button tap.
     */
    private var country: CountryEnum? = null
    private var phoneNumber: String = ""

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        dataBinding = I18nPwdLoginBinding.inflate(inflater, container, false)
        return dataBinding.root
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is PassportFormView) {
            listener = context
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPageHidden() {
    }

    /**
     * Refreshes the header on every show, so a country or number received while the screen was
     * hidden appears the next time it is shown. Clearing the password also disables the login
     * button through the text watcher.
     */
    override fun onUserVisible(isFirstVisible: Boolean) {
        context?.showSoftKeyboard(dataBinding.etPwd)
        EventReporter.trackPage(FrontEnd.PageName.ENTER_PASSWORD_PAGE_INTL)
        dataBinding.tvPhoneCode.text = country?.phoneCode
        dataBinding.tvPhoneNumber.text = phoneNumber
        dataBinding.etPwd.setText("")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the same view model instance is kept across view
        // recreations.
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        reportPageDisappear()
        observeViewModel()
    }

    private fun observeViewModel() {
        // Observing with viewLifecycleOwner removes these observers when the view is destroyed, so
        // a recreated view does not stack duplicate callbacks.
        viewModel.loginInfoData.observe(viewLifecycleOwner, Observer {
            it?.let {
                listener?.onLoginSuccess(it)
                trackPasswordResponse("success")
            }
        })
        viewModel.exceptionData.observe(viewLifecycleOwner, Observer {
            trackPasswordResponse("fail")
        })
        viewModel.loadingData.observe(viewLifecycleOwner, Observer {
            it?.let { listener?.showProgress(it.isShow) }
        })
        viewModel.errorData.observe(viewLifecycleOwner, ToastObserver)
    }

    private fun trackPasswordResponse(display: String) {
        EventReporter.trackEntityResponse(
            "PASSWORD_RESPONSE",
            FrontEnd.EntityType.OTHER_ENTITY_TYPE,
            display,
            FrontEnd.PageName.ENTER_PASSWORD_PAGE_INTL
        )
    }

    /**
     * Holds no state, so one shared instance serves every registration.
     */
    private object ToastObserver : Observer<LoginViewModel.ErrorData> {
        override fun onChanged(t: LoginViewModel.ErrorData?) {
            t?.let { showToast(it.content) }
        }
    }

    private fun reportPageDisappear() {
        dataBinding.tvForgetPwd.text = Html.fromHtml(getAppString(R.string.zallerex_forget_pwd_try_verify_code))
        dataBinding.tvForgetPwd.setOnClickListener {
            EventReporter.trackPageEvent(
                "FORGET_PASSWORD_BUTTON",
                FrontEnd.PageName.ENTER_PASSWORD_PAGE_INTL,
                entityType = FrontEnd.EntityType.BUTTON
            )
            // Passes the current country and number forward so the next screen can open already
            // filled in.
            listener?.choseFragmentTab(5, data = LoginArgs(country, phoneNumber, true, true))
        }
        dataBinding.btnLogin.setOnClickListener {
            // With no connection, the tap does nothing at all: no tracking event and no login
            // call.
            if (context?.isNetworkConnected() == true) {
                EventReporter.trackPageEvent(
                    "LOGIN_BUTTON",
                    FrontEnd.PageName.ENTER_PASSWORD_PAGE_INTL,
                    entityType = FrontEnd.EntityType.BUTTON
                )
                // Surrounding whitespace is trimmed, so a typed "abcde " is sent as "abcde".
                viewModel.loginWithPassword(country, phoneNumber, dataBinding.etPwd.text.toString().trim())
            }
        }
        dataBinding.etPwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // The button turns on only at five or more characters: four characters leave
                    // it disabled, five enable it.
                    dataBinding.btnLogin.isEnabled = s.isNotEmpty() && s.length >= 5
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        dataBinding.tvPhoneNumber.setOnClickListener {
            EventReporter.trackPageEvent(
                "PEN_BUTTON",
                FrontEnd.PageName.ENTER_PASSWORD_PAGE_INTL,
                entityType = FrontEnd.EntityType.BUTTON
            )
            listener?.choseFragmentTab(4, data = LoginArgs(country, phoneNumber))
        }
    }

    override fun onComplete() {
        TODO("not implemented")
    }

    override fun onSubscribe(d: Disposable) {
        // The subscription is handed to beforeDestroy so its lifetime is tied to the host screen.
        lifecycleProvider.beforeDestroy(d)
    }

    override fun onNext(t: Any) {
        // Each emitted value is expected to be a FragmentTab.
        handleEvent(t as FragmentTab)
    }

    fun handleEvent(tab: FragmentTab) {
        // Only LoginArgs updates the stored country and number; any other tab type is just logged.
        if (tab is LoginArgs) {
            this.country = tab.country
            this.phoneNumber = tab.phoneNumber
        }
        LogUtils.logError("onNext + I18nPwdLoginFragment")
    }

    override fun onError(e: Throwable) {
        TODO("not implemented")
    }

}
