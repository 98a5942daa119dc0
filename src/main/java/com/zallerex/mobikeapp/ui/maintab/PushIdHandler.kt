/*
 * Reports each push id as arrived. When built with push type 1, it first sends a PUSH_LOADING
 * event carrying the id as activity_id.
 */
package com.zallerex.mobikeapp.ui.maintab

import com.zallerex.mobikeapp.event.EventReporter

internal class PushIdHandler(private val pushType: Int): (String) -> Unit {
    override fun invoke(pushId: String) {
        reportPush(pushId)
    }

    private fun reportPush(pushId: String) {
        if (pushType == 1) {
            EventReporter.trackExtendedEvent("PUSH_LOADING", mapOf("activity_id" to pushId))
        }
        EventReporter.trackPushArrived(pushId)
    }

}
