/*
 * Extension helpers that tie a disposable or an action to a single lifecycle stage, each by
 * watching the host's stage stream for that stage.
 */
package com.zallerex.android.app

import io.reactivex.disposables.Disposable

/**
 * Disposes the given disposable when the stop stage arrives, and returns that same object.
 */
fun LifecycleHost.stopWhenStopped(disposable: Disposable): Disposable =
    stopWhen(LifecycleStage.StopStage, disposable)

fun LifecycleHost.doOnCreate(action: () -> Unit) {
  lifecycleStage.subscribe {
    if (it is LifecycleStage.CreateStage) action.invoke()
  }
}

fun LifecycleHost.doOnStart(action: () -> Unit) {
  lifecycleStage.subscribe {
    if (it is LifecycleStage.StartStage) action.invoke()
  }
}

fun LifecycleHost.doOnForeground(action: () -> Unit) {
  lifecycleStage.subscribe {
    if (it is LifecycleStage.ForegroundState) action.invoke()
  }
}

fun LifecycleHost.doOnDestroy(action: () -> Unit) {
  lifecycleStage.subscribe {
    if (it is LifecycleStage.DestroyStage) action.invoke()
  }
}
