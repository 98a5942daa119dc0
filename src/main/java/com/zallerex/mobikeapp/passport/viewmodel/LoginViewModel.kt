/*
 * Runs phone-number login for a passport screen, publishing every outcome through the
 * MutableLiveData fields rather than through return values. Each public action formats and
 * validates the phone, shows loading, starts one RxJava request and hands that subscription to
 * addDisposable. Non-China numbers get the country's phoneCode prepended before validation and
 * before sending. For code requests, handleError maps status codes to errorData; for code and
 * password logins, postLoginError posts a generic failure and clears the session. A separate
 * countdown kept in disposable feeds countDownData for the resend timer.
 */
package com.zallerex.mobikeapp.passport.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.text.TextUtils
import com.zallerex.android.getAppResources
import com.zallerex.app.ApiManager
import com.zallerex.mobikeapp.api.api
import com.zallerex.mobikeapp.data.CountryEnum
import com.zallerex.mobikeapp.data.LoginInfo
import com.zallerex.mobikeapp.net.common.ApiStatusCodeException
import com.zallerex.mobikeapp.passport.R
import com.zallerex.mobikeapp.passport.util.PassportUtils
import com.zallerex.mobikeapp.viewmodel.BaseViewModel
import com.zallerex.rxjava.observeMainSingle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class LoginViewModel : BaseViewModel() {

    /**
     * Holds only the latest countdown; each startCountdown call overwrites it, so cancelCountdown
     * reaches the most recent one only.
     */
    private var disposable: Disposable? = null

    /**
     * Carries the request type and a success flag; written by onSmsCodeSent, sendVoiceCode and
     * handleError.
     */
    val verifyCodeData = MutableLiveData<VerifyCodeData>()

    val loginInfoData = MutableLiveData<LoginInfo>()

    /**
     * Set only by postLoginError, so failures of code requests never appear here.
     */
    val exceptionData = MutableLiveData<Throwable>()

    val countDownData = MutableLiveData<CountDownData>()

    val errorData = MutableLiveData<ErrorData>()

    val loadingData = MutableLiveData<LoadingData>()

    /**
     * Written by checkPhoneRegistered; false covers both an unregistered result and any request
     * failure.
     */
    val checkResult = MutableLiveData<Boolean>()

    fun sendVerifyCode(countryEnum: CountryEnum?, phone: String) {
        // A null country returns silently, posting neither loading nor an error.
        countryEnum ?: return
        // Shadows the parameter, so validation and the request both use the prefixed number.
        val phone = formatPhoneNumber(countryEnum, phone)
        val countryCode = countryEnum.iso
        if (!validatePhoneNumber(phone, countryCode)) return

        loadingData.value = LoadingData(true, getAppResources().getString(R.string.zallerex_getting_verify_code)!!)

        // Success goes through onSmsCodeSent and failure through handleError; both hide the
        // loading indicator.
        val subscription = api.serverTimeApi.a(phone, false, false).subscribe({
            onSmsCodeSent()
        }, {
            handleError(it)
        })
        addDisposable(subscription)
    }


    /**
     * Logs in once, through loginWithCodeAndExtras. The raw phone is passed because that method
     * adds the country prefix itself; passing fullPhoneNumber would prefix it twice outside China.
     */
    fun loginWithVerifyCode(countryEnum: CountryEnum?, phone: String, verifyCode: String) {
        loginWithCodeAndExtras(countryEnum, phone, verifyCode)
    }


    fun sendVoiceCode(countryEnum: CountryEnum?, phone: String) {
        countryEnum ?: return
        val phone = formatPhoneNumber(countryEnum, phone)
        val countryCode = countryEnum.iso
        if (!validatePhoneNumber(phone, countryCode)) return

        loadingData.value = LoadingData(true)

        // The second argument is true here and false in sendVerifyCode; success reports
        // VOICE_VERIFY_CODE rather than SMS.
        val subscription = api.serverTimeApi.a(phone, true, false).subscribe({
            loadingData.value = LoadingData(false)
            verifyCodeData.value = VerifyCodeData(VerifyCodeEnum.VOICE_VERIFY_CODE, true)
        }, {
            handleError(it)
            // handleError posts messages only for ApiStatusCodeException, so every other Throwable
            // gets the service-unavailable message here instead.
            if (it !is ApiStatusCodeException) {
                errorData.value = ErrorData(ErrorEnum.COMMON_ERROR, getAppResources().getString(R.string.zallerex_service_unavailable)!!)
            }
        })
        addDisposable(subscription)

    }

    fun loginWithCodeAndExtras(countryEnum: CountryEnum?, phone: String, verifyCode: String, country: String? = null, referralCode: String? = null) {
        countryEnum ?: return
        val phone = formatPhoneNumber(countryEnum, phone)
        val countryCode = countryEnum.iso
        if (!validatePhoneNumber(phone, countryCode)) return
        // Only emptiness is checked; the code's format and length are not.
        if (!validateVerifyCode(verifyCode)) return

        loadingData.value = LoadingData(true, getAppResources().getString(R.string.zallerex_doing_login)!!)
        val subscription = api.userSession.loginByCode(phone, verifyCode, source = referralCode, unionId = country).subscribe({
            postLoginInfo(it)
        }, {
            if (it is ApiStatusCodeException) {
                // Status 200 posts VERIFY_CODE_ERROR, and postLoginError then posts its generic
                // error, so observers receive both in that order.
                when (it.code) {
                    200 -> {
                        errorData.value = ErrorData(ErrorEnum.VERIFY_CODE_ERROR, getAppResources().getString(R.string.zallerex_error_invalid_verify_code)!!)
                    }
                }
            }
            postLoginError(it)
        })
        addDisposable(subscription)
    }

    fun loginWithPassword(countryEnum: CountryEnum?, phone: String, password: String) {
        countryEnum ?: return
        val phone = formatPhoneNumber(countryEnum, phone)
        val countryCode = countryEnum.iso
        if (!validatePhoneNumber(phone, countryCode)) return

        // Default LoadingData shows the indicator without progress text.
        loadingData.value = LoadingData()
        val subscription = api.userSession.loginByPassword(phone, password).subscribe({
            postLoginInfo(it)
        }, {
            // Posted before postLoginError, whose COMMON_ERROR then becomes the value errorData
            // holds.
            errorData.value = ErrorData(ErrorEnum.PASSWORD_ERROR, getAppResources().getString(R.string.zallerex_account_pwd_error)!!)
            postLoginError(it)
        })
        addDisposable(subscription)
    }

    /**
     * intervalRange emits seconds + 1 values, from start to start + seconds, and each is shown as
     * seconds minus the value. With the defaults 0 and 60 it emits 0 through 60, showing 60s down
     * to 0s. On completion it posts isComplete = true with the resend text. Values are observed on
     * the main thread because LiveData.value must be set there.
     */
    fun startCountdown(start: Long = 0, seconds: Long = 60, initialDelay: Long = 0,
                       period: Long = 1,
                       unit: TimeUnit = TimeUnit.SECONDS): Disposable? {
        // 每秒钟发送一个数字，左闭合右开区间
        disposable = Observable.intervalRange(start, seconds + 1, initialDelay, period, unit)
                .observeOn(AndroidSchedulers.mainThread()) // 在主线程发出倒计时数字
                .doOnNext(Consumer<Long> { countDownData.value = CountDownData(false, "${seconds - it}s") })
                .doOnComplete(Action {
                    countDownData.value = CountDownData(true, getAppResources().getString(R.string.zallerex_get_verify_code_again)!!)
                })
                .subscribe()
        // The null check is needed because disposable is a nullable var, even though it was just
        // assigned.
        disposable?.let { addDisposable(it) }

        // Returned so the caller can also dispose it directly.
        return disposable
    }

    fun cancelCountdown() {
        disposable?.dispose()
        // Flips the flag on the current value in place instead of posting a new one, so observers
        // get no event, but isCountingDown reads false afterwards.
        countDownData.value?.isComplete = true
    }


    fun isCountingDown(): Boolean {
        // Returns false before any countdown starts (value still null) and after completion or
        // cancellation.
        return countDownData.value != null && countDownData.value?.isComplete == false
    }


    private fun formatPhoneNumber(countryEnum: CountryEnum, phone: String): String {
        // For non-China countries, phoneCode and phone are joined with no separator; China numbers
        // pass through unchanged.
        return if (countryEnum != CountryEnum.China) {
            countryEnum.phoneCode + phone
        } else {
            phone
        }
    }

    private fun validatePhoneNumber(phone: String, countryCode: String): Boolean {

        // An empty number gets the field-required message; a non-empty one that fails
        // PassportUtils for the country's iso gets the invalid-number message.
        if (TextUtils.isEmpty(phone)) {
            errorData.value = ErrorData(ErrorEnum.PHONE_NUM_ERROR, getAppResources().getString(R.string.zallerex_error_field_required)!!)
            return false
        } else if (!PassportUtils.isValidPhoneNumber(phone, countryCode)) {
            errorData.value = ErrorData(ErrorEnum.PHONE_NUM_ERROR, getAppResources().getString(R.string.zallerex_error_invalid_mobile_number)!!)
            return false
        }
        return true
    }

    private fun validateVerifyCode(verifyCode: String): Boolean {
        if (TextUtils.isEmpty(verifyCode)) {
            errorData.value = ErrorData(ErrorEnum.VERIFY_CODE_ERROR, getAppResources().getString(R.string.zallerex_error_invalid_invitation_code)!!)
            return false
        }
        return true
    }

    /**
     * Always hides loading and posts an SMS failure, whichever request failed, including the voice
     * request. Code 0 posts nothing, 144 posts a phone-number error, and any other code posts the
     * server's apiMessage only when it is non-empty.
     */
    private fun handleError(throwable: Throwable) {
        loadingData.value = LoadingData(false)
        verifyCodeData.value = VerifyCodeData(VerifyCodeEnum.SMS_VERIFY_CODE, false)

        if (throwable is ApiStatusCodeException) {
            val code = throwable.code
            val message = throwable.apiMessage
            when (code) {
                // code 0 shows no error
                0 -> Unit
                // 144: invalid cellphone number
                144 -> errorData.value = ErrorData(ErrorEnum.PHONE_NUM_ERROR, getAppResources().getString(R.string.zallerex_error_invalid_mobile_number)!!)
                else -> {
                    if (!message.isNullOrEmpty()) {
                        errorData.value = ErrorData(ErrorEnum.COMMON_ERROR, message ?: "")
                    }

                }
            }
        }
    }

    private fun onSmsCodeSent() {
        loadingData.value = LoadingData(false)
        verifyCodeData.value = VerifyCodeData(VerifyCodeEnum.SMS_VERIFY_CODE, true)
    }

    /**
     * Only publishes the LoginInfo; loadingData is left as it is.
     */
    private fun postLoginInfo(it: LoginInfo) {
        loginInfoData.value = it
    }

    /**
     * Posts the raw Throwable, hides loading and posts a generic login-failure error, then calls
     * clearSession last, after observers have been notified.
     */
    private fun postLoginError(it: Throwable?) {
        exceptionData.value = it
        loadingData.value = LoadingData(false)
        errorData.value = ErrorData(ErrorEnum.COMMON_ERROR, getAppResources().getString(R.string.zallerex_login_fail)!!)
        api.userSession.clearSession()
    }

    fun checkPhoneRegistered(countryEnum: CountryEnum?, phone: String) {
        countryEnum ?: return

        // Kept as fullPhoneNumber instead of shadowing; for non-China countries it already carries
        // the prefix.
        val fullPhoneNumber = formatPhoneNumber(countryEnum, phone)
        val countryCode = countryEnum.iso
        if (!validatePhoneNumber(fullPhoneNumber, countryCode)) return

        loadingData.value = LoadingData(true)
        // singleOrError turns an empty or multi-item source into an error, which the failure
        // branch then reports as false.
        val subscribe = observeMainSingle(ApiManager.getRepositories().accountRepository().checkPhoneRegistered(fullPhoneNumber).singleOrError()).subscribe(
                {
                    loadingData.value = LoadingData(false)
                    checkResult.value = it.data
                }, {
            checkResult.value = false
            loadingData.value = LoadingData(false)
        }
        )
        addDisposable(subscribe)

    }

    /**
     * isComplete is a var so that cancelCountdown can change it in place.
     */
    data class CountDownData(var isComplete: Boolean, val content: String)

    data class ErrorData(val type: ErrorEnum, val content: String)

    /**
     * With no arguments it means "show the indicator, no text"; LoadingData(false) hides it.
     */
    data class LoadingData(val isShow: Boolean = true, val progressText: String? = null)

    data class VerifyCodeData(val type: VerifyCodeEnum, val success: Boolean)

    enum class ErrorEnum {
        UN_KNOWN, PHONE_NUM_ERROR, VERIFY_CODE_ERROR, PASSWORD_ERROR, COMMON_ERROR
    }

    enum class VerifyCodeEnum {
        UN_KNOWN, VOICE_VERIFY_CODE, SMS_VERIFY_CODE
    }

}
