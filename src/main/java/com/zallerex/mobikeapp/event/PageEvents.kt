/*
 * Wraps EventReporter calls so callers can report page views, pop windows, button clicks and
 * banner exposures in one line. Each function forwards its arguments by name and adds only a fixed
 * FrontEnd.EntityType: BUTTON for the click helpers, POP_WINDOW for the pop window helpers and
 * BANNER for exposure. None of them keeps state, so calls can be made in any order.
 */
package com.zallerex.mobikeapp.event

import com.zallerex.common.proto.FrontEnd

/**
 * 这个类用于上报页面事件，简化对于EventReporter的调用
 */

    fun sendPageEvent(pageName: FrontEnd.PageName) {
        EventReporter.trackPage(pageName)
    }

    fun sendPageBrowse(pageName: FrontEnd.PageName) {
        EventReporter.trackPageEntity(pageName)
    }

    /**
     * Goes through trackPopPage with an empty entity name rather than through trackPageEntity.
     */
    fun sendPageEntry(pageName: FrontEnd.PageName) {
        EventReporter.trackPopPage(pageName, "")
    }

    fun sendPopWindowEvent(
        pageName: FrontEnd.PageName,
        entityName: String,
        payloadMap: Map<String, String>?
    ) {
        // Unlike sendPopWindowWithExtends, this uses trackPopPage and passes the map as extras,
        // not entityExtras.
        EventReporter.trackPopPage(pageName, entityName, entityType = FrontEnd.EntityType.POP_WINDOW, extras = payloadMap)
    }

    /**
     * 按钮点击
     * @param entityName 实体名称：如"扫码骑车"
     * @param pageName   页面名：如"首页"
     */
    fun sendButtonClick(entityName: String, pageName: FrontEnd.PageName) {
        // Only the entity name, page and BUTTON type are set, and the other trackPageEvent
        // arguments are left unset.
        EventReporter.trackPageEvent(
            entityName = entityName,
            pageName = pageName,
            entityType = FrontEnd.EntityType.BUTTON
        )
    }

    /**
     * 按钮点击
     * @param entityName 实体名称：如"扫码骑车"
     * @param pageName   页面名：如"首页"
     * @params extendsMap 扩展参数
     */
    fun sendButtonClickWithExtends(
        entityName: String,
        pageName: FrontEnd.PageName,
        extendsMap: HashMap<String, String>?
    ) {
        // A null map is passed straight through as entityExtras.
        EventReporter.trackPageEvent(
            entityName = entityName,
            pageName = pageName,
            entityType = FrontEnd.EntityType.BUTTON,
            entityExtras = extendsMap
        )
    }

    /**
     * 按钮点击
     * @param entityName 实体名称：如"扫码骑车"
     * @param pageName   页面名：如"首页"
     */
    fun sendButtonClickWithType(
        entityName: String,
        pageName: FrontEnd.PageName,
        pageType: FrontEnd.PageType? = null,
        businessScene: String? = null
    ) {
        // businessScene goes into the extra field, and both pageType and businessScene stay null
        // when omitted.
        EventReporter.trackPageEvent(
            entityName = entityName,
            pageName = pageName,
            entityType = FrontEnd.EntityType.BUTTON,
            pageType = pageType,
            extra = businessScene
        )
    }

    /**
     * 按钮点击
     * @param entityName 实体名称：如"扫码骑车"
     * @param pageName   页面名：如"首页"
     * @param entityStatus 实体当前状态
     * @param extends   自定义参数
     */
    fun sendButtonClickWithStatus(
        pageName: FrontEnd.PageName,
        entityName: String,
        extends: Map<String, String>,
        entityStatus: String
    ) {
        // The parameter order puts pageName first, unlike sendButtonClick, and named arguments
        // keep the mapping to EventReporter correct.
        EventReporter.trackPageEvent(
            entityName = entityName,
            pageName = pageName,
            entityType = FrontEnd.EntityType.BUTTON,
            entityStatus = entityStatus,
            entityExtras = extends
        )
    }

    /**
     * 如果有扩展字段，使用这个
     * @param entityName 实体名称：如"扫码骑车"
     * @param pageName   页面名：如"首页"
     */
    fun sendPopWindowWithExtends(
        pageName: FrontEnd.PageName,
        entityName: String,
        entityStatus: String?,
        payloadMap: Map<String, String>?
    ) {
        // Reports through trackPageEvent with the POP_WINDOW type, so status and payload travel as
        // entity fields.
        EventReporter.trackPageEvent(
            entityName = entityName,
            pageName = pageName,
            entityType = FrontEnd.EntityType.POP_WINDOW,
            entityStatus = entityStatus,
            entityExtras = payloadMap
        )
    }

    /**
     * Banner曝光
     * @param entityName 实体名称：如"扫码骑车"
     * @param pageName   页面名：如"首页"
     */
    fun sendBannerExposure(pageName: FrontEnd.PageName, entityName: String) {
        // This is the same call as sendButtonClick except that the entity type is BANNER.
        EventReporter.trackPageEvent(
            entityName = entityName,
            pageName = pageName,
            entityType = FrontEnd.EntityType.BANNER
        )
    }
