/*
 * Assembles FrontEnd protobuf messages for analytics: pages, entity details, network-request
 * metrics and resource records, ending in an AppAction that buildEventAction turns into an
 * AppActionStatEvent through the data agent. The builders nest by type: a NetworkRequest and
 * ResourceSystem array can be passed into buildEntityInfo, and that EntityInfo plus a Page from
 * buildPage into buildEventAction. Every optional argument defaults to null and is copied only
 * when present, because generated protobuf setters reject null; anything left out keeps the
 * message default.
 */
package com.zallerex.common

import com.zallerex.common.proto.FrontEnd
import com.zallerex.common.proto.FrontEnd.ActionType
import com.zallerex.common.proto.FrontEnd.AppAction
import com.zallerex.common.proto.FrontEnd.Bike
import com.zallerex.common.proto.FrontEnd.BizType
import com.zallerex.common.proto.FrontEnd.EntityInfo
import com.zallerex.common.proto.FrontEnd.EntityType
import com.zallerex.common.proto.FrontEnd.NetworkRequest
import com.zallerex.common.proto.FrontEnd.Order
import com.zallerex.common.proto.FrontEnd.Page
import com.zallerex.common.proto.FrontEnd.PageName
import com.zallerex.common.proto.FrontEnd.PageType
import com.zallerex.common.proto.FrontEnd.ResourceSystem

abstract class EventBuilder {
    /**
     * Only the action type is required; the entity goes inside the AppAction, while the target
     * page and installed-app list are passed beside it to the agent's buildEvent, which produces
     * the returned event.
     */
    fun buildEventAction(actionType: ActionType,
                                   to_page: Page? = null,
                                   entity_info: EntityInfo? = null,
                                   _action_name: String? = null,
                                   currentAppInfoList: ArrayList<FrontEnd.InstalledAppInfo>? = null)
            : AppActionStatEvent {
        // apply configures the builder in place and build() then produces an immutable protobuf
        // message.
        val action = AppAction.newBuilder().apply {
            type = actionType
            // let only guards against null, so an empty or blank action name is still copied.
            _action_name?.let { actionName = _action_name }
            entity_info?.let { entityInfo = entity_info }
        }.build()
        return DataAgentHolder.getAgent().buildEvent(action, to_page, list = currentAppInfoList)
    }

    /**
     * The page name is mandatory; type, status, source and extends are set only when non-null, so
     * an empty status or source string is still written.
     */
    fun buildPage(_pageName: PageName,
                            _pageType: PageType? = null,
                            _pageStatus: String? = null,
                            _extends: Map<String, String>? = null,
                            _pageSource: String? = null)
            : Page {
        val page = Page.newBuilder().apply {
            pageName = _pageName
            _pageType?.let { pageType = _pageType }
            _pageStatus?.let { pageStatus = _pageStatus }
            _pageSource?.let { pageSource = _pageSource }
            // putAllExtends merges every entry of the given map into the builder's extends map.
            _extends?.let { putAllExtends(_extends) }
        }.build()
        return page
    }

    /**
     * Only the entity name is required. Order id, bike id and entity status are skipped when null
     * or blank, unlike the other strings, so orderId = " " adds no Order while entityUrl = "" is
     * still set.
     */
    fun buildEntityInfo(_entityName: String,
                                  entityUrl: String? = null, orderId: String? = null, bikeId: String? = null,
                                  entityStatus: String? = null,
                                  entityType: EntityType? = null, bizType: BizType? = null,
                                  networkRequest: NetworkRequest? = null,
                                  _extends: Map<String, String>? = null,
                                  resourceSystem: Array<ResourceSystem>? = null)
            : EntityInfo {
        val entityInfo: EntityInfo = EntityInfo.newBuilder().apply {
            entityName = _entityName
            if (entityUrl != null) {
                setEntityUrl(entityUrl)
            }
            if (networkRequest != null) {
                setNetworkRequest(networkRequest)
            }
            if (null != _extends) {
                putAllExtends(_extends)
            }
            // Order and Bike are nested messages, so each id is wrapped in its own one-field
            // message before being attached.
            if (!orderId.isNullOrBlank()) {
                val order: Order = Order.newBuilder().apply {
                    setOrderId(orderId)
                }.build()
                setOrder(order)
            }
            if (!bikeId.isNullOrBlank()) {
                val bike: Bike = Bike.newBuilder().apply {
                    setBikeId(bikeId)
                }.build()
                setBike(bike)
            }
            if (entityType != null) {
                setEntityType(entityType)
            }
            if (bizType != null) {
                setBizType(bizType)
            }
            if (!entityStatus.isNullOrBlank()) {
                setEntityStatus(entityStatus)
            }
            // Each element is appended to the repeated field in array order; duplicates are kept,
            // and an empty array adds nothing.
            if(null != resourceSystem){
                for(i in resourceSystem){
                    this.addResourceSystem(i)
                }
            }
        }.build()
        return entityInfo
    }

