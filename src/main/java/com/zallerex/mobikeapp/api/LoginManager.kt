/*
 * Keeps the signed-in user's login record in one observable preference store and runs sign-in and
 * sign-out around it. Server login calls parse the answer into a pending login held only in
 * memory. restoreSession, or saveLogin called directly, then writes it to the store, passes the
 * raw answer to NetNativeBridge and updates user preferences. Logout, whether the user asks for it
 * or a push message triggers it, sets the store to None and resets dependent state once the
 * optional server call ends. On construction, a login found in either of two older
 * SharedPreferences layouts is moved into the store.
 */
package com.zallerex.mobikeapp.api

import org.snailya.kotlinparsergenerator.d

import android.content.Context
import android.text.TextUtils
import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some
import com.gojuno.koptional.toOptional
import com.meituan.android.common.locate.util.LocationUtils
import com.zallerex.android.app.AndroidApplication
import com.zallerex.android.app.ApplicationContext
import com.zallerex.android.os.MainThread
import com.zallerex.common.util.MapBuilder
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.jsonadapter.optionalAdapter
import com.zallerex.mobikeapp.data.CountryEnum
import com.zallerex.mobikeapp.data.LoginInfo
import com.zallerex.mobikeapp.data.LoginResponse
import com.zallerex.mobikeapp.data.RegisterInfo
import com.zallerex.mobikeapp.data.SsoInfo
import com.zallerex.mobikeapp.mmkv.CipValuePreference
import com.zallerex.mobikeapp.model.event.CountedEvent
import com.zallerex.mobikeapp.util.ShaHexUtil
import com.zallerex.mobikeapp.net.NetNativeBridge
import com.zallerex.mobikeapp.net.network.okhttp.ioRequestRaw
import com.zallerex.mobikeapp.net.network.okhttp.requestParsed
import com.zallerex.mobikeapp.util.PreLoginStore
import com.zallerex.mobikeapp.util.UserAccountManager
import com.zallerex.mobikeapp.util.UserPreferences
import com.zallerex.rxjava.ValueObservable
import com.zallerex.rxjava.observeMainSingle
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.Single
import zallerex.android.common.services.ServiceLocator
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class LoginManager(api: ApiHub) : ValueObservable<Optional<LoginInfo>>() {
    private val api: ApiHub = api
    /**
     * The single source of truth for the login, keyed by the ApiHub tag and "login", with None as
     * the value when nobody is signed in.
     */
    private val loginStore =
        CipValuePreference<Optional<LoginInfo>>(api.apiTag, "login", None, LoginInfo.optionalAdapter())
    /**
     * This is the store itself, not a copy. The also block runs once during construction: it first
     * tries the legacy "user_info" keys and, only if that finds nothing, the JSON kept under
     * "login" in the apiTag preferences.
     */
    private val observable: Observable<Optional<LoginInfo>> =
        (loginStore.also {
            // Migrate login data kept in older SharedPreferences stores
            if (it.getValue() == None) {
                loginStore.setValue((loadLegacyLoginInfo()))
                if (it.getValue() == None) loginStore.setValue((loadLoginFromPrefs()))
            }
        })
    /**
     * Set together by cacheLoginInfo and cleared together by clearSession or logout.
     * restoreSession needs both of them, and saveLogin reads passwordState and email from this
     * field rather than from its own argument.
     */
    private var pendingLoginInfo: LoginInfo? = null
    private var rawLoginResponse: String? = null

    /**
     * Only a message of type 250 arriving while a user is signed in triggers logout. The logout is
     * local, so no server call is made, and the message body is forwarded in the CountedEvent(2,
     * body) that logout posts.
     */
    init {
        // A push message of type 250 ends the current session
        api.pushClient.messages
            .subscribe { push ->
                if (isLoggedIn && push.message.ty == 250) {
                    performLogout(true, push.message.body)
                }
            }
    }

    override fun getValue(): Optional<LoginInfo> {
        return loginOptional
    }

    override fun subscribeActual(observer: Observer<in Optional<LoginInfo>>) {
        loginStore.subscribe(observer)
    }

    /**
     * A blank token is ignored. When nobody is signed in, the copy yields null, toOptional turns
     * that into None, and the store stays None.
     */
    fun updateToken(token: String) {
        Timber.d("roaming success, update new token")
        if (!token.isBlank()) {
            this.loginStore.setValue(this.loginStore.getValue().let { it.toNullable()?.copy(authToken = token) }.toOptional())
        }
    }

    val loginOptional: Optional<LoginInfo>
        get() = loginStore.getValue()

    val loginInfo: LoginInfo?
        get() = loginOptional.toNullable()

    /** Reads the stored login again, as at start, when none is held. */
    fun loadLoginInfo() {
        // Uses the same order of sources as the constructor, but only while the store holds None,
        // so an existing login is never overwritten.
        if (loginStore.getValue() == None) {
            loginStore.setValue((loadLegacyLoginInfo()))
            if (loginStore.getValue() == None) loginStore.setValue((loadLoginFromPrefs()))
        }
    }

    fun getCachedLoginInfo(): LoginInfo? {
        return pendingLoginInfo
    }

    /**
     * All four of userid, mobileno, authtoken and rsacode must be present; otherwise it returns
     * None and leaves the keys untouched. On success it removes every key, so this migration can
     * succeed only once.
     */
    private fun loadLegacyLoginInfo(): Optional<LoginInfo> {
        val AppContext = ApplicationContext()
        val sp = AppContext.getSharedPreferences("user_info", Context.MODE_PRIVATE)
        val userid = sp.getString("userid", null)
        val mobileno = sp.getString("mobileno", null)
        val authtoken = sp.getString("authtoken", null)
        val rsacode = sp.getString("rsacode", null)
        val userthirdparty = sp.getString("userthirdparty", "")
        val isNew = sp.getBoolean("isNew", false)
        val email = sp.getString("email", "")
        val passwordState = sp.getInt("passwordState", 1)
        val userState = sp.getInt("userState", 0)
        val countrySelect = sp.getBoolean("countrySelect", false)
        val needCollectConsent = sp.getBoolean("needCollectConsent", false)
        val country = sp.getInt("country", CountryEnum.China.id)
        return if (userid == null || mobileno == null || authtoken == null || rsacode == null) {
            None
        } else {
            sp.edit()
                .remove("userid")
                .remove("mobileno")
                .remove("authtoken")
                .remove("rsacode")
                .remove("userthirdparty")
                .remove("isNew")
                .remove("email")
                .remove("passwordState")
                .remove("countrySelect")
                .remove("needCollectConsent")
                .remove("country")
                .remove("userState")
                .apply()
            Some(LoginInfo(
                userid, "", mobileno, authtoken, rsacode, SsoInfo.arrayAdapter().parse(userthirdparty),
                isNew, email.orEmpty(), passwordState, countrySelect, needCollectConsent, country, userState
            ))
        }
    }

    /**
     * A missing or null value is treated as "{}". The key is removed only when it held something
     * other than "{}", and the text is then parsed as an optional LoginInfo.
     */
    private fun loadLoginFromPrefs(): Optional<LoginInfo> {
        val AppContext = ApplicationContext()
        val sp = AppContext.getSharedPreferences(api.apiTag, Context.MODE_PRIVATE)
        var loginInfo_parsed = sp.getString("login", "{}")

        if (loginInfo_parsed == null) {
            loginInfo_parsed = "{}"
        }

        if (!TextUtils.equals("{}", loginInfo_parsed)) {
            sp.edit().remove("login").apply()
        }
        return (LoginInfo.optionalAdapter().parse(loginInfo_parsed))
    }

    /**
     * distinctUntilChanged emits only transitions. For example, a token update keeps the value
     * true and emits nothing, while logout emits false once.
     */
    val isLoggedInObservable: Observable<Boolean>
        get() = observable.map(NotNoneFilter).distinctUntilChanged()

    val isLoggedIn: Boolean
        get() = loginInfo != null

    val loggedInObservable: Observable<Boolean>
        get() = isLoggedInObservable

    fun loggedInObservable(): Observable<Boolean> = isLoggedInObservable

    /** The signed-in user's mobile number; null when signed out. */
    val phone: String?
        get() = loginInfo?.mobileNo

    /**
     * Falls back to the pending login, which covers the gap between a sign-in answer arriving and
     * restoreSession saving it.
     */
    val userId: String?
        get() = loginInfo?.userId ?: getCachedLoginInfo()?.userId

    /**
     * checkLoggedIn only reports the problem and does not throw, so when nobody is signed in the
     * !! below throws a NullPointerException.
     */
    fun requireUserId(): String {
        checkLoggedIn()
        return loginInfo!!.userId
    }

    /** The signed-in user's registration (country, currency, ...), as the rider store builds it. */
    fun currentUser(): RegisterInfo = RegisterInfoStore.buildRegisterInfo()

    /**
     * The store changes only for a non-blank id that differs from the stored one. The location
     * utilities receive the id every time, even when it is blank.
     */
    fun setMtUserId(mtUserId: String) {
        if (!mtUserId.isBlank() && mtUserId != loginStore.getValue().toNullable()?.mtUserId) {
            loginStore.setValue((loginStore.getValue().toNullable()?.copy(mtUserId = mtUserId)).toOptional())
        }
        LocationUtils.setUuid(mtUserId)
        LocationUtils.setUserid(mtUserId)

        com.meituan.android.common.locate.reporter.k.a(mtUserId)
    }

    fun checkLoggedIn() {
        if (!isLoggedIn) {
            val exception = IllegalStateException("only valid when login, you should structure your code so that this function/value is not called when you are not logged in")
            val application: AndroidApplication = ApplicationContext()
            application.reportException(exception)
            exception.printStackTrace()
        }
    }

    /** Whether a sign-in answer waits to be saved by [restoreSession]. */
    fun hasSession(): Boolean = pendingLoginInfo != null && !TextUtils.isEmpty(rawLoginResponse)

    /**
     * Returns false and changes nothing when either pending value is missing. A successful call
     * saves the login but keeps the pending fields.
     */
    fun restoreSession(isMtLogin: Boolean): Boolean {
        if (pendingLoginInfo == null || TextUtils.isEmpty(rawLoginResponse)) {
            return false
        }
        val response = rawLoginResponse!!
        val info = pendingLoginInfo!!
        saveLogin(response, info, isMtLogin)
        return true
    }

    fun clearSession() {
        pendingLoginInfo = null
        rawLoginResponse = null
    }

    /**
     * Stores the raw text first, because saveLogin later passes it on. Throws when the parsed
     * answer has no data.
     */
    fun cacheLoginInfo(it: String): LoginInfo {
        rawLoginResponse = it
        pendingLoginInfo = LoginResponse.parse(it).data
        return pendingLoginInfo!!
    }

    /**
     * The order of steps matters. The raw answer reaches NetNativeBridge before the store emits
     * the new login to observers. The password state and email come from pendingLoginInfo, so
     * cacheLoginInfo must have run first or the !! throws. CountedEvent(1) is posted last, after
     * preferences and the pre-login mobile number and country are saved.
     */
    fun saveLogin(it: String, loginInfo: LoginInfo, isMtLogin: Boolean) {
        NetNativeBridge.a(it, isMtLogin)
        loginStore.setValue((Some(loginInfo)))

        val userAccountManager = UserAccountManager.a()
        userAccountManager.a(null as UserAccountManager.AccountCallback?)

        UserPreferences.getInstance().setPasswordState(ApplicationContext(), pendingLoginInfo?.passwordState!!)
        UserPreferences.getInstance().setProfileEmail(ApplicationContext(), pendingLoginInfo?.email!!)

        PreLoginStore.instance.savePreLoginMobileNo(ApplicationContext(), loginInfo.mobileNo)
        PreLoginStore.instance.savePreLoginCountryId(ApplicationContext(), loginInfo.country)

        EventBus.getDefault().post(CountedEvent(1))
    }

    fun logout(): Completable {
        return performLogout(false, null)
    }

    /**
     * Clears the local session without calling the server.
     */
    fun logoutLocal(): Completable {
        return performLogout(true, null)
    }

    /**
     * The server is called only when the logout is not local and a user is signed in; otherwise
     * Single.just(Unit) stands in for the request. ErrorIgnorer maps any server error to Unit, and
     * doFinally runs on success, error or disposal. Cleanup therefore happens in every case once
     * the request ends: it clears user data and the pending session, sets the store to None, ends
     * the session, blanks the location ids and resets the user tag to 0, and posts CountedEvent(2,
     * message) last.
     */
    fun performLogout(localLogout: Boolean, message: String?): Completable {
        val request = if (localLogout || !isLoggedIn) Single.just(Unit)
        else api.http
            .requestParsed(
                "/api/user/usermgr/logout.do",
                MapBuilder.buildMap("userid", requireUserId()),
                org.snailya.kotlinparsergenerator.d.d()
            )
            .observeMainSingle().onErrorReturn(ErrorIgnorer)
        return api.cacheCompletable(request
            .doFinally {
                val context = ApplicationContext()
                UserPreferences.getInstance().clearUserData(context)

                clearSession()

                loginStore.setValue((None))
                ServiceLocator.get().sessionManager().endSession()

                LocationUtils.setUuid("")
                LocationUtils.setUserid("")

                com.meituan.android.common.locate.reporter.k.a("")

                UserAccountManager.a().userTagSubject.setValue(0)

                EventBus.getDefault().post(CountedEvent(2, message))
            }
            .toCompletable())
    }

    /**
     * Posted to the main thread. It does nothing when nobody is signed in, because the copy is
     * then null.
     */
    fun updateSsoInfo(ssoInfoJson: String) {
        MainThread.runOnMainThread {
            loginStore.getValue().toNullable()?.copy(ssoInfoList = SsoInfo.arrayAdapter().parse(ssoInfoJson))?.let {
                loginStore.setValue(Some(it))
            }
        }
    }

    /**
     * The answer is only cached as pending, so restoreSession must follow to persist it. Here
     * parsing runs after cacheSingle, whereas requestLogin parses inside it.
     */
    fun fetchAdapterLogin(mtUid: String, token: String, cityCode: String?, latitude: Double?, longitude: Double?): Single<LoginInfo> {
        return api.cacheSingle(
            api.http.ioRequestRaw(
                "/api/user/login/adapter/info.do",
                MapBuilder.buildMap("mtUid", mtUid, "citycode", cityCode, "latitude", latitude, "longitude", longitude),
                MapBuilder.buildMap("accesstoken", token)
            ).observeMainSingle()
        )
            .map { cacheLoginInfo(it) }
    }

    fun loginByCode(mobileNo: String, verifyCode: String, source: String?, unionId: String?): Single<LoginInfo> {
        return requestLogin(loginType = "code", mobileNo = mobileNo, captcha = verifyCode, source = source, unionId = unionId)
    }

    fun loginOneStep(mobileNo: String, token: String): Single<LoginInfo> {
        return requestLogin(loginType = "one_step_login_android", mobileNo = mobileNo, captcha = token)
    }

    /**
     * The password is sent as its SHA-1 hex digest, never as plain text.
     */
    fun loginByPassword(mobileNo: String, pwd: String): Single<LoginInfo> {

        val captcha = ShaHexUtil.sha1Hex(pwd)
        return requestLogin(loginType = "password", mobileNo = mobileNo, captcha = captcha)
    }

    /**
     * Returns the raw answer text; unlike login, nothing is parsed or cached.
     */
    fun resetPassword(mobileNo: String, verifyCode: String): Single<String> {
        return api.cacheSingle(
            api.http
                .ioRequestRaw(
                    "/api/user/account/reset_password",
                    MapBuilder.buildMap("mobile", mobileNo, "capt", verifyCode),
                    MapBuilder.buildMap("mobileNo", mobileNo)
                )
                .observeMainSingle()
        )
    }

    /**
     * The location is the stream's latest value, so latitude and longitude are null when no fix
     * exists. The mobile number appears in both maps, and each answer passes through
     * cacheLoginInfo inside cacheSingle.
     */
    private fun requestLogin(loginType: String, mobileNo: String, captcha: String, source: String? = null, unionId: String? = null): Single<LoginInfo> {
        val loc: Location? = LocationServices.locationProvider.locationStream.getValue()
        return api.cacheSingle(
            api.http
                .ioRequestRaw(
                    "/api/user/usermgr/login.do",
                    MapBuilder.buildMap(
                        "mobileNo", mobileNo,
                        "capt", captcha,
                        "loginType", loginType,
                        "source", source,
                        "unionId", unionId,
                        "citycode", api.currentCityCode,
                        "latitude", loc?.latitude,
                        "longitude", loc?.longitude,
                        "abroadVersion", 1
                    ),
                    MapBuilder.buildMap("mobileNo", mobileNo)
                )
                .observeMainSingle()
                .map { cacheLoginInfo(it) }
        )
    }

    /**
     * Turns every error into Unit, so logout cleanup never depends on the server answering.
     */
    private object ErrorIgnorer : io.reactivex.functions.Function<Throwable, Unit> {
        override fun apply(t: Throwable) = ignoreError(t)
        fun ignoreError(t: Throwable) = Unit
    }

    /**
     * Maps Some to true and None to false, for isLoggedInObservable.
     */
    private object NotNoneFilter : io.reactivex.functions.Function<Optional<LoginInfo>, Boolean> {
        override fun apply(loginInfo: Optional<LoginInfo>) = isSome(loginInfo)
        fun isSome(optional: Optional<LoginInfo>) = optional != None
    }
}
