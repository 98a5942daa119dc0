/*
 * Turns app events such as page opens and leaves, clicks, API responses, pushes, QR scans, unlock
 * steps and A/B tests into FrontEnd protobuf actions, using the builders inherited from
 * EventBuilder, and hands each one to report. Most public track methods build a page info, then an
 * entity info, then an action of a fixed ActionType, and report it at once. init passes this
 * object to the data agent as its AgentProvider, so getLocationInfo, getUserInfo and getSessionId
 * are the callbacks that agent is given. The unlock and A/B test methods also write the same facts
 * to Babel or to the Statistics channel as key maps.
 */
package com.zallerex.mobikeapp.event

import android.content.Context
import com.meituan.android.common.statistics.Statistics
import com.meituan.android.common.statistics.utils.AppUtil
import com.zallerex.android.app.AppContext
import com.zallerex.common.AppActionStatEvent
import com.zallerex.common.DataAgentHolder
import com.zallerex.common.EventBuilder
import com.zallerex.common.MoDataAgent
import com.zallerex.common.proto.FrontEnd
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.app.modelApp
import com.zallerex.utils.DeviceIdSource
import com.zallerex.mobikeapp.data.RecordInfo
import com.zallerex.mobikeapp.data.UnlockData
import zallerex.android.common.services.ServiceLocator

/**
 * 新埋点数据上报SDK
 */
object EventReporter : EventBuilder(), MoDataAgent.AgentProvider {

    /**
     * Any Exception thrown by the agent's init goes to reportThrowable instead of propagating to
     * the caller. The app name, version, channel, debug flag, this provider and the number 10000
     * are passed through unchanged.
     */
    fun init(context: Context, appVersion: String, appChannel: String, isDebug: Boolean) {
        try {
            DataAgentHolder.getAgent().init(context, "zallerex", appVersion, appChannel, isDebug, this, 10000)
        } catch (e: Exception) {
            AppContext.getInstance().reportThrowable(e)
        }
    }

    /**
     * Reads the location stream's current value each time it is called. If there is no location
     * yet, latitude and longitude become 0.0 and the country becomes "".
     */
    override fun getLocationInfo(): MoDataAgent.EMLocationInfo {
        val location = LocationServices.locationProvider.locationStream.getValue()
        // City code, adcode and region id come from the shared InstanceHolderB state, and each
        // missing value becomes "" so the info object always gets non-null strings.
        val emLocationInfo = MoDataAgent.EMLocationInfo(
                location?.latitude ?: 0.0, location?.longitude ?: 0.0,
                InstanceHolderB.getInstance().cityCode ?: "",
                location?.countryName ?: "",
                InstanceHolderB.getInstance().launchConfigHolder.getValue()?.adcode ?: "",
                InstanceHolderB.getInstance().launchConfigHolder.getValue()?.eRegionId ?: ""
        )
        return emLocationInfo
    }

    /**
     * The country id is turned into a string with toString. When no one is logged in, the user id
     * and mobile number become "". The last two fields are always passed as "".
     */
    override fun getUserInfo(): MoDataAgent.EMUserInfo {
        val emUserInfo = MoDataAgent.EMUserInfo(
                InstanceHolderB.getInstance().operationConfigHolder.getValue()?.country?.id?.run { toString() } ?: "",
                InstanceHolderB.getInstance().loginInfoHolder.loginInfo?.userId ?: "",
                InstanceHolderB.getInstance().loginInfoHolder.loginInfo?.mobileNo ?: "",
                "",
                ""
        )
        return emUserInfo
    }

    /**
     * The session id is whatever DeviceIdSource.getUnionId returns, not a per-launch value kept in
     * this object.
     */
    override fun getSessionId(): String {
        return DeviceIdSource.getUnionId()
    }

    /**
     * 用于全局触发并上报
     */
    fun trackAction(actionName: String, entityStatus: String? = null,
                    entityName: String = "MAIN_PAGE", pageName: FrontEnd.PageName = FrontEnd.PageName.LOADING_PAGE,
                    reportNow: Boolean = false
    ) {
        // Unless the caller passes other values, the page is LOADING_PAGE and the entity is named
        // "MAIN_PAGE". entityStatus is passed by name because it is not the second parameter of
        // buildEntityInfo.
        val pageInfo = buildPage(pageName)
        val entityInfo = buildEntityInfo(entityName, entityStatus = entityStatus)
        // The action type is always RESPONSE. reportNow is the only place where a caller picks the
        // argument given to report; the other methods pass nothing or a fixed true.
        buildEventAction(FrontEnd.ActionType.RESPONSE, pageInfo, entityInfo, actionName)
                .report(reportNow)
    }

    /**
     * API的拉取请求的延迟
     */
    fun trackApiLatency(path: String, latency: Long, retryTimes: Int) {
        // The entity name is "" and the API path and latency go into a network-request block. The
        // Long latency is narrowed with toInt to fit the latency_ms argument. retryTimes is not
        // sent.
        val entityInfo = buildEntityInfo(
                "",
                networkRequest = buildNetworkRequest(apiPath = path, latency_ms = latency.run { toInt() })
        )
        // No page info is attached. The action name is always "API_Latency", which lets these
        // events be picked out from other RESPONSE actions.
        buildEventAction(FrontEnd.ActionType.RESPONSE, entity_info = entityInfo, _action_name = "API_Latency")
                .report()
    }

    /**
     * APP退出到后台或切回到前台时上报
     */
    fun trackBackNavigation(isExit: Boolean) {
        // Example: trackBackNavigation(true) sends TURN_BACKEND and trackBackNavigation(false)
        // sends RETURN_FRONTEND. Neither carries page or entity info.
        val backType = if (isExit) FrontEnd.ActionType.TURN_BACKEND else FrontEnd.ActionType.RETURN_FRONTEND
        buildEventAction(backType).report()
    }

