/*
 * Drives the international enter-PIN screen. The country and phone number arrive as LoginArgs
 * through onNext, the six-digit code goes to LoginViewModel, and the screen reacts to the view
 * model's LiveData. The view model is created in onCreate. onViewCreated then wires click handlers
 * and observers bound to viewLifecycleOwner, and these rely on createView having set dataBinding
 * first. The countdown, the send-code result and the resend and voice buttons drive each other
 * through countDownData and verifyCodeData. Login success, progress and navigation are handed to
 * the host when it implements PassportFormView.
 */
package com.zallerex.mobikeapp.passport.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zallerex.android.getAppResources
import com.zallerex.common.proto.FrontEnd
import com.zallerex.common.util.LogUtils
import com.zallerex.common.util.extensions.isNetworkConnected
import com.zallerex.common.util.extensions.showSoftKeyboard
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.app.ZallerexLazyFragment
import com.zallerex.mobikeapp.data.CountryEnum
import com.zallerex.mobikeapp.data.LoginInfo
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.passport.R
import com.zallerex.mobikeapp.passport.databinding.I18nVerifyCodeBinding
import com.zallerex.mobikeapp.passport.viewmodel.LoginViewModel
import com.zallerex.mobikeapp.ui.PasswordView
import io.reactivex.disposables.Disposable
import timber.log.Timber

class I18nVerifyCodeFragment : ZallerexLazyFragment(),io.reactivex.Observer<FragmentTab>{

    /**
     * Empty until handleResult receives LoginArgs; shown on screen and sent with every code and
     * login request.
     */
    private var phoneNumber="";
    private lateinit var dataBinding: I18nVerifyCodeBinding
    private lateinit var viewModel: LoginViewModel
    /**
     * Null until LoginArgs arrives, and passed unchanged, null included, to every view model call.
     */
    private var country: CountryEnum? = null
    /**
     * Set only when the host context implements PassportFormView; otherwise every listener call
     * below is skipped by the safe call.
     */
    private var listener: PassportFormView? = null
    /**
     * Copied from LoginArgs.forced; it picks the login call made on a full code and the page
     * source reported on view.
     */
    private var passwordLogin: Boolean = false

    /**
     * Runs each time the page is shown, so the labels pick up a country or number that
     * handleResult stored while the page was hidden.
     */
    override fun onUserVisible(isFirstTime: Boolean) {
        context?.showSoftKeyboard(dataBinding.passwordView.getEditText())
        trackPageView()
        dataBinding.tvPhoneCode.setText(country?.phoneCode)
        dataBinding.tvPhoneNumber.setText(phoneNumber)
    }

    private fun trackPageView(){
        if (passwordLogin){
            EventReporter.trackPage(FrontEnd.PageName.ENTER_PIN_PAGE_INTL
                ,pageSource = "ENTER_PASSWORD_PAGE_INTL")
        }else{
            EventReporter.trackPage(FrontEnd.PageName.ENTER_PIN_PAGE_INTL
                ,pageSource = "PHONE_LOGIN_PAGE_INTL")
        }
    }

    override fun onPageHidden() {
    }

