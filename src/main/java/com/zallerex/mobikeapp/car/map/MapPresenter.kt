/*
 * A base class for map presenters that hold work until flushPendingOps marks them ready. Before
 * that, addOp queues operations; afterwards it posts each one to the main thread. pause clears
 * readiness and calls turnOn on the group of toggles collected by runCancelable and addCancelable.
 * RouteSearcher, for example, skips its callback once its toggle is on.
 */
package com.zallerex.mobikeapp.car.map

import android.content.Context
import com.zallerex.mobikeapp.car.map.utils.CancelableGroup
import com.zallerex.mobikeapp.car.map.utils.SimpleToggle
import com.zallerex.mobikeapp.car.map.utils.Toggle
import com.zallerex.mobikeapp.car.utils.MainThreadHandler

open class MapPresenter(val mapHolder: MapHolder) {
    private var isReady = false
    protected val pendingOps = ArrayList<() -> Unit>()
    private val cancelables = CancelableGroup()

    val context: Context
        get() = mapHolder

    protected val density: Float
        get() = context.resources.displayMetrics.density

    open fun onCreated() {
    }

    open fun onDestroyed() {
    }

    /**
     * Even when ready, the op is posted rather than run inline, so it runs after the current
     * main-thread message.
     */
    fun addOp(op: () -> Unit) {
        if (isReady) {
            MainThreadHandler.getMainHandler().post {
                op()
            }
        } else {
            pendingOps.add(op)
        }
    }

    /**
     * Later addOp calls post after this message, so the queued ops still run ahead of them.
     */
    open fun flushPendingOps() {
        isReady = true
        MainThreadHandler.getMainHandler().post {
            pendingOps.forEach {
                it()
            }
            pendingOps.clear()
        }
    }

    open fun pause() {
        isReady = false
        cancelables.turnOn()
    }

    fun setMapPadding(right: Int, bottom: Int) {
        mapHolder.afterMapReady {
            it.setPadding(0, 0, right, bottom)
        }
    }

    /**
     * The toggle is registered before runner starts, so a pause that happens while runner is
     * working still reaches it.
     */
    fun runCancelable(runner: (Toggle) -> Unit) {
        val t = SimpleToggle()
        cancelables.addCancelable(t)
        runner(t)
    }

    fun addCancelable(cancelable: Toggle) {
        cancelables.addCancelable(cancelable)
    }
}