    /**
     * 用户从一个页面拉起另一个页面，否则无法得出用户路径
     *
     * @param pageName 几乎所有页面
     * @param pageId 页面Id
     * @param pageSource 来源页面 id 或者是来源活动图等 id
     * @param orderId 当前行程Id
     * @param actionName 点击行为的含义
     * @param entityId 实体的名字
     * @param entityStatus 实体的状态，如开锁成功：unlock—success
     * @param bizType 业务线
     * @param bikeId 当前目标单车Id
     * @param extras 扩展字段
     */
    fun trackPage(
            pageName: FrontEnd.PageName,
            pageId: String? = null, pageSource: String? = null,
            bizType: FrontEnd.BizType? = null, pageType: FrontEnd.PageType? = null,
            orderId: String? = null, actionName: String? = null,
            entityId: String? = null, entityStatus: String? = null,
            bikeId: String? = null, extras: Map<String, String>? = null) {
        // Delegates to buildOpenPageAction, which turns a null entityId into "". From bikeId
        // onward the arguments are named, because installedApps sits between entityStatus and
        // bikeId in that signature and is left at its default null.
        buildOpenPageAction(pageName, pageType, pageId, bizType, orderId, actionName,
                entityId, entityStatus, bikeId = bikeId, pageSource = pageSource, extras = extras).report()
    }

    /**
     * 用户打开页面时携带实体信息上报
     */
    fun trackPageOpen(pageType: FrontEnd.PageType? = null, pageName: FrontEnd.PageName, additionalInfo: FrontEnd.EntityInfo) {
        // additionalInfo is used as the entity info exactly as the caller built it. Only the page
        // part is built here.
        val pageInfo = buildPage(pageName, pageType)
        buildEventAction(FrontEnd.ActionType.OPEN_PAGE, pageInfo, additionalInfo)
                .report()
    }

    /**
     * 第三方支付页面打开
     */
    fun trackThirdPaymentPage(entityId: Int, payType: Int) {
        // The pay type is sent as a string under the "paytype" key. The Int entityId becomes the
        // entity name, with type H5_PAGE.
        val extras = HashMap<String, String>()
        extras["paytype"] = payType.toString()
        val pageInfo = buildPage(FrontEnd.PageName.THIRD_PAYMENT_PAGE_INTL)
        val entityInfo = buildEntityInfo(entityId.toString(), entityType = FrontEnd.EntityType.H5_PAGE, _extends = extras)
        buildEventAction(FrontEnd.ActionType.OPEN_PAGE, pageInfo, entityInfo)
                .report()
    }

    /**
     * 第三方支付页面结果
     */
    fun trackThirdPaymentResponse(entityId: Int, payType: Int, payStatus: String) {
        // Mirrors trackThirdPaymentPage for the same page and extras. It adds payStatus as the
        // entity status and uses RESPONSE instead of OPEN_PAGE.
        val extras = HashMap<String, String>()
        extras["paytype"] = payType.toString()
        val pageInfo = buildPage(FrontEnd.PageName.THIRD_PAYMENT_PAGE_INTL)
        val entityInfo = buildEntityInfo(entityId.toString(), entityStatus = payStatus,
                entityType = FrontEnd.EntityType.H5_PAGE, _extends = extras)
        buildEventAction(FrontEnd.ActionType.RESPONSE, pageInfo, entityInfo)
                .report()
    }

    /**
     * 推送到达时触发并上报
     */
    fun trackPushArrived(pushId: String) {
        // Builds the entity straight from the protobuf builder, so only the entity id is set. The
        // event is reported with report(true), as trackLaunch and the Bluetooth methods are.
        val entityInfo = FrontEnd.EntityInfo.newBuilder().setEntityId(pushId).build()
        buildEventAction(FrontEnd.ActionType.PUSH_ARRIVED, entity_info = entityInfo)
                .report(true)
    }

    /**
     * 用于 APP 被用户打开时触发并上报
     */
    fun trackLaunch(
            actionName: String?, actionType: FrontEnd.ActionType,
            entityType: FrontEnd.EntityType?, pageName: FrontEnd.PageName, pageType: FrontEnd.PageType) {
        // The entity is always named "LAUNCH". The caller picks the action type, and report(true)
        // is used.
        val entityInfo = buildEntityInfo("LAUNCH", entityType = entityType)
        buildEventAction(actionType, buildPage(pageName, pageType), entityInfo, actionName)
                .report(true)
    }

    /**
     * 启动时的权限状态
     */
    fun trackPermissionStatus(granted: Boolean) {
        val pageInfo = buildPage(FrontEnd.PageName.MAIN_PAGE, FrontEnd.PageType.FULL_PAGE)
        // Example: granted = true sends entity status "1", and false sends "0", on MAIN_PAGE as a
        // FULL_PAGE.
        val entityInfo = buildEntityInfo("LAUNCH", entityStatus = if (granted) "1" else "0",
                entityType = FrontEnd.EntityType.OTHER_ENTITY_TYPE)
        buildEventAction(FrontEnd.ActionType.REQUEST, pageInfo, entityInfo, "GET_PERMISSION_STATUS")
                .report()
    }

    /**
     * 用户如果通过推送信息打开APP时触发并上报
     */
    fun trackPushOpen(pushId: String, url: String?) {
        // A null url becomes "", because generated protobuf setters throw on null.
        val entityInfoBuilder = FrontEnd.EntityInfo.newBuilder()
                .setEntityId(pushId)
                .setEntityUrl(url ?: "")
        val entityInfo = entityInfoBuilder.build()
        buildEventAction(FrontEnd.ActionType.OPEN_PUSH, entity_info = entityInfo)
                .report()
    }

