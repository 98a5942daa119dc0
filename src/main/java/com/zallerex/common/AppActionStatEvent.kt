/*
 * Wraps a FrontEnd.AppActionEvent protobuf as a statistics Event, keeping both the message and its
 * serialized bytes in data, and can merge the stored bytes of many events back into one
 * MultiAppActionEvent payload. The constructor is private, so instances come only from create or,
 * inside serialize, from fromBytes.
 */
package com.zallerex.common

import android.text.TextUtils
import com.zallerex.common.proto.FrontEnd
import com.zallerex.statistics.event.Event
import timber.log.Timber

class AppActionStatEvent private constructor() : Event() {

    var actionEvent: FrontEnd.AppActionEvent? = null
        private set

    fun report(async: Boolean = false) {
        uploaded = async
        DataAgentHolder.getAgent().onEvent(this)
    }

    /**
     * Falls back to Event's own string when name is null or empty, as with events rebuilt by
     * fromBytes, which set no name.
     */
    override fun toString(): String {
        return if (TextUtils.isEmpty(name)) super.toString() else name
    }

    companion object {

        fun create(event: FrontEnd.AppActionEvent): AppActionStatEvent {
            val statEvent = AppActionStatEvent()
            statEvent.actionEvent = event
            statEvent.data = event.toByteArray()
            statEvent.name = event.action.actionName
            return statEvent
        }

        private fun fromBytes(bytes: ByteArray): AppActionStatEvent {
            val statEvent = AppActionStatEvent()
            statEvent.data = bytes
            statEvent.actionEvent = FrontEnd.AppActionEvent.parseFrom(bytes)
            return statEvent
        }

        /**
         * 将事件数据合并为 MultiAppActionEvent 并序列化，失败时返回 null
         */
        fun serialize(eventList: List<Event>): ByteArray? {
            // An empty list yields a zero-length array, while a parse failure yields null after
            // logging, so callers can tell the two apart. Example: three events, one with null
            // data, give a batch of two messages.
            val empty = ByteArray(0)
            if (eventList.isEmpty()) {
                return empty
            }

            val multiAppActionEvent = FrontEnd.MultiAppActionEvent.newBuilder()
            try {
                val appActionStatEvents = eventList.filter { it.data != null }
                        .map { AppActionStatEvent.fromBytes(it.data!!) }
                appActionStatEvents.mapNotNull { it.actionEvent }.forEach { multiAppActionEvent.addAppActionEvents(it) }
                return multiAppActionEvent.build().toByteArray()
            } catch (ignored: Exception) {
                Timber.d(ignored)
            }

            return null
        }
    }
}
