/*
 * Central network hub that holds the ApiClient, the push manager and one instance of each API
 * repository or manager, each built with a reference back to this hub so it can use its client and
 * shared state. Eager members are constructed in declaration order while the hub itself is still
 * being built; lazy ones are created on first access. The hub inherits request handling from
 * RequestDeduplicator and overrides onError to log the user out on certain API error codes. It
 * also derives region switches and city codes from login state, configs and location, and signs
 * request parameters with RSA.
 */
package com.zallerex.mobikeapp.api

import android.text.TextUtils
import android.util.Base64
import com.zallerex.android.app.AppContext
import com.zallerex.android.lazyNoSync
import com.zallerex.android.os.MainThread
import com.zallerex.common.util.RsaUtils
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.mobikeapp.data.BaseResponse
import com.zallerex.mobikeapp.data.CountryEnum
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.net.common.ApiCodeException
import com.zallerex.mobikeapp.net.common.GloballyInterceptedException
import com.zallerex.mobikeapp.net.network.okhttp.ApiClient
import com.zallerex.mobikeapp.net.network.okhttp.ioRequest
import com.zallerex.mobikeapp.notification.LoginNotificationController
import com.zallerex.push.PushInstanceHolder
import com.zallerex.push.PushManager
import com.zallerex.rxjava.PreferenceDefaultSubject
import io.reactivex.Single
import okhttp3.MediaType
import okhttp3.RequestBody
import zallerex.android.common.services.ServiceLocator
import java.io.IOException
import java.security.PublicKey

/**
 * 网络接口的类
 */
class ApiHub : RequestDeduplicator() {

    /**
     * Shared by every hub instance; the preference subjects stay null until they are assigned from
     * outside, and cityCode reads as null until then.
     */
    companion object {
        // 默认为15分钟
        private var timeoutSeconds = 15 * 60
        @JvmField
        var tokenSubject: PreferenceDefaultSubject<String>? = null
        @JvmField
        var cityCodeSubject: PreferenceDefaultSubject<String>? = null
        @JvmField
        var locationSubject: PreferenceDefaultSubject<String>? = null
        @JvmField
        var walletSubject: PreferenceDefaultSubject<String>? = null
        @JvmField
        var riderSubject: PreferenceDefaultSubject<String>? = null
    }

    /**
     * 默认的okHttpClient实例
     */
    val okHttpClient = ApiClient()

    /**
     * 与[okHttpClient]是同一个实例
     */
    val http = okHttpClient

    /**
     * push client
     */
    val pushClient: PushManager = initPushClient()

    /**
     * 设置访问标识  access tag
     */
    val apiTag = "${AppContext.get().packageName}_api"

    /**
     * 错误回调
     *
     * @param throwable 异常
     */
    override fun onError(throwable: Throwable) {
        // An error raised off the main thread is only reported; handling of the throwable
        // continues either way.
        if (!MainThread.isOnMainThread()) {
            AppContext.get().reportError(IOException("API schedule is error happens on non-ui thread", throwable))
        }
        // deal with error codes
        if (throwable is ApiCodeException) {
            // Codes 250, 102000, 104100 and 104200 fall out of the when into the logout steps. Any
            // other ApiCodeException returns here, and errors that are not ApiCodeException get
            // only the thread check above.
            when (throwable.code) {
                250 -> {
                }
                102000, 104100, 104200 -> {
                }
                else -> return
            }
            EventReporter.trackApiResponse("NEED_LOGIN", throwable.url, 250.toString(), "RETURN_ERRORCODE")
            // Example: code 104100 is tracked and logs the user out, but only code 250 also tells
            // the account service that the token is invalid.
            userSession.performLogout(true, null)
            if (throwable.code == 250) {
                ServiceLocator.get().accountService().onTokenInvalid()
            }
            GloballyInterceptedException(throwable)
        }
    }

    //======================================================================================
    //region Service

    /**
     * 用于存储配置 存储配置文件
     */
    @JvmField
    val launchConfigApi = LaunchConfigRepository(this)

    /**
     * 用于存储配置 存储配置文件
     */
    @JvmField
    val operationConfigApi = OperationConfigRepository(this)

    /**
     * 登陆的管理者
     */
    @JvmField
    val userSession = LoginManager(this)

    /** The same [userSession], as the screens name it. */
    val login: LoginManager
        get() = userSession

    /** The same [launchConfigApi], as the main screen names it. */
    val lauchConfig: LaunchConfigRepository
        get() = launchConfigApi