    /**
     * 通过推送打开时上报扩展字段
     */
    fun trackPushOpen(extends: Map<String, String>) {
        // This overload of trackPushOpen sends only the caller's key map, with an empty entity
        // name and no push id or URL.
        val entityInfo = buildEntityInfo("", _extends = extends)
        buildEventAction(FrontEnd.ActionType.OPEN_PUSH, entity_info = entityInfo)
                .report()
    }

    /**
     * 订单相关实体的响应事件
     */
    fun trackOrderResponse(entityName: String, orderId: String) {
        // A RESPONSE with no page info. Only the entity name and the order id identify the event.
        val entityInfo = buildEntityInfo(entityName, orderId = orderId)
        buildEventAction(FrontEnd.ActionType.RESPONSE, entity_info = entityInfo)
                .report()
    }

    /**
     * 用户离开页面时触发并上报
     *
     * @param entityInfo 实体信息
     */
    fun trackPageEntity(pageName: FrontEnd.PageName, entityInfo: FrontEnd.EntityInfo? = null) {
        // The leave action always uses FULL_PAGE. A null entityInfo is passed on as null.
        buildLeavePageAction(pageName, FrontEnd.PageType.FULL_PAGE, entityInfo).report()
    }

    /**
     * 用于用户每开启一个子页面就会触发并上报
     */
    fun trackSubPage(pageName: FrontEnd.PageName) {
        // Every optional argument is named as null, which gives the same result as the defaults.
        // The one that differs is pageType, set to SUB_PAGE.
        buildOpenPageAction(pageName, pageType = FrontEnd.PageType.SUB_PAGE, pageId = null, bizType = null,
                orderId = null, actionName = null, entityId = null, entityStatus = null,
                installedApps = null, bikeId = null,
                pageSource = null, extras = null)
                .report()
    }

    /**
     * 用于弹窗的交互行为事件
     */
    fun trackPopPage(pageName: FrontEnd.PageName, entityName: String,
                     actionName: String? = null,
                     orderId: String? = null,
                     bikeId: String? = null,
                     entityType: FrontEnd.EntityType? = null, extras: Map<String, String>? = null) {
        // The page is typed POP_PAGE, but the action is OPEN_PAGE. trackPopPageClose sends the
        // matching LEAVE_PAGE for the same page name.
        val pageInfo = buildPage(pageName, FrontEnd.PageType.POP_PAGE)
        val entityInfo = buildEntityInfo(entityName, orderId = orderId,
                bikeId = bikeId, entityType = entityType, _extends = extras)
        buildEventAction(FrontEnd.ActionType.OPEN_PAGE, pageInfo, entityInfo, actionName)
                .report()
    }

    /**
     * 用于弹窗的交互行为事件
     */
    fun trackPopPageClose(pageName: FrontEnd.PageName) {
        // Closing a pop page sends no entity info, only the page name and the POP_PAGE type.
        buildLeavePageAction(pageName, FrontEnd.PageType.POP_PAGE, null)
                .report()
    }

    /**
     * 用户进行单击操作时触发并上报
     */
    fun trackPageEvent(entityName: String, pageName: FrontEnd.PageName,
                       pageType: FrontEnd.PageType? = null, pageId: String? = null,
                       entityUrl: String? = null, entityExtras: Map<String, String>? = null,
                       entityType: FrontEnd.EntityType? = null, orderId: String? = null, bizType: FrontEnd.BizType? = null,
                       bikeId: String? = null, entityStatus: String? = null, actionName: String? = null,
                       pageExtras: Map<String, String>? = null,
                       resourceExtras: HashMap<String, String>? = null,
                       extra: String? = null) {
        // The arguments are positional and follow buildClickAction's order, which differs from
        // this method's own (entityUrl comes before pageType), so both lists must be kept aligned.
        // The `?: entityName` applies only to actionName: a null action name is replaced by the
        // entity name.
        buildClickAction(entityName, pageName, entityUrl, pageType, pageId, entityExtras,
                orderId, bikeId, entityType, bizType, actionName
                ?: entityName, entityStatus, pageExtras,
                resourceExtras, extra)
                .report()
    }

    /**
     * 用户访问 ESCOOTER 业务相关页面的交互事件
     */
    fun trackEscooterEvent(entityName: String, pageName: FrontEnd.PageName,
                           pageType: FrontEnd.PageType? = null,
                           entityStatus: String? = null,
                           bizType: FrontEnd.BizType? = FrontEnd.BizType.ESCOOTER,
                           reserved1: String? = null, reserved2: String? = null,
                           reservedExtras: Map<String, String>? = null,
                           reservedType: FrontEnd.EntityType? = null,
                           bikeId: String? = null, orderId: String? = null) {
        // bizType defaults to ESCOOTER. A caller can still pass null explicitly or choose another
        // business type.
        val pageInfo = buildPage(pageName, pageType)
        val entityInfo = buildEntityInfo(entityName, orderId = orderId,
                bikeId = bikeId, entityStatus = entityStatus, bizType = bizType)
        buildEventAction(FrontEnd.ActionType.RESPONSE, pageInfo, entityInfo)
                .report()
    }

    /**
     * 用于用户某页面或其他如开锁等触发的响应事件
     */
    fun trackPageResponse(pageName: FrontEnd.PageName, pageSource: String?,
                          entityName: String, bikeId: String?, entityStatus: String?) {
        // The source page id goes into the page info, while the bike id and status go into the
        // entity.
        val entityInfo = buildEntityInfo(entityName, bikeId = bikeId,
                entityStatus = entityStatus)
        val pageInfo = buildPage(pageName, _pageSource = pageSource)
        buildEventAction(FrontEnd.ActionType.RESPONSE, pageInfo, entityInfo).report()
    }

