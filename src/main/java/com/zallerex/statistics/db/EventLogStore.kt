/*
 * Keeps statistics events in a local greenDAO table and moves each row through its state column.
 * saveEvent inserts rows as pending, loadPendingEvents hands out a batch and marks it as being
 * uploaded, and resetUploadStatus or deleteEvents close that batch afterwards. Every public method
 * is synchronized on the instance, so one call never sees another call's state changes half done.
 * If the DAO could not be built, every method does nothing and loadPendingEvents returns an empty
 * list.
 */
package com.zallerex.statistics.db

import android.content.Context
import com.zallerex.statistics.event.Event
import org.greenrobot.greendao.identityscope.IdentityScopeType
import timber.log.Timber
import java.util.Arrays

class EventLogStore(context: Context) {

    companion object {
        /**
         * Largest number of rows one loadPendingEvents call hands out.
         */
        private const val LIMIT = 100
        private const val MAX_ITEM_COUNT = 20000
    }

    // 事件状态: 0 待上传, 1 准备上传, 2 待删除
    private var eventDao: EventEntityDao? = null

    init {
        val helper = EventDaoMaster.EventDevOpenHelper(context, "EventLog")
        val db = helper.writableDb
        eventDao = db?.let {
            // With no identity scope, each query builds fresh entity objects and nothing is cached
            // between calls.
            EventDaoMaster(it).newSession(IdentityScopeType.None)?.eventEntityDao
        }
    }

    /**
     * 数据量超过MAX_ITEM_COUNT, 全部清除
     */
    @Synchronized
    fun trimIfOversized() {
        eventDao?.run {

            // Counts by loading every row in any state, so at 20001 rows the whole table is
            // cleared, rows out for upload included.
            val count = loadAll().count()
            if (count > MAX_ITEM_COUNT) {
                Timber.d("clear all, too many data")
                deleteAll()
            }
        }
    }

    @Synchronized
    fun saveEvent(event: Event) {
        Timber.v("save event $event")

        val entity = EventEntity()
        entity.data = event.data
        entity.state = 0
        entity.name = event.name
        // Events without data are dropped, so rows written here always carry data.
        if (entity.data != null) {
            eventDao?.insert(entity)
        }
    }

    @Synchronized
    fun loadPendingEvents(): List<Event> {
        Timber.v("prepare events")

        val eventList: MutableList<Event> = mutableListOf()
        eventDao?.apply {

            val entityList = queryBuilder()
                    .where(EventEntityDao.Properties.State.eq(0))
                    .limit(LIMIT)
                    .list()

            entityList?.filter { it.data != null }?.forEach {
                it.state = 1

                eventList += Event().apply {
                    id = it.id
                    name = it.name
                    data = it.data
                }
            }

            // Rows without data keep state 0, but the whole query result is written back in one
            // transaction.
            updateInTx(entityList)
        }

        return eventList
    }

    @Synchronized
    fun resetUploadStatus(ids: List<Long>) {
        Timber.v("reset event upload status: ${Arrays.toString(ids.toLongArray())}")

        eventDao?.apply {

            // An empty id list resets every row, including rows already marked for deletion.
            val entityList = if (ids.isEmpty()) {
                loadAll()
            } else {
                queryBuilder()
                        .where(EventEntityDao.Properties.Id.`in`(ids))
                        .list()
            }

            entityList?.forEach {
                it.state = 0
            }
            updateInTx(entityList)
        }
    }

    @Synchronized
    fun deleteEvents(ids: List<Long>) {
        Timber.v("delete events ${Arrays.toString(ids.toLongArray())}")

        if (ids.isEmpty()) {
            return
        }

        eventDao?.apply {

            val entityList = queryBuilder()
                    .where(EventEntityDao.Properties.Id.`in`(ids))
                    .list()

            if (entityList != null) {
                entityList.forEach {
                    it.state = 2
                }

                updateInTx(entityList)
            }

            // Removes every row in state 2, not only the given ids, so rows marked by an earlier
            // call are removed here too.
            queryBuilder()
                    .where(EventEntityDao.Properties.State.eq(2))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities()
        }
    }
}