    /** The same [operationConfigApi], as the screens name it. */
    val config: OperationConfigRepository
        get() = operationConfigApi

    /** The city code last stored, null before the first one is known. */
    val cityCode: String?
        get() = cityCodeSubject?.getValue()

    /**
     * 服务器时间
     */
    @JvmField
    val serverTimeApi = AccountApi2(this)

    /**
     * 地图类
     */
    @JvmField
    val mapApi = TosRepository(this)

    /**
     * 解锁前往系统检查的实例
     */
    val unlockPreCheck: UnlockPrepareApi by lazyNoSync {
        // Created on the first read of unlockPreCheck rather than while the hub is being built.
        UnlockPrepareApi(this)
    }

    /**
     * 海外用户扫码用于转跳App的预检查
     */
    val overseasJumpApi: PreCheckApi by lazyNoSync {
        PreCheckApi(this)
    }

    /**
     * 红点管理者
     */
    val redDot: LoginNotificationController by lazy {
        LoginNotificationController(this)
    }


    /**
     * 用于钱包
     */
    val wallet: MemberRepository by lazy {
        MemberRepository(this)
    }

    /**
     * 故障单车的回调
     */
    val faultBike: FaultConfigRepository2 by lazy {
        FaultConfigRepository2(this)
    }

    /**
     * 故障电单车的回调
     */
    val faultEBike: FaultConfigRepository by lazy {
        FaultConfigRepository(this)
    }

    /**
     * 绑卡
     */
    private val bikeHelper = UserBindingManager(this)

    /**
     * 用于海外的StateBar请求
     */
    @JvmField
    val overseaApi = StateBarApi(this)

    /**
     * 注册骑手文件服务器
     */
    @JvmField
    val riderApi = RegisterInfoStore(this)

    /**
     * 骑行管理中心
     */
    val riding: RidingManager by lazy {
        RidingManager(this)
    }

    /**
     * First access loads UnlockRequester, whose companion init registers its native methods before
     * any of them can be called.
     */
    val unlock : UnlockRequester by lazy {
        UnlockRequester(this)
    }

    /**
     * 宝箱cache
     */
    private val treasure: TreasureCache by lazy {
        TreasureCache(this)
    }


    /**
     * 用于搜索周围单车的API
     */
    val nearby: BikeService by lazy {
        BikeService(this)
    }

    val bikeReportApi: BikeMapApi by lazy {
        BikeMapApi(this)
    }

