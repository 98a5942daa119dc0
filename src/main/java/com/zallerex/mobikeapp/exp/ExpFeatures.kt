/*
 * Reads A/B experiment switches from expManager and exposes them as typed flags, along with the
 * calls that set up the manager and send it metrics. Most flags are lazy, so the first read fixes
 * the value for the rest of the process. isBleScan, isBleSwitch and the functions taking a
 * cityCode ask the manager again on every call. Each query is keyed by the device id or by the
 * current user id, and the city-scoped ones also pass a cityCode parameter map. init hands the
 * manager an environment URL, the app version and an event sink, then tells its caller when setup
 * ends, whatever the outcome.
 */
package com.zallerex.mobikeapp.exp

import android.os.Build
import com.zallerex.android.app.AppContext
import com.zallerex.utils.DeviceIdManager
import zallerex.android.common.services.ServiceLocator
import zallerex.android.experiment.callback.IExpConfig
import zallerex.android.experiment.callback.IInitCallBack
import zallerex.android.experiment.service.ValidExp
import zallerex.android.experiment.service.expManager
import timber.log.Timber

/**
 * Has no instance state; every member sits in the companion, so callers use ExpFeatures.x without
 * creating an instance.
 */
class ExpFeatures {

    companion object {
        //是否要展示反馈按钮
        val isOpenAppFeedback: Boolean by lazy {
            // Keyed by device id, so the result follows the device rather than the signed-in
            // account.
            expManager.getSimpleExp("in_app_feedback_20180619", DeviceIdManager.getDeviceId(AppContext.getContext()))
        }

        val isUseTencentLocation: Boolean by lazy {
            expManager.getSimpleExp("tencent_location_850_1017", DeviceIdManager.getDeviceId(AppContext.getContext()))
        }

        val isUseFaceVerify: Boolean by lazy {
            expManager.getSimpleExp("faceturn_faceturn_0913", DeviceIdManager.getDeviceId(AppContext.getContext()), olderIsTrue = true)
        }

        val isOpenScreenShot: Boolean by lazy {
            expManager.getSimpleExp("android_in_app_feedback_colleagues_0919", DeviceIdManager.getDeviceId(AppContext.getContext()))
        }

        //登录方式 true:验证吗 false: 两步
        val isOpenOneStepLogin: Boolean by lazy {
            expManager.getSimpleExp("one_step_login_1023", DeviceIdManager.getDeviceId(AppContext.getContext()), olderIsTrue = true)
        }

        //true amero false 老
        val isOpenMobileChange: Boolean by lazy {
            // Keyed by user id. Whatever id getService().user holds at the first read is the one
            // this cached result reflects until the process ends.
            expManager.getSimpleExp("mobile_rechage_bind_1029", ServiceLocator.getService().user.userId)
        }

        //true mqtt的长连接 false 轮询
        val isUseMqtt: Boolean by lazy {
            expManager.getSimpleExp("mqtt_long_connect_1105", DeviceIdManager.getDeviceId(AppContext.getContext()))
        }

        //踩还车异常后的人工客服 true 原地 false 弹框
        val bikeHelpLocation: Boolean by lazy {
            expManager.getSimpleExp("bike_help_location_1105", DeviceIdManager.getDeviceId(AppContext.getContext()))
        }

        //二维码裁剪 true 开
        val isQRCodeCropped: Boolean by lazy {
            expManager.getSimpleExp("qr_code_crop_1105", ServiceLocator.getService().user.userId)
        }

        //true 自主新的登录页  false H5登录页
        val isOpenNewLoginPage: Boolean by lazy {
            expManager.getSimpleExp("open_new_login_page_1105", DeviceIdManager.getDeviceId(AppContext.getContext()), olderIsTrue = true)
        }

        // Read on every access, not cached
        val isBleScan: Boolean
            get() = expManager.getSimpleExp("zallerex_ble_scan_0610", ServiceLocator.getService().user.userId)


        // Read on every access, not cached
        val isBleSwitch: Boolean
            get() = expManager.getSimpleExp("ble_swtich_1105", ServiceLocator.getService().user.userId)

        val isSplashRequestDSP: Boolean by lazy {
            expManager.getSimpleExp("splash_dsp_switch_1120", DeviceIdManager.getDeviceId(AppContext.getContext()), olderIsTrue = true)
        }

        /**
         * Im一次性问题列表底部弹出提交问题页
         */
        val isShowIMConsultAgainSheet: Boolean by lazy {
            expManager.getSimpleExp(
                    "show_im_consult_again_sheet_1128",
                    DeviceIdManager.getDeviceId(AppContext.getContext()),
                    olderIsTrue = true)
        }

        /**
         * 主界面按钮数量实验
         */
        val isShowTwoHintButtons by lazy {
            // Has no declared type, so it takes getSimpleExp's return type; changing that return
            // type changes this property's type as well.
            expManager.getSimpleExp("button_numbers_count_0102", ServiceLocator.getService().user.userId, olderIsTrue = true)
        }

        /**
         * face so
         */
        val isForceFaceVerify by lazy {
            expManager.getSimpleExp("face_verify_switch_0102", ServiceLocator.getService().user.userId, olderIsTrue = true)
        }


        /**
         * 反馈收集
         */
        //是否要展示反馈按钮
        val isOpenAppFeedbackOverseas: Boolean by lazy {
            // A separate experiment from isOpenAppFeedback, cached on its own, so the two flags
            // can differ.
            expManager.getSimpleExp("in_app_feedback_overseas_20180731", DeviceIdManager.getDeviceId(AppContext.getContext()))
        }


        /**
         * 高德地图和腾讯地图接入  true:腾讯  false:高德
         */
        fun isOverseasTencentMap(cityCode: String?) = expManager.getSimpleExp(
                "international_use_tencent_map_1012",
                DeviceIdManager.getDeviceId(AppContext.getContext()), mapOf("cityCode" to "${cityCode?: "010"}"))

        /**
         * Lazy flags read before or during init keep whatever the manager returned at that moment;
         * init cannot revise them.
         */
        fun init(expUrl: String,
                  iExpInit: ExpInit,
                  iExpCallback: ExpCallback) {
            // The first object answers the manager's config queries and forwards its events. The
            // second only ends init.
            expManager.init(AppContext.getContext(), object : IExpConfig {
                override fun getVersion(): String {
                    return AppContext.getContext().versionName
                }

                /**
                 * 域名大多还分环境，应用运行在测试环境时此变量返回测试服务器地址，运行在生产服务器环境时此变量返回生产服务器地址
                 */
                override fun getEnvUrl(): String {
                    // Logs the URL at debug level each time the manager asks for it.
                    Timber.d("url----->$expUrl")
                    return expUrl
                }

                // Copies every ValidExp field into a ZallerexExp one for one and hands it to
                // iExpCallback, so both types must keep the same set of fields.
                override fun reportEvent(validExp: ValidExp) {
                    val exp = ZallerexExp(
                            sdkVersion = validExp.sdkVersion,
                            testId = validExp.testId,
                            expId = validExp.expId,
                            groupId = validExp.groupId,
                            groupFieldType = validExp.groupFieldType,
                            groupFieldValue = validExp.groupFieldValue,
                            variation = validExp.variation,
                            metricName = validExp.metricName,
                            metricValue = validExp.metricValue,
                            testType = validExp.testType
                    )
                    // The report happens inside the manager's reportEvent call, on whatever thread
                    // the manager uses for it.
                    iExpCallback.report(exp)
                }

            }, object : IInitCallBack {
                // The exception is dropped and onDone is called exactly as in onSuccess, so
                // iExpInit cannot tell a failed setup from a successful one.
                override fun onError(error: Exception) {
                    iExpInit.onDone()
                }

                override fun onSuccess() {
                    iExpInit.onDone()
                }

            })
        }

        /**
         * The order changes here: queryMap goes third and name fourth. Because paramId and name
         * are both String, the compiler would not catch a mix-up between them.
         */
        fun reportMetric(expName: String, paramId: String, name: String, metaValue: Int, queryMap: Map<String, String>) {
            expManager.metric(expName, paramId, queryMap, name, metaValue)
        }

        /**
         * Only getter-based flags and the cityCode functions can see refreshed config; a lazy flag
         * that has already been read keeps its value.
         */
        fun refresh() {
            expManager.refreshExpConfig()
        }

        /**
         * A null cityCode becomes "010". For example, isTrackLocationMapShow(null) queries with
         * mapOf("cityCode" to "010"), while isTrackLocationMapShow("021") queries with "021".
         */
        fun isTrackLocationMapShow(cityCode: String?) = expManager.getSimpleExp(
                "ebike_open_track_location_map_show_1109",
                ServiceLocator.getService().user.userId, mapOf("cityCode" to "${cityCode?: "010"}"), olderIsTrue = true)

        /**
         *
         * 车辆定位是否显示锁车地图
         */
        fun isBikeTrackLocationLock(cityCode: String?) = expManager.getSimpleExp(
                "ebike_open_track_location_lock_1109",
                ServiceLocator.getService().user.userId, mapOf("cityCode" to "${cityCode?: "010"}"), olderIsTrue = true)


        /**
         * 获取定位服务
         */
        fun getLocationProvider(cityCode: String?): String {
            // Returns the first literal when the experiment is on and the second otherwise, using
            // the same "010" fallback for a null cityCode.
            return if (expManager.getSimpleExp(
                            "mt_location_1016",
                            ServiceLocator.getService().user.userId, mapOf("cityCode" to "${cityCode
                            ?: "010"}"), olderIsTrue = true)) "meituan" else "tencent"
        }


        /**
         * 第三方登录
         */
        val isMeiTuanThird: Boolean by lazy {
            // Device-keyed and cached after the first read, like the other device-id flags.
            expManager.getSimpleExp("mt_login_third_0916", DeviceIdManager.getDeviceId(AppContext.getContext()), olderIsTrue = true)
        }

        /**
         *海外mt登陆
         */
        val isMeiTuanLogin by lazy {
            // A constant true; no experiment is consulted.
            true
        }

        /**
         * true：直接弹出edu认证封页
         * false：进入页面
         */
        val isOpenEduCardBubble by lazy {
            expManager.getSimpleExp("ebike_open_edu_card_bubble_1120", DeviceIdManager.getDeviceId(AppContext.getContext()), olderIsTrue = true)
        }


        /**
         * Keyed by device id, while isForceFaceVerify above is keyed by user id, so the two can
         * disagree for the same person.
         */
        val isFaceVertifyEnable by lazy {
            expManager.getSimpleExp("isFaceEnable_0121", DeviceIdManager.getDeviceId(AppContext.getContext()), olderIsTrue = true)
        }

        val isForceBluetoothDirectUnlock by lazy {
            // Has no olderIsTrue argument, unlike most flags around it, so it uses getSimpleExp's
            // default for that parameter.
            expManager.getSimpleExp("force_bluetooth_0423", ServiceLocator.getService().user.userId)
        }

        val isMeiTuanScan by lazy {
            expManager.getSimpleExp("mt_scan_switch_1016", DeviceIdManager.getDeviceId(AppContext.getContext()), olderIsTrue = true)
        }

        /**
         * 新的扫码
         */
        val scanExp: String by lazy {
            // Reads the "scan_type" string parameter of the experiment; when none is available the
            // manager's defaultValue "wx" is used.
            var type = expManager.getStringType(
                    "mt_scan_switch_0311",
                    ServiceLocator.getService().user.userId,
                    "scan_type",
                    defaultValue = "wx"
            )
            // Only "mbar" and "mtold" are checked against the device; any other value, including
            // "wx", is returned as is.
            if (type == "mbar" || type == "mtold") {
                type = when {
                    // Keeps the experiment value only on API 23 (M) or later with armeabi-v7a or
                    // arm64-v8a in SUPPORTED_ABIS. For example, "mbar" on an API 22 device becomes
                    // "wx", and "mbar" on API 29 with arm64-v8a stays "mbar".
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (Build.SUPPORTED_ABIS.contains("armeabi-v7a") || Build.SUPPORTED_ABIS.contains("arm64-v8a")) -> type
                    else -> "wx"
                }
            }
            // The lazy block's last expression is its value, so this result is cached for the rest
            // of the process.
            type
        }

        /**
         * 新的注销入口
         */
        val isCancelAccount: Boolean by lazy {
            // Keyed by user id, so the cached value reflects the user at first read.
            expManager.getSimpleExp(
                    "cancel_account_1128",
                    ServiceLocator.getService().user.userId,
                    olderIsTrue = true)
        }


        /**
         * 隐私弹窗
         */
        val isShowPrivacyDialog: Boolean by lazy {
            // Keyed by device id, so the same answer holds for any account on the device until the
            // process restarts.
            expManager.getSimpleExp("show_privacy_1202", DeviceIdManager.getDeviceId(AppContext.getContext()), olderIsTrue = true)
        }

        /**
         * 是否删除红包条
         */
        val redBannerSwitch by lazy {
            // Has no declared type, like isShowTwoHintButtons, and is keyed by user id and cached
            // on first read.
            expManager.getSimpleExp("red_banne_switch_0610", ServiceLocator.getService().user.userId, olderIsTrue = true)
        }

    }
}
