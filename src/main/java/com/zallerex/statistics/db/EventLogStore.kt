package com.zallerex.statistics.db

import android.content.Context
import com.zallerex.statistics.event.Event
import org.greenrobot.greendao.identityscope.IdentityScopeType
import timber.log.Timber
import java.util.Arrays

class EventLogStore(context: Context) {

    companion object {
        private const val LIMIT = 100
        private const val MAX_ITEM_COUNT = 20000
    }

    // 事件状态: 0 待上传, 1 准备上传, 2 待删除
    private var eventDao: EventEntityDao? = null

    init {
        val helper = EventDaoMaster.EventDevOpenHelper(context, "EventLog")
        val db = helper.a()
        eventDao = db?.let {
            EventDaoMaster(it).newSession(IdentityScopeType.None)?.eventEntityDao
        }
    }

    /**
     * 数据量超过MAX_ITEM_COUNT, 全部清除
     */
    @Synchronized
    fun trimIfOversized() {
        eventDao?.run {

            val count = e().count()
            if (count > MAX_ITEM_COUNT) {
                Timber.d("clear all, too many data")
                f()
            }
        }
    }

    @Synchronized
    fun saveEvent(event: Event) {
        Timber.a("save event $event")

        val entity = EventEntity()
        entity.data = event.data
        entity.state = 0
        entity.name = event.name
        if (entity.data != null) {
            eventDao?.d(entity)
        }
    }

    @Synchronized
    fun loadPendingEvents(): List<Event> {
        Timber.a("prepare events")

        val eventList: MutableList<Event> = mutableListOf()
        eventDao?.apply {

            val entityList = g()
                    .where(EventEntityDao.Properties.State.a(0))
                    .a(LIMIT)
                    .c()

            entityList?.filter { it.data != null }?.forEach {
                it.state = 1

                eventList += Event().apply {
                    id = it.id
                    name = it.name
                    data = it.data
                }
            }

            b(entityList)
        }

        return eventList
    }

    @Synchronized
    fun resetUploadStatus(ids: List<Long>) {
        Timber.a("reset event upload status: ${Arrays.toString(ids.toLongArray())}")

        eventDao?.apply {

            val entityList = if (ids.isEmpty()) {
                e()
            } else {
                g()
                        .where(EventEntityDao.Properties.Id.a(ids))
                        .c()
            }

            entityList?.forEach {
                it.state = 0
            }
            b(entityList)
        }
    }

    @Synchronized
    fun deleteEvents(ids: List<Long>) {
        Timber.a("delete events ${Arrays.toString(ids.toLongArray())}")

        if (ids.isEmpty()) {
            return
        }

        eventDao?.apply {

            val entityList = g()
                    .where(EventEntityDao.Properties.Id.a(ids))
                    .c()

            if (entityList != null) {
                entityList.forEach {
                    it.state = 2
                }

                b(entityList)
            }

            g()
                    .where(EventEntityDao.Properties.State.a(2))
                    .b()
                    .b()
        }
    }
}
