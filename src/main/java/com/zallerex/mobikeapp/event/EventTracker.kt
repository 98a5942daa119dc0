/*
 * Turns screen activity into FrontEnd events through helpers inherited from EventBuilder. Each
 * method assembles an action type, a page and, optionally, an entity, then calls report() on the
 * result. The wrappers come down to a few shapes: page open and leave, clicks, timed responses,
 * and custom page shows with a prepared entity bean.
 */
package com.zallerex.mobikeapp.event

import android.os.Process
import android.os.SystemClock
import com.zallerex.common.EventBuilder
import com.zallerex.common.businessBean
import com.zallerex.common.proto.FrontEnd

/**
 * The screens' events (page shown and hidden, clicks, start-up steps), on the same reporting as
 * [EventReporter].
 */
object EventTracker : EventBuilder() {

    /** A start-up step reached: the time since the process started, in ms, as its status. */
    fun trackLongConsume(actionName: String, button: String, pageName: FrontEnd.PageName = FrontEnd.PageName.LOADING_PAGE) {
        // getStartElapsedRealtime runs on the same elapsedRealtime clock, deep sleep included, so
        // the difference is ms since process start. For example, a step reached 1.85 s in reports
        // 1850.
        val consumed = SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime()
        buildEventAction(FrontEnd.ActionType.RESPONSE, buildPage(pageName),
                buildEntityInfo(button, entityStatus = consumed.toString()), actionName).report()
    }

    /** An event reported as it is given, whatever the page's state. */
    fun trackUnsafely(actionName: String, actionType: FrontEnd.ActionType, entityType: FrontEnd.EntityType,
                      pageName: FrontEnd.PageName, pageType: FrontEnd.PageType) {
        // The action name is used both as the entity's name and as the action's name. Unlike
        // track, no data map is attached.
        buildEventAction(actionType, buildPage(pageName, pageType),
                buildEntityInfo(actionName, entityType = entityType), actionName).report()
    }

    /** A click on an entity of a page, with its data. */
    fun track(entityName: String, pageName: FrontEnd.PageName, data: Map<String, Any?>? = null,
              entityType: FrontEnd.EntityType? = null, bizType: FrontEnd.BizType? = null) {
        // Every value becomes a string, and a null value becomes an empty string, so {count=3,
        // tag=null} becomes {count="3", tag=""}. A null map passes null on.
        val extends = data?.mapValues { it.value?.toString() ?: "" }
        buildEventAction(FrontEnd.ActionType.CLICK, buildPage(pageName),
                buildEntityInfo(entityName, entityType = entityType, bizType = bizType, _extends = extends),
                entityName).report()
    }

    /**
     * The same click event as track, but with a page type and no data map.
     */
    fun trackClick(entityName: String, pageName: FrontEnd.PageName, pageType: FrontEnd.PageType? = null,
                   entityType: FrontEnd.EntityType? = null, bizType: FrontEnd.BizType? = null) {
        buildEventAction(FrontEnd.ActionType.CLICK, buildPage(pageName, pageType),
                buildEntityInfo(entityName, entityType = entityType, bizType = bizType), entityName).report()
    }

    fun trackPageShow(pageName: FrontEnd.PageName) {
        // A page show is always reported as a full-page view.
        trackPageView(pageName, FrontEnd.PageType.FULL_PAGE)
    }

    fun trackPageView(pageName: FrontEnd.PageName, pageType: FrontEnd.PageType? = null) {
        buildEventAction(FrontEnd.ActionType.OPEN_PAGE, buildPage(pageName, pageType)).report()
    }

    /**
     * The leave event always uses the full-page type, matching trackPageShow, so show and leave
     * pair up.
     */
    fun trackPageInvisible(pageName: FrontEnd.PageName) {
        buildEventAction(FrontEnd.ActionType.LEAVE_PAGE, buildPage(pageName, FrontEnd.PageType.FULL_PAGE)).report()
    }

    /** A page of the given kind shown with a business entity ([businessBean]). */
    fun customPageShow(pageType: FrontEnd.PageType, pageName: FrontEnd.PageName, bean: FrontEnd.EntityInfo) {
        buildEventAction(FrontEnd.ActionType.OPEN_PAGE, buildPage(pageName, pageType), bean).report()
    }

    /** The dialog asking to allow notifications, shown on the main page. */
    fun e_notification_permisson_fail_show() {
        // The pop-up page type and the business bean make this a custom page show rather than a
        // plain trackPageView.
        customPageShow(FrontEnd.PageType.POP_PAGE, FrontEnd.PageName.MAIN_PAGE, businessBean("NOTIFICATION_PERMISSION"))
    }

    /**
     * Reports which button of that dialog was pressed, as a button entity on the same main-page
     * pop-up.
     */
    fun e_notification_permisson_fail_click(button: String) {
        trackClick(button, FrontEnd.PageName.MAIN_PAGE, FrontEnd.PageType.POP_PAGE, FrontEnd.EntityType.BUTTON)
    }
}
