/*
 * Models lifecycle stages as singleton objects, except CreateWithState, a class carrying the
 * saved-state bundle, so only that stage is a new instance each time.
 */
package com.zallerex.android.app

import android.os.Bundle

/**
 * The stage a lifecycle host (activity or fragment) is in, as published by its lifecycleStage.
 */
abstract class LifecycleStage {
    object CreateStage : LifecycleStage()
    class CreateWithState(val savedInstanceState: Bundle?) : LifecycleStage()
    object StartStage : LifecycleStage()
    object ResumeStage : LifecycleStage()
    object ForegroundState : LifecycleStage()
    object PauseStage : LifecycleStage()
    object StopStage : LifecycleStage()
    object DestroyViewStage : LifecycleStage()
    object DestroyStage : LifecycleStage()

    /**
     * Started and not yet stopped: the host is on the screen.
     */
    fun isActive(): Boolean =
        this is StartStage || this is ResumeStage || this is ForegroundState

    /**
     * For a singleton it gives, for example, "ResumeStage".
     */
    fun describe(): String = javaClass.simpleName
}