    /**
     * Every argument is optional; calling with none builds a NetworkRequest with all fields at
     * their defaults. latency_ms and responseSize are nullable Int so that null, not zero, means
     * absent: latency_ms = 0 is still set.
     */
    fun buildNetworkRequest(
            apiPath: String? = null,
            latency_ms: Int? = null,
            responseSize: Int? = null,
            mqttIsEnabled: String? = null,
            transportType: String? = null,
            communicationType: String? = null,
            statuscode: String? = null,
            requestid : String? = null
    )
            : NetworkRequest {
        val networkRequest: NetworkRequest = NetworkRequest.newBuilder().apply {
            if (apiPath != null) {
                setApiPath(apiPath)
            }
            if (latency_ms != null) {
                setLatencyMs(latency_ms)
            }
            if (responseSize != null) {
                setResponseSize(responseSize)
            }
            if (mqttIsEnabled != null) {
                setMqttIsEnabled(mqttIsEnabled)
            }
            if (transportType != null) {
                setTransportType(transportType)
            }
            if(communicationType!= null){
                setCommunicationType(communicationType)
            }
            if(statuscode!= null){
                setStatuscode(statuscode)
            }
            if(requestid != null){
                setRequestid(requestid)
            }
        }.build()
        return networkRequest
    }

    /**
     * All 22 arguments are optional strings copied only when non-null, so values such as poiLat or
     * budgetAmount are stored as given text without parsing; for example poiLat = "31.2" is set
     * verbatim and an empty string is still written.
     */
    fun buildResourceSystem( eventId :String? = null,docType :String? = null,docName :String? = null,
                                       docContent :String? = null,keyWord :String? = null,resourceUsage :String? = null,
                                       isGreytest :String? = null,priorityLevel :String? = null,isBudgetcontrol :String? = null,
                                       budgetAmount :String? = null,axisX :String? = null, axisY :String? = null,
                                       poiId :String?=null,poiName :String?=null,poiGroup :String?=null,
                                       prizeType :String?=null,prizeId :String?=null,prizeName :String?=null,
                                       prizeMoney :String?=null,poiLat :String?=null,poiLng :String?=null,
                                       docId :String?= null
    )
            :ResourceSystem{
        val resourceSystem: ResourceSystem = ResourceSystem.newBuilder().apply {
            if (eventId != null){
                setEventId(eventId)
            }
            if (docType != null){
                setDocType(docType)
            }
            if (docName != null){
                setDocName(docName)
            }
            if (docContent != null){
                setDocContent(docContent)
            }
            if (keyWord != null){
                setKeyWord(keyWord)
            }
            if (resourceUsage != null){
                setResourceUsage(resourceUsage)
            }
            if (isGreytest != null){
                setIsGreytest(isGreytest)
            }
            if (priorityLevel != null){
                setPriorityLevel(priorityLevel)
            }
            if (isBudgetcontrol != null){
                setIsBudgetcontrol(isBudgetcontrol)
            }
            if (budgetAmount != null){
                setBudgetAmount(budgetAmount)
            }
            if (axisX != null){
                setAxisX(axisX)
            }
            if (axisY != null){
                setAxisY(axisY)
            }
            if (poiId != null){
                setPoiId(poiId)
            }
            if (poiName != null){
                setPoiName(poiName)
            }
            if (poiGroup != null){
                setPoiGroup(poiGroup)
            }
            if (prizeType != null){
                setPrizeType(prizeType)
            }
            if (prizeId != null){
                setPrizeId(prizeId)
            }
            if (prizeName != null){
                setPrizeName(prizeName)
            }
            if (prizeMoney != null){
                setPrizeMoney(prizeMoney)
            }
            if (poiLat != null){
                setPoiLat(poiLat)
            }
            if (poiLng != null){
                setPoiLng(poiLng)
            }
            if (docId != null){
                setDocId(docId)
            }
        }.build()
        return resourceSystem
    }
}
