/*
 * Reports ad and main-page tracking events through EventReporter. Each method builds entity info,
 * a page where needed and an event action, then sends it with report. The placement and record
 * methods use the spot code as the entity name and attach a resource system when record info
 * exists. The experiment method tags a REQUEST event with its group.
 */
package com.zallerex.mobikeapp.adx

import com.zallerex.common.proto.FrontEnd.ActionType
import com.zallerex.common.proto.FrontEnd.BizType
import com.zallerex.common.proto.FrontEnd.EntityType
import com.zallerex.common.proto.FrontEnd.PageName
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.modeladx.data.Placement
import com.zallerex.modeladx.engine.toResourceSystem
import com.zallerex.modeladx.http.AdxInfo
import com.zallerex.modeladx.http.AdxRecordInfo

/**
 * Methods marked JvmStatic are called statically from Java; reportMainPageAction is not, so Java
 * callers reach it through INSTANCE.
 */
object AdxTracker {
    @JvmStatic
    fun reportAdxSpotAction(
        spot: Placement,
        info: AdxInfo?, actionType: ActionType,
        pageName: PageName,
        entityType: EntityType, type: BizType?
    ) {
        // Null when info or its recordInfo is null, and then resourceSystem is passed as null
        // rather than as an empty array.
        val channel = info?.recordInfo?.let { toResourceSystem(it) }
        val entityInfo = EventReporter.buildEntityInfo(
            _entityName = spot.code.toString(),
            bizType = type,
            entityType = entityType,
            resourceSystem = channel?.let { arrayOf(it) })
        val page = EventReporter.buildPage(pageName)
        val action = EventReporter.buildEventAction(
            actionType,
            to_page = page,
            entity_info = entityInfo
        )
        // The flag is true only when record info is present, matching whether a resource system
        // was attached.
        action.report(info?.recordInfo != null)
    }


    @JvmStatic
    fun reportExperimentGroup(entityStatus: String, experiment: Boolean) {
        val exparams = HashMap<String, String>().apply {
            // true gives "EXPERIMENT" and false gives "CONTROL", stored under experiment_group in
            // the entity extras.
            put("experiment_group", if (experiment) "EXPERIMENT" else "CONTROL")
        }
        val entityInfo =
            EventReporter.buildEntityInfo(
                "",
                entityStatus = entityStatus,
                entityType = EntityType.OTHER_ENTITY_TYPE,
                _extends = exparams
            )
        // Sent as a REQUEST action named "GET_AD"; the event carries no page.
        val eventAction = EventReporter.buildEventAction(
            ActionType.REQUEST, entity_info = entityInfo,
            _action_name = "GET_AD"
        )
        eventAction.report()
    }

    @JvmStatic
    fun reportAdxRecordAction(
        spot: Placement,
        info: AdxRecordInfo?, actionType: ActionType,
        pageName: PageName,
        entityType: EntityType, type: BizType?
    ) {
        // Same as reportAdxSpotAction, but the record info is passed directly instead of being
        // read from an AdxInfo.
        val channel = info?.let{ toResourceSystem(it) }
        val entityInfo = EventReporter.buildEntityInfo(
            _entityName = spot.code.toString(),
            bizType = type,
            entityType = entityType,
            resourceSystem = channel?.let { arrayOf(it) })
        val page = EventReporter.buildPage(pageName)
        val action = EventReporter.buildEventAction(
            actionType,
            to_page = page,
            entity_info = entityInfo
        )
        action.report(info != null)
    }

    fun reportMainPageAction(
        index: Int,
        actType: ActionType,
        entityType: EntityType
    ) {
        // The tab index becomes the entity name as a decimal string, e.g. 2 gives "2".
        val entityInfo = EventReporter.buildEntityInfo(
            _entityName = index.toString(),
            entityType = entityType)
        val page = EventReporter.buildPage(PageName.MAIN_PAGE)
        val action = EventReporter.buildEventAction(
            actType,
            to_page = page,
            entity_info = entityInfo
        )
        action.report(true)
    }
}