    /**
     * Response event with map
     */
    fun trackPageResponseMap(pageName: FrontEnd.PageName, pageType: FrontEnd.PageType?, entityName: String, extras: Map<String, String>?) {
        // Unlike most methods here, the extras are attached to the page info, not to the entity.
        val entityInfo = buildEntityInfo(entityName)
        val pageInfo = buildPage(pageName, _pageType = pageType, _extends = extras)
        buildEventAction(FrontEnd.ActionType.RESPONSE, pageInfo, entityInfo).report()
    }

    /**
     * 页面实体的请求事件
     */
    fun trackEntityRequest(entityName: String, entityType: FrontEnd.EntityType?, pageName: FrontEnd.PageName) {
        // The REQUEST half of a pair whose RESPONSE half is trackEntityResponse. Both use the same
        // entity and page fields.
        val entityInfo = buildEntityInfo(entityName, entityType = entityType)
        val pageInfo = buildPage(pageName)
        buildEventAction(FrontEnd.ActionType.REQUEST, pageInfo, entityInfo)
                .report()
    }

    /**
     * 页面实体的响应事件
     */
    fun trackEntityResponse(entityName: String, entityType: FrontEnd.EntityType?, entityStatus: String, pageName: FrontEnd.PageName) {
        // The same shape as trackEntityRequest, plus the entity status, with the action type
        // RESPONSE.
        val entityInfo = buildEntityInfo(entityName, entityStatus = entityStatus, entityType = entityType)
        val pageInfo = buildPage(pageName)
        buildEventAction(FrontEnd.ActionType.RESPONSE, pageInfo, entityInfo)
                .report()
    }

    /**
     * 用于 ABTEST 上报
     */
    fun trackAbTest(sdkVersion: Int, testId: String?, expId: String?,
                    groupId: Int, groupFieldType: Int, groupFieldValue: String?,
                    variation: String?, metricName: String?, metricValueStr: String?,
                    testType: String) {
        // Every nullable string becomes "", because protobuf setters reject null. testType must
        // match "ABTEST_TRIGGER" or "ABTEST_METRIC" exactly, case included. Any other value, such
        // as "abtest_trigger", maps to UNKOWN_TEST_TYPE.
        val abTestBuilder = FrontEnd.ABTest.newBuilder()
                .setSdkVersion(sdkVersion)
                .setTestId(testId ?: "")
                .setExpId(expId ?: "")
                .setGroupId(groupId)
                .setGroupFieldType(groupFieldType)
                .setGroupFieldValue(groupFieldValue ?: "")
                .setVariation(variation ?: "")
                .setTestType(
                        when (testType) {
                            "ABTEST_TRIGGER" -> FrontEnd.TestType.ABTEST_TRIGGER
                            "ABTEST_METRIC" -> FrontEnd.TestType.ABTEST_METRIC
                            else -> FrontEnd.TestType.UNKOWN_TEST_TYPE
                        })
                .setMetricName(metricName ?: "")
                .setMetricValueStr(metricValueStr ?: "")
        // The A/B test message is the only field set on the entity. buildAbTestAction sends it as
        // an AB_TEST action with no page info.
        val entityInfo = FrontEnd.EntityInfo.newBuilder().setAbTest(abTestBuilder.build()).build()
        buildAbTestAction(entityInfo).report()


        // The same A/B test data is written a second time to the statistics channel as a page
        // view. Null strings become "" here, as in the protobuf builder above.
        // Integer fields are stored as Int values, which is why the map is typed
        // HashMap<String, Any>.
        val custom = HashMap<String, Any>()
        custom["action_type"] = "AB_TEST"
        // The user id here is read from the ServiceLocator session, not from the loginInfoHolder
        // that the unlock methods use.
        custom["userid"] = ServiceLocator.getInstance().session.userId
        custom["isMigrate"] = "1"
        custom["expId"] = expId ?: ""
        custom["groupFieldType"] = groupFieldType
        custom["variation"] = variation ?: ""
        custom["metricName"] = metricName ?: ""
        custom["groupFieldValue"] = groupFieldValue ?: ""
        // testType is stored as the raw string here, not as the mapped enum, so values the enum
        // mapping did not recognise still appear as given.
        custom["testType"] = testType
        custom["testId"] = testId ?: ""
        custom["sdkVersion"] = sdkVersion
        custom["metricValueStr"] = metricValueStr ?: ""
        custom["groupId"] = groupId

        val hashMap = HashMap<String, Any>()
        // The statistics call receives the field map nested under a single "custom" key.
        hashMap.put("custom", custom)

        // The page info key is generated from this reporter object. The view is then written under
        // a fixed event name, so every A/B record shares one page view id.
        val mPageInfoKey = AppUtil.generatePageInfoKey(this)
        Statistics.getChannel().writePageView(mPageInfoKey, "c_mobaidanche_ZALLEREX_AB_TEST", hashMap)
    }

    /**
     * The status code goes into the network-request block as a string, and the entity status stays
     * on the entity. Page info is left out.
     */
    fun trackApiResponse(entityStatus: String, apiPath: String, statusCode: String, actionName: String) {
        val entityInfo = buildEntityInfo("",
                entityStatus = entityStatus,
                networkRequest = buildNetworkRequest(apiPath = apiPath, statuscode = statusCode))
        buildEventAction(FrontEnd.ActionType.RESPONSE, entity_info = entityInfo, _action_name = actionName)
                .report()
    }

    fun trackUnlockLocation(orderId: String, extends: Map<String, String>) {
        // The caller's map is attached unchanged as the entity's extends. The action name is
        // always "UNLOCK_LOCATION_DATA".
        val entityInfo = buildEntityInfo("", orderId = orderId, _extends = extends)
        buildEventAction(FrontEnd.ActionType.RESPONSE, entity_info = entityInfo, _action_name = "UNLOCK_LOCATION_DATA")
                .report()
    }

