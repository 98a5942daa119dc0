/*
 * Persists events and periodically uploads pending ones. Event saving, trimming and uploads run on
 * a dedicated background thread. Timer messages go to a handler on the constructing thread's
 * looper, which only reposts the report onto the background thread. Each report schedules the next
 * one after the upload callback, so reports are spaced by interval rather than run at a fixed
 * rate.
 */
package com.zallerex.statistics

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.zallerex.statistics.db.EventLogStore
import com.zallerex.statistics.event.Event
import com.zallerex.statistics.worker.EventUploader
import timber.log.Timber

class EventReporter(context: Context, private val worker: EventUploader, private val interval: Long) {
    private val database = EventLogStore(context)

    /**
     * handle event and event report schedule
     */

    private val handlerThread = HandlerThread("EventReportHandlerThread").apply { start() }
    private val handler = Handler(handlerThread.looper)
    private var running = false
    /**
     * ReportHandler uses Handler(), which binds to the constructing thread's Looper, so the
     * reporter must be built on a looper thread.
     */
    private var timerHandler: Handler = ReportHandler(handler) { reportEvents() }

    fun onAppStart() {
        Timber.v("on app start")
        handler.post { safeRun { handleAppStart() } }
        startTimer()

    }

    fun startTimer() {
        // The running flag makes repeated starts a no-op.
        if(running){return}
        running = true
        Timber.v("eventReport---> %s", "start")
        timerHandler.sendMessageDelayed(Message.obtain(), interval)
    }

    fun stopTimer() {
        Timber.v("eventReport---> %s", "stop")
        running = false
        // Clearing running also stops an in-flight upload's callback from rescheduling.
        timerHandler.removeCallbacksAndMessages(null)
    }

    fun onEvent(event: Event) {
        Timber.v("on event: $event")
        handler.post { safeRun { handleEvent(event) } }


    }

    /**
     * handle event logic
     */

    @Synchronized
    private fun handleEvent(event: Event) {
        Timber.v("handle event: $event")
        database.saveEvent(event)
    }

    @Synchronized
    private fun handleAppStart() {
        Timber.v("handle app start")
        database.trimIfOversized()
        database.resetUploadStatus(emptyList())
        Timber.v("report event on application start")
        // Runs a report immediately instead of waiting a full interval.
        reportEvents()
    }


    /**
     * handle report logic
     */


    private fun reportEvents() {
        // Success deletes the uploaded ids, and failure resets their upload status so they are
        // retried; both reschedule.
        database.loadPendingEvents().let {
            if (it.isNotEmpty()) {
                Timber.v("eventReport---> %s", "report event")
                worker.upload(it) { ids, success ->
                    if (success) {
                        onReportSuccess(ids)
                    } else {
                        onReportFailed(ids)
                    }
                    resetTimer()
                }
            } else {
                Timber.v("eventReport---> %s", "the data has been reported completed")
                resetTimer()
            }
        }
    }

    /**
     * reset
     */

    private fun resetTimer() {
        // Removing queued messages first keeps at most one timer message pending, even when the
        // app-start report and the timer both finish.
        timerHandler.removeCallbacksAndMessages(null)
        if (running) {
            timerHandler.sendMessageDelayed(Message.obtain(), interval)
        }
    }

    /**
     * handle report success
     */
    private fun onReportSuccess(ids: List<Long>) {
        Timber.v("on event report success")
        database.deleteEvents(ids)
    }

    /**
     * handle report failed
     */
    private fun onReportFailed(ids: List<Long>) {
        Timber.v("on event report failed")
        database.resetUploadStatus(ids)
    }

    class ReportHandler(
        private val reportHandler: Handler,
        private val reportEvent: () -> Unit
    ) : Handler() {
        override fun handleMessage(msg: Message) {
            reportHandler.post { safeRun { reportEvent() } }
        }
    }

    companion object

}
