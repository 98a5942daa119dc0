/*
 * Shows dialogs one after another on a lifecycle. enqueueDialog queues a dialog, promotes the
 * queue head to current when none is set, and shows it unless paused. The dismiss listener clears
 * current and pulls the next dialog. On resume, a current dialog that is not showing is tried
 * again, for example one promoted while paused.
 */
package com.zallerex.infrastructure.dialog

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.LinkedList
import java.util.Queue

class DialogFlowMananger(private val context: Context, private val lifecycle: Lifecycle) : LifecycleObserver {
    private val dialogQueue: Queue<DialogController> = LinkedList()
    private val handler = Handler(Looper.getMainLooper())
    private var currentDialog: DialogController? = null
    private var paused = false

    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resume() {
        paused = false

        // 当前弹窗未在显示时重新尝试显示
        if (currentDialog != null && currentDialog?.isDialogShowing() == false) {
            enqueueDialog(null)
        }
    }

    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun pause() {
        paused = true
    }

    fun enqueueDialog(dialog: DialogController?) {
        // A dialog that is already queued or is current is dropped. A null argument only re-runs
        // the show step.
        if (dialog != null && !dialogQueue.contains(dialog) && dialog != currentDialog) dialogQueue.offer(dialog)
        if (currentDialog == null) currentDialog = dialogQueue.poll()

        if (paused) return
        if (currentDialog == null) return
        if (currentDialog?.isDialogShowing() == true) return
        // The dismiss listener is set anew on each call. It detaches itself, and it only recurses
        // when more dialogs are queued.
        currentDialog?.setDismissListener(object : DismissListener {
            override fun onDismiss(alert: DialogController) {
                currentDialog = null
                alert.setDismissListener(null)
                if (!dialogQueue.isEmpty()) enqueueDialog(null)
            }
        })
        currentDialog?.showIn(context)
    }
}