    /**
     * 注册环节的请求参数
     */
    fun trackRegisterRequest(entityStatus: String, apiPath: String) {
        // apiPath is passed positionally as buildNetworkRequest's first argument. The other
        // methods set it by name.
        val entityInfo = buildEntityInfo("", entityStatus = entityStatus,
                networkRequest = buildNetworkRequest(apiPath))
        val pageInfo = buildPage(FrontEnd.PageName.REGISTER_PAGE)
        buildEventAction(FrontEnd.ActionType.REQUEST, pageInfo, entityInfo, "LOG_ON")
                .report()
    }

    fun trackLoginButton(status: String) {
        // A RESPONSE on REGISTER_PAGE with a BUTTON entity named "LOGIN_BUTTON". It carries no
        // action name.
        val entityInfo = buildEntityInfo("LOGIN_BUTTON", entityStatus = status,
                entityType = FrontEnd.EntityType.BUTTON)
        buildEventAction(FrontEnd.ActionType.RESPONSE, buildPage(FrontEnd.PageName.REGISTER_PAGE), entityInfo)
                .report()
    }

    /**
     * Payment Response
     */
    fun trackPaymentResponse(status: String, params: Map<String, String>, pageName: FrontEnd.PageName) {
        // The payment parameters go into the entity's extends as given. The caller chooses the
        // page.
        val entityInfo = buildEntityInfo("PAYMENT_RESPONSE_INTL", entityStatus = status,
                entityType = FrontEnd.EntityType.OTHER_ENTITY_TYPE, _extends = params)
        buildEventAction(FrontEnd.ActionType.RESPONSE, buildPage(pageName), entityInfo)
                .report()
    }

    /**
     * 添加支付方式的结果
     */
    fun trackAddPaymentResponse(entityStatus: String) {
        // The whole action is built in one expression and reported through the actionBuilder
        // variable. The entity name is always "ADD_PAYMENT_RESPONSE_INTL".
        val actionBuilder = buildEventAction(FrontEnd.ActionType.RESPONSE,
                buildPage(FrontEnd.PageName.ADD_PAYMENT_PAGE_INTL),
                buildEntityInfo("ADD_PAYMENT_RESPONSE_INTL", entityStatus = entityStatus,
                        entityType = FrontEnd.EntityType.OTHER_ENTITY_TYPE))
        actionBuilder.report()
    }

    fun trackPoiGroup(poiGroupName: String) {
        // buildEntityInfo takes an array of resource systems, so the single POI group is wrapped
        // in a one-element array.
        val resourceSystem = buildResourceSystem(poiGroup = poiGroupName)
        val entityInfo = buildEntityInfo("POI_Point", resourceSystem = arrayOf(resourceSystem))
        buildEventAction(FrontEnd.ActionType.RESPONSE,
                buildPage(FrontEnd.PageName.MAIN_PAGE), entityInfo)
                .report()
    }

    fun trackPoiClick(poi_id: String, poi_name: String, poi_group: String, clickName: String) {
        // Same shape as trackPoiGroup, but the entity is named by the click and the action is
        // CLICK instead of RESPONSE.
        val resourceSystem = buildResourceSystem(poiId = poi_id, poiName = poi_name, poiGroup = poi_group)
        val entityInfo = buildEntityInfo(clickName, resourceSystem = arrayOf(resourceSystem))
        buildEventAction(FrontEnd.ActionType.CLICK,
                buildPage(FrontEnd.PageName.MAIN_PAGE), entityInfo)
                .report()
    }

    /**
     * for 自定义 K-V 型事件
     */
    fun trackExtendedEvent(actionName: String, extends: Map<String, String>) {
        // Only forwards to trackExtendedAction, so both names produce the same RESPONSE event.
        trackExtendedAction(actionName, extends)
    }

    /**
     * 自定义事件
     */
    fun trackExtendedAction(actionName: String, extends: Map<String, String>) {
        // The entity name is "" and the caller's map is the only payload. actionName tells these
        // events apart.
        val entityInfo = buildEntityInfo("", _extends = extends)
        buildEventAction(FrontEnd.ActionType.RESPONSE, entity_info = entityInfo, _action_name = actionName)
                .report()
    }

    /**
     * 自定义事件
     */
    fun trackRequest(actionName: String, entityName: String, pageName: FrontEnd.PageName,
                     pageType: FrontEnd.PageType, extends: Map<String, String>) {
        // The caller supplies both the page name and the page type. The keys ride on the entity,
        // not on the page.
        val entityInfo = buildEntityInfo(entityName, _extends = extends)
        buildEventAction(FrontEnd.ActionType.REQUEST,
                buildPage(pageName, pageType), entityInfo, actionName)
                .report()
    }

    /**
     * 二维码扫码识别
     */
    fun trackQrCodeValidated(qrCode: String?, scanType: Long, cropType: Int) {
        // A null or blank QR code leaves entityUrl unset instead of sending an empty URL.
        val entityInfoBuilder = FrontEnd.EntityInfo.newBuilder()
        if (!qrCode.isNullOrBlank()) {
            entityInfoBuilder.entityUrl = qrCode
        }
        // The crop type and scan type are stored as strings. The scan type is carried in the
        // entity status field.
        entityInfoBuilder.putExtends("crop", cropType.toString())
        entityInfoBuilder.entityStatus = scanType.toString()
        // The action name "QR_CODE_VALIDATED" on LOADING_PAGE is shared with trackQrCodeResult.
        // Only this method adds the crop and scan fields.
        buildEventAction(FrontEnd.ActionType.SCAN_QR, buildPage(FrontEnd.PageName.LOADING_PAGE), entityInfoBuilder.build(),
                "QR_CODE_VALIDATED")
                .report()
    }