    /** Posts a parking-award event ([data], a JSON object) on the io scheduler. */
    fun uploadEventData(data: String): Single<BaseResponse> = okHttpClient.ioRequest(
            // Path chosen: the parking service's requests sit under /api/lothar/ as .do paths.
            "/api/lothar/parkAward/uploadEventData.do", BaseResponse.Companion,
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data))

    //endregion

    //======================================================================================
    //region Switches

    /** Whether the user holds a pass subscription (the synced state's userSubscriptionState is set). */
    fun hasPassSubscription(): Boolean = (com.zallerex.mobikeapp.util.I18nStateSync.getInstance().state?.userSubscriptionState ?: 0) != 0

    /**
     * 当前是否是中国用户
     */
    fun isChinaUser(): Boolean {
        // Sources are tried in order: logged-in register info, then cached login info, then the
        // current location. If none is available, the user counts as Chinese.
        val isLoggedIn = userSession.isLoggedIn
        if (isLoggedIn) {
            // 从配置文件里
            val rider = riderApi.getRegisterInfo()
            return rider.country == CountryEnum.China
        }

        val loginInfo = userSession.getCachedLoginInfo()
        // Cached login info stores the country as an id, so it is compared with
        // CountryEnum.China.id rather than with the enum.
        if (loginInfo != null) {
            // 从cache里获得的话, 国家是否为中国
            return loginInfo.country == CountryEnum.China.id
        }

        // 使用位置信息
        val currentLocation = LocationServices.locationProvider.locationStream.getValue()
        if (currentLocation != null) {
            return currentLocation.isChina()
        }
        // 都获取不到时默认返回true
        return true
    }

    /**
     * 是否开启宝箱
     */
    val isTreasureEnabled: Boolean
        get() {
            // Both conditions must hold: a Chinese user, and a loaded operation config with
            // treasureOn true. A null config or a non-Chinese user gives false.
            if (isChinaUser()) {
                val operationConfig = operationConfigApi.getValue()
                if (operationConfig?.treasureOn == true) {
                    return true
                }
            }
            return false
        }

    /**
     * 是否开启保险
     */
    val isInsuranceEnabled: Boolean
        get() {
            // Same rule as isTreasureEnabled, using insuranceOn.
            if (isChinaUser()) {
                val operationConfig = operationConfigApi.getValue()
                if (operationConfig?.insuranceOn == true) {
                    return true
                }
            }
            return false
        }

    /** Whether the month pass is bought on the web page outside China; a missing config counts as off. */
    val isWebMonthPassSupported: Boolean
        get() = operationConfigApi.getValue()?.webMonthPassOn == true

    //endregion

    //======================================================================================
    //region public methods

    /**
     * 获得当前的城市编码
     */
    val currentCityCode: String?
        get() = resolveCityCode(LocationServices.locationProvider.locationStream.getValue())


    /**
     * 给予当前的Location可以得到CityCode
     */
    fun resolveCityCode(currentLocation: Location?) : String? {
        // Example: a Chinese location returns zallerexCityCode. Otherwise the launch config's
        // cityCode wins, and the location's own cityCode is used only when it is non-empty and the
        // config has none.
        if (currentLocation == null) {
            return null
        }
        if (currentLocation.isChina()) {
            //中国用户直接使用mobikeCityCode
            return currentLocation.zallerexCityCode
        }
        // Both branches read the launch config through ApiHubHolder's instance rather than this
        // hub. With an empty location code, the result is null if that config has no city code.
        if (TextUtils.isEmpty(currentLocation.cityCode)) {
            //百度的城市编码为空时使用配置中的城市编码
            return ApiHubHolder.getInstance().launchConfigApi
                .getValue()?.cityCode
        } else {
            //如果可以获取到本地的城市编码
            return ApiHubHolder.getInstance().launchConfigApi
                .getValue()?.cityCode
                ?: //获取不到就用百度的城市编码
                return currentLocation.cityCode
        }
    }

    /**
     * 获得当前的城市编码
     */
    val savedCityCode: String?
        get() {
            // The operation config's city code is used unless it is null, empty or "0". For
            // example, "0" falls back to currentCityCode, which resolves from the current
            // location.
            return if (!TextUtils.isEmpty(ApiHubHolder.getInstance().operationConfigApi.getValue()?.cityCode)
                && ApiHubHolder.getInstance().operationConfigApi.getValue()?.cityCode != "0") {
                ApiHubHolder.getInstance().operationConfigApi.getValue()?.cityCode
            } else {
                currentCityCode
            }
        }


    /**
     * 给请求的参数map 加上时间戳和加密数据
     *
     * @param params 参数
     */
    fun signParams(params: MutableMap<String, String>): Map<String, String> {
        //获取现在的时间
        val currentTimeMills = System.currentTimeMillis()
        // Precondition: a logged-in user, because requireUserId is called and loginInfo is
        // dereferenced with !!, which throws when it is null.
        val timestamp = currentTimeMills.toString()
        //获取用户id加上#拼接上时间戳
        val epdataPlain = "${userSession.requireUserId()}#$timestamp"
        //获取用户的加密信息
        val loginInfo = userSession.loginInfo
        //加密
        val epdata = encryptPlainText(epdataPlain, RsaUtils.parsePublicKey(loginInfo!!.rsaCode))
        // The caller's map is changed in place and returned. For user id 42 at time 1000, the
        // encrypted plaintext is "42#1000".
        params["timestamp"] = timestamp
        //设置参数
        params["epdata"] = epdata
        return params
    }

    /**
     * 获得加密的参数
     *
     * @param plainText 明文
     * @param publicKey 公共的加密
     */
    fun encryptPlainText(plainText: String, publicKey: PublicKey): String {
        val plainBytes = plainText.toByteArray()
        val encryptedBytes = RsaUtils.encrypt(plainBytes, publicKey)
        // Encrypts the UTF-8 bytes of the text with the RSA key and Base64-encodes them with
        // Android's DEFAULT flag, which wraps lines and ends with a newline.
        return Base64.encodeToString(encryptedBytes, Base64.DEFAULT)
    }
    //endregion

    //======================================================================================
    //region other methods

    /**
     * 初始化push, 设置push id的回调
     */
    private fun initPushClient(): PushManager {
        // Called from a property initializer, so the push id callback is set once, when the hub is
        // constructed. Each push id is tracked via EventReporter.trackPushArrived.
        PushInstanceHolder.getInstance().setPushIdCallback { EventReporter.trackPushArrived(it) }
        return PushInstanceHolder.getInstance()
    }

    //endregion
}