    /**
     * Keeps the binding in dataBinding before returning its root; every other dataBinding access
     * relies on this having run.
     */
    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View = I18nVerifyCodeBinding.inflate(inflater, container, false).also { dataBinding = it
    }.root

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is PassportFormView) {
            listener = context
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindListeners()
        reportPageDisappear()
    }

    private fun bindListeners() {
        dataBinding.passwordView.listener = (object : PasswordView.OnLengthChangedListener {
            override fun onLengthChanged(length: Int) {
                // Submits once the entered length is exactly 6; deleting a digit and typing it
                // again submits again.
                if (length == 6) {
                    EventReporter.trackEntityRequest(entityName = "PIN_REQUEST", entityType = FrontEnd.EntityType.OTHER_ENTITY_TYPE
                        , pageName = FrontEnd.PageName.ENTER_PIN_PAGE_INTL)
                    val verifyCode = dataBinding.passwordView.getText()
                    if (passwordLogin){
                        viewModel.loginWithVerifyCode(country, phoneNumber, verifyCode)
                    }else {
                        viewModel.loginWithCodeAndExtras(country, phoneNumber, verifyCode)
                    }
                }
            }
        })
        // There is no guard here: the button's enabled state, set by the countdown and send-result
        // observers, is what blocks repeated sends.
        dataBinding.tvTryAgain.setOnClickListener {
            EventReporter.trackPageEvent(entityName = "RESEND_BUTTON", pageName = FrontEnd.PageName.ENTER_PIN_PAGE_INTL
                , entityType = FrontEnd.EntityType.BUTTON)
            viewModel.sendVerifyCode(country, phoneNumber)
        }
        dataBinding.tvLoginVerifyVoice.text = Html.fromHtml(getAppResources().getString(R.string.zallerex_try_voice_verify))
        dataBinding.tvLoginVerifyVoice.setOnClickListener {
            EventReporter.trackPageEvent(entityName = "VOICE_CALL_BUTTON", pageName = FrontEnd.PageName.ENTER_PIN_PAGE_INTL
                , entityType = FrontEnd.EntityType.BUTTON)
            // A running countdown refuses the voice call with a toast; no countdown value yet, or
            // a finished one, lets it through, and offline taps do nothing.
            val countData = viewModel.countDownData.value
            if (countData != null && !countData.isComplete) {
                showToast(R.string.zallerex_waiting_verify_code)
                return@setOnClickListener
            }
            if (context?.isNetworkConnected() == true) {
                viewModel.sendVoiceCode(country, phoneNumber)
            }
        }
        dataBinding.tvPhoneNumber.setOnClickListener {
            EventReporter.trackPageEvent(entityName = "PEN_BUTTON", pageName = FrontEnd.PageName.ENTER_PIN_PAGE_INTL
                , entityType = FrontEnd.EntityType.BUTTON)
            // Asks the host to switch to tab 4, carrying the current country and number in a
            // LoginArgs.
            listener?.choseFragmentTab(4, data = LoginArgs(country,phoneNumber));
        }
    }

    private fun reportPageDisappear() {
        // While counting, the resend button is disabled and shows the countdown text. On
        // completion it is re-enabled and the voice option appears, and nothing here hides it
        // again.
        viewModel.countDownData.observe(viewLifecycleOwner, object : Observer<LoginViewModel.CountDownData> {
            override fun onChanged(data: LoginViewModel.CountDownData?) {
                data ?: return
                dataBinding.tvTryAgain.isEnabled = data.isComplete
                dataBinding.tvTryAgain.text = data.content

                if (data.isComplete) {
                    dataBinding.tvLoginVerifyVoice.visibility = View.VISIBLE
                }
            }
        })
        viewModel.verifyCodeData.observe(viewLifecycleOwner, object : Observer<LoginViewModel.VerifyCodeData> {

            override fun onChanged(t: LoginViewModel.VerifyCodeData?) {
                t?.also {
                    // A sent SMS shows resend and starts the countdown that feeds the observer
                    // above; a sent voice code only asks the host to show its alert.
                    if (it.success) {
                        when (it.type) {
                            LoginViewModel.VerifyCodeEnum.SMS_VERIFY_CODE -> {
                                dataBinding.tvTryAgain.visibility = View.VISIBLE
                                viewModel.startCountdown()
                            }
                            LoginViewModel.VerifyCodeEnum.VOICE_VERIFY_CODE -> {
                                listener?.showVoiceVerifyCodeAlert()
                            }
                            else -> Timber.e("verify code type unknown")
                        }
                    } else {
                        // A failed SMS send re-enables resend with retry text, since no countdown
                        // will run to enable it; a failed voice send changes nothing.
                        if (it.type == LoginViewModel.VerifyCodeEnum.SMS_VERIFY_CODE) {
                            dataBinding.tvTryAgain.isEnabled = true
                            dataBinding.tvTryAgain.text = getAppResources().getString(R.string.zallerex_get_verify_code_again)
                        }
                    }
                }
            }
        })
        // Errors become toasts, and exceptions are reported as a failed PIN response.
        viewModel.errorData.observe(viewLifecycleOwner, ToastObserver)
        viewModel.loginInfoData.observe(viewLifecycleOwner, object : Observer<LoginInfo> {
            override fun onChanged(t: LoginInfo?) {
                // Reports the PIN success and the new or old user tag before handing LoginInfo to
                // the host.
                t?.let {
                    reportVerifyCodeResponse(if (it.isNew) "new_user" else "old_user")
                    listener?.onLoginSuccess(it)
                }
            }
        })
        viewModel.exceptionData.observe(viewLifecycleOwner, FailureObserver)
        viewModel.loadingData.observe(viewLifecycleOwner, object : Observer<LoginViewModel.LoadingData> {
            override fun onChanged(t: LoginViewModel.LoadingData?) {
                t?.let {
                    listener?.showProgress(it.isShow, it.progressText)
                }
            }
        })
    }
    /**
     * A null tag is reported as an empty status string.
     */
    private fun reportVerifyCodeResponse(userTag: String?) {
        EventReporter.trackEntityResponse(entityName = "PIN_RESPONSE", entityType = FrontEnd.EntityType.OTHER_ENTITY_TYPE
            , entityStatus = "success", pageName = FrontEnd.PageName.ENTER_PIN_PAGE_INTL)
        EventReporter.trackEntityResponse(entityName = "USER_TAG", entityType = FrontEnd.EntityType.OTHER_ENTITY_TYPE
            , entityStatus = userTag ?: "", pageName = FrontEnd.PageName.ENTER_PIN_PAGE_INTL)
    }
    override fun onSubscribe(d: Disposable) {
        lifecycleProvider.beforeDestroy(d)
    }

    override fun onNext(t: FragmentTab) {
        handleResult(t)
    }

    override fun onError(e: Throwable) {
    }

    /**
     * 消费结果
     */
    fun handleResult(data: FragmentTab) {
        // Only LoginArgs is applied; any other tab is just logged. This code uses viewModel, so
        // results must arrive after onCreate.
        if (data is LoginArgs) {
            // A change of country or number cancels the old countdown. For example, the same
            // number sent again keeps its countdown, and the check below then skips sending while
            // it still runs.
            var newLogin = country != data.country || phoneNumber != data.phoneNumber
            if (newLogin) {
                viewModel.cancelCountdown()
            }
            country = data.country
            phoneNumber = data.phoneNumber
            passwordLogin = data.forced
            // Sends a code automatically only for silent args, and only when online with no
            // countdown running; otherwise nothing is sent here.
            if (data.silent && context?.isNetworkConnected() == true) {
                if (!viewModel.isCountingDown()) {
                    viewModel.sendVerifyCode(country, phoneNumber)
                }
            }
        }
        LogUtils.logError("onNext  I18nVerifyCodeFragment");
    }
    override fun onComplete() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the countdown and results survive view recreation and last
        // as long as the fragment.
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
    }
}