    /**
     * 电摩二维码扫码
     */
    fun trackEscooterScan() {
        // SCAN_PAGE with the ESCOOTER business type and an empty entity name. There is no QR
        // content.
        val entityInfo = buildEntityInfo("", bizType = FrontEnd.BizType.ESCOOTER)
        buildEventAction(FrontEnd.ActionType.SCAN_QR, buildPage(FrontEnd.PageName.SCAN_PAGE), entityInfo)
                .report()
    }

    /**
     * 二维码扫码结果
     */
    fun trackQrCodeResult(qrCode: String?) {
        // The same blank check as in trackQrCodeValidated, here written with also. It produces an
        // entity that has at most the URL.
        val entityInfo = FrontEnd.EntityInfo.newBuilder()
                .also {
                    if (!qrCode.isNullOrBlank()) {
                        it.entityUrl = qrCode
                    }
                }
                .build()

        buildEventAction(FrontEnd.ActionType.SCAN_QR, buildPage(FrontEnd.PageName.LOADING_PAGE), entityInfo, "QR_CODE_VALIDATED")
                .report()
    }

    /**
     * 开锁调度结果
     */
    fun trackUnlockSchedule(status: String, orderId: String?, isSuccess: Boolean = false, trasportType: String = "http", bikeId: String? = "", error: Throwable? = null, optDuringTime: Long? = 0L, bikeType: Int? = 0) {
        // The Babel record is written before the START check, so every status reaches Babel. The
        // map mixes strings, a nullable Long and a nullable Int. The bike type is stored under the
        // reserve1 key.
        com.meituan.android.common.babel.Babel.recordEvent("zallerex_unlock_event", "UNLOCK_SCHEDULE_RESULT", mapOf(("zallerex_action_name" to "UNLOCK_SCHEDULE_RESULT"),
                ("zallerex_status_code" to status),
                ("zallerex_order_id" to (orderId ?: "")),
                ("zallerex_user_id" to (InstanceHolderB.getInstance().loginInfoHolder.loginInfo?.userId ?: "")),
                ("zallerex_opra_during_time" to (optDuringTime)),
                (ZallerexLogKeys.INSTANCE.reserve1Key to bikeType),
                ("error" to (error?.toString() ?: ""))))
        // Example: status "START" stops here and is seen only by Babel. "SUCCESS" or any other
        // status also goes on to produce an "UNLOCK_RESULT" RESPONSE action.
        if (status == "START") return
        // The transport type goes into the network-request block and defaults to "http". The bike
        // id defaults to "".
        val entityInfo = buildEntityInfo("", bikeId = bikeId, orderId = orderId,
                networkRequest = buildNetworkRequest(transportType = trasportType),
                entityStatus = status)
        buildEventAction(FrontEnd.ActionType.RESPONSE, buildPage(FrontEnd.PageName.MAIN_PAGE), entityInfo, "UNLOCK_RESULT")
                .report()
    }

    /**
     * 骑行loading
     */
    fun trackRidingLoad(orderId: String?, isFromUnlocking: Boolean) {
        // isFromUnlocking picks between the two status strings. The action type is LOADING, with
        // the action name "LOAD_RIDING".
        val entityInfo = buildEntityInfo("", orderId = orderId,
                entityStatus = if (isFromUnlocking) "FROM_UNLOCKING " else "FROM_BOOTING")
        buildEventAction(FrontEnd.ActionType.LOADING, buildPage(FrontEnd.PageName.MAIN_PAGE), entityInfo, "LOAD_RIDING")
                .report()
    }

    /**
     * 电摩开锁状态
     */
    fun trackEscooterUnlockLoading(bikeId: String?, orderId: String? = null) {
        // LOADING on the scooter unlock loading page, with the ESCOOTER business type. It has no
        // action name.
        val entityInfo = buildEntityInfo("", bikeId = bikeId, orderId = orderId, bizType = FrontEnd.BizType.ESCOOTER)
        buildEventAction(FrontEnd.ActionType.LOADING, buildPage(FrontEnd.PageName.ESCOOTER_UNLOCK_LOADING_PAGE), entityInfo)
                .report()
    }


    /**
     * 公告弹窗
     */
    fun trackNoticePopup() {
        // Sends the notice pop-up through trackPage with the POP_PAGE type. All other fields are
        // null.
        trackPage(FrontEnd.PageName.NOTICE_POP_PAGE, pageType = FrontEnd.PageType.POP_PAGE)
    }

    /**
     * 公告点击
     */
    fun trackNoticeClick(entityName: String) {
        // A CLICK on the same NOTICE_POP_PAGE as trackNoticePopup, with the entity typed as
        // BUTTON.
        val actionBuilder = buildEventAction(FrontEnd.ActionType.CLICK,
                buildPage(FrontEnd.PageName.NOTICE_POP_PAGE),
                buildEntityInfo(entityName, entityType = FrontEnd.EntityType.BUTTON))
        actionBuilder.report()
    }

    /**
     * 蓝牙开锁过程打点
     */
    fun trackBluetoothUnlock(action: String, statusCode: String,
                             orderId: String? = null, extras: Map<String, String>? = null, data: UnlockData) {
        // Babel receives a flat string map with "zallerex_" keys, built from the caller's extras
        // first and then the fixed keys.
        val map = HashMap<String, String>()
        extras?.apply {
            extras.forEach {
                // Each caller key gets the "zallerex_" prefix so it sits in the same namespace as
                // the fixed keys set after it. A caller key such as "action_name" becomes
                // "zallerex_action_name" and is then overwritten by the fixed value on the next
                // lines.
                map["zallerex_${it.key}"] = it.value
            }
        }
        map["zallerex_action_name"] = action
        // Example: an empty status code is recorded as "0", while "E12" stays "E12".
        map["zallerex_status_code"] = if (statusCode.isEmpty()) "0" else statusCode
        map["zallerex_order_id"] = orderId ?: ""
        map["zallerex_user_id"] = InstanceHolderB.getInstance().loginInfoHolder.loginInfo?.userId ?: ""
        // The bike type's numeric value is stored as a string under the shared reserve1 key, the
        // same key trackUnlockSchedule uses.
        map[ZallerexLogKeys.INSTANCE.reserve1Key] = data.bikeType.value.toString()
        // toMap gives Babel a read-only copy, not the HashMap filled above.
        com.meituan.android.common.babel.Babel.recordEvent("zallerex_bluetooth_unlock", action, map.toMap())
        // The protobuf event gets the caller's extras without the prefix and the raw status code,
        // so an empty code stays empty here while Babel sees "0".
        val entityInfo = buildEntityInfo("", orderId = orderId,
                networkRequest = buildNetworkRequest(communicationType = "BLUETOOTH", statuscode = statusCode), _extends = extras)
        // Each Bluetooth unlock step is reported as a REQUEST with report(true). The action name
        // is the step name.
        buildEventAction(FrontEnd.ActionType.REQUEST, entity_info = entityInfo, _action_name = action)
                .report(true)
    }

    /**
     * 开锁的结果（成功、失败或超时），带开锁方式、错误码与耗时
     */
    fun trackUnlock(result: String, orderId: String, helpLocation: Boolean, method: String? = null,
                    err: String? = null, gpsType: Int? = null, expElapsedTime: Long) {
        // help_location and elapsed_time are always present. method, err and gps_type are added
        // only when they are not null.
        val extras = HashMap<String, String>()
        extras["help_location"] = helpLocation.toString()
        method?.let { extras["method"] = it }
        err?.let { extras["err"] = it }
        gpsType?.let { extras["gps_type"] = it.toString() }
        extras["elapsed_time"] = expElapsedTime.toString()
        val entityInfo = buildEntityInfo("UNLOCK", orderId = orderId, entityStatus = result, _extends = extras)
        // Example: result "TIMEOUT" gives the action name "UNLOCK_TIMEOUT", with "TIMEOUT" also as
        // the entity status.
        buildEventAction(FrontEnd.ActionType.RESPONSE, entity_info = entityInfo, _action_name = "UNLOCK_$result")
                .report(true)
    }

    fun trackUnlockResult(action: String, statusCode: String, orderId: String, data: UnlockData) {
        // The same key scheme as trackBluetoothUnlock, but with no caller extras. Empty status
        // codes still become "0".
        val map = mapOf(("zallerex_action_name" to action),
                ("zallerex_status_code" to (if (statusCode.isEmpty()) "0" else statusCode)),
                ("zallerex_order_id" to orderId),
                ("zallerex_user_id" to (InstanceHolderB.getInstance().loginInfoHolder.loginInfo?.userId ?: "")),
                (ZallerexLogKeys.INSTANCE.reserve1Key to data.bikeType.value.toString()))
        com.meituan.android.common.babel.Babel.recordEvent("zallerex_bluetooth_unlock", action, map)
        val entityInfo = buildEntityInfo("", orderId = orderId,
                networkRequest = buildNetworkRequest(communicationType = "BLUETOOTH",
                        statuscode = statusCode))
        // It differs from trackBluetoothUnlock in sending RESPONSE rather than REQUEST. No extras
        // are attached to the protobuf entity.
        buildEventAction(FrontEnd.ActionType.RESPONSE, entity_info = entityInfo, _action_name = action)
                .report(true)
    }

    fun trackBluetoothRequest(action: String, orderId: String?) {
        // The entity is named "BLUETOOTH" on MAIN_PAGE as a FULL_PAGE. The caller's action name is
        // the only way to tell steps apart.
        val entityInfo = buildEntityInfo("BLUETOOTH", orderId = orderId)
        buildEventAction(FrontEnd.ActionType.REQUEST, buildPage(FrontEnd.PageName.MAIN_PAGE, FrontEnd.PageType.FULL_PAGE), entityInfo, action)
                .report(true)
    }

    fun trackBluetoothResponse(actionName: String, orderId: String? = null, bikeId: String? = null, entityStatus: String? = null,
                               statusCode: String? = null, extras: Map<String, String>? = null) {
        // A null or empty status code becomes "0" for Babel. This map adds the bike id and entity
        // status but no bike type.
        com.meituan.android.common.babel.Babel.recordEvent("zallerex_bluetooth_unlock", actionName, mapOf(("zallerex_action_name" to actionName),
                ("zallerex_status_code" to (if (statusCode.isNullOrEmpty()) "0" else statusCode)),
                ("zallerex_bike_id" to (bikeId ?: "")),
                ("zallerex_order_id" to (orderId ?: "")),
                ("zallerex_entity_status" to (entityStatus ?: "")),
                ("zallerex_user_id" to (InstanceHolderB.getInstance().loginInfoHolder.loginInfo?.userId ?: ""))
        ))
        // The protobuf entity receives statusCode as given, including null. Extras are attached
        // unprefixed.
        val entityInfo = buildEntityInfo("BLUETOOTH", bikeId = bikeId, orderId = orderId,
                networkRequest = buildNetworkRequest(communicationType = "BLUETOOTH",
                        statuscode = statusCode), entityStatus = entityStatus,
                _extends = extras)
        buildEventAction(FrontEnd.ActionType.RESPONSE, buildPage(FrontEnd.PageName.MAIN_PAGE, FrontEnd.PageType.FULL_PAGE), entityInfo, actionName)
                .report(true)
    }

    /**
     * A step of a Bluetooth unlock with its status code, as [trackBluetoothUnlock] reports it.
     */
    fun trackBluetoothResponse(action: String, statusCode: String, orderId: String?, data: UnlockData) =
            trackBluetoothUnlock(action, statusCode, orderId, null, data)

    /**
     * Forwards to trackBluetoothUnlock with the caller's extras. The overload above passes null
     * extras instead.
     */
    fun trackBluetoothResponse(action: String, statusCode: String, orderId: String?,
                               extras: Map<String, String>?, data: UnlockData) =
            trackBluetoothUnlock(action, statusCode, orderId, extras, data)

    /**
     * A step of an unlock's Bluetooth scan, on the main page: its order and bike, why a scan
     * failed and what the SDK told, and the scanner's extra facts.
     */
    fun trackPageEvent(entityName: String, orderId: String?, bikeId: String?, entityStatus: String? = null,
                       extra: String? = null, extraInfo: Map<String, String>? = null) =
            trackPageEvent(entityName, FrontEnd.PageName.MAIN_PAGE, orderId = orderId, bikeId = bikeId,
                    entityStatus = entityStatus, entityExtras = extraInfo, extra = extra)

    /**
     * 扫码页弹窗资源位上报
     */
    fun trackScanRecord(recordInfo: RecordInfo) {
        // The event id, resource usage and priority level are turned into strings with templates
        // before being placed in the resource system.
        val resourceSystem = buildResourceSystem(eventId = "${recordInfo.eventId}", docType = recordInfo.docType,
                docName = recordInfo.docName, keyWord = recordInfo.keyWord, resourceUsage = "${recordInfo.resourceUsage}",
                priorityLevel = "${recordInfo.priorityLevel}")
        // The entity name is the fixed "11", with the BIKE business type and the POP_WINDOW entity
        // type.
        val entityInfo = buildEntityInfo("11", bizType = FrontEnd.BizType.BIKE,
                entityType = FrontEnd.EntityType.POP_WINDOW, resourceSystem = arrayOf(resourceSystem))
        buildEventAction(FrontEnd.ActionType.OPEN_PAGE, buildPage(FrontEnd.PageName.SCAN_PAGE), entityInfo)
                .report(true)
    }

    /**
     * The shared builder for OPEN_PAGE actions, used by trackPage and trackSubPage. pageSource
     * goes to the page, and the remaining fields go to the entity.
     */
    private fun buildOpenPageAction(
            pageName: FrontEnd.PageName, pageType: FrontEnd.PageType? = null,
            pageId: String? = null,
            bizType: FrontEnd.BizType? = null,
            orderId: String? = null, actionName: String? = null, entityId: String? = null,
            entityStatus: String? = null, installedApps: ArrayList<FrontEnd.InstalledAppInfo>? = null,
            bikeId: String? = null, pageSource: String? = null, extras: Map<String, String>? = null
    ): AppActionStatEvent {
        val pageInfo = buildPage(pageName, pageType, _pageSource = pageSource)
        // A null entityId becomes "", so the entity always has a name.
        val entityInfo = buildEntityInfo(entityId ?: "", orderId = orderId, bikeId = bikeId,
                entityStatus = entityStatus, bizType = bizType, _extends = extras)
        // installedApps is handed to buildEventAction as its fifth argument. Both current callers
        // leave it null.
        return buildEventAction(FrontEnd.ActionType.OPEN_PAGE, pageInfo, entityInfo, actionName, installedApps)
    }

    private fun buildLeavePageAction(
            name: FrontEnd.PageName, type: FrontEnd.PageType? = null,
            info: FrontEnd.EntityInfo? = null
    ): AppActionStatEvent {
        // The entity info may be null, and it is passed on as is to the LEAVE_PAGE action.
        return buildEventAction(FrontEnd.ActionType.LEAVE_PAGE, buildPage(name, type), info)
    }

    private fun buildAbTestAction(
            info: FrontEnd.EntityInfo
    ): AppActionStatEvent {
        // Wraps the A/B test entity in an AB_TEST action with no page info, as trackAbTest
        // requires.
        return buildEventAction(FrontEnd.ActionType.AB_TEST, entity_info = info)
    }

    private fun buildClickAction(
            entityId: String, pageName: FrontEnd.PageName,
            entityUrl: String?, pageType: FrontEnd.PageType?,
            pageId: String?, entityExtras: Map<String, String>?,
            orderId: String?, bikeId: String?,
            entityType: FrontEnd.EntityType?,
            bizType: FrontEnd.BizType?, actionName: String,
            entityStatus: String?, pageExtras: Map<String, String>?,
            resourceExtras: Map<String, String>?, extra: String?
    ): AppActionStatEvent {
        // A resource system is always built and attached, even when resourceExtras is null. In
        // that case it carries no fields.
        val resourceBuilder = FrontEnd.ResourceSystem.newBuilder()
        if (resourceExtras != null) {
            // Only the six keys read here are taken from resourceExtras. Any other key in that map
            // is ignored.
            resourceBuilder.eventId = resourceExtras["eventId"]
            resourceBuilder.docName = resourceExtras["docName"]
            resourceBuilder.docType = resourceExtras["docType"]
            resourceBuilder.keyWord = resourceExtras["keyWord"]
            resourceBuilder.resourceUsage = resourceExtras["resourceUsage"]
            resourceBuilder.priorityLevel = resourceExtras["priorityLevel"]
        }
        // The arguments are positional and must follow buildEntityInfo's parameter order. The
        // network request comes from buildNetworkRequest called with no arguments.
        val entityInfo = buildEntityInfo(entityId, entityUrl, orderId, bikeId, entityStatus,
                entityType, bizType, buildNetworkRequest(),
                entityExtras, arrayOf(resourceBuilder.build()))
        // pageExtras attach to the page, while entityExtras were attached to the entity above.
        val page = buildPage(pageName, pageType, _extends = pageExtras)
        // The action name is never null here, because trackPageEvent has already replaced a null
        // with the entity name.
        return buildEventAction(FrontEnd.ActionType.CLICK, page, entityInfo, actionName)
    }
}
