/*
 * One shared instance, reached through get. reset drops the splash ad kept in AdxInfoCache.
 */
package com.zallerex.modeladx.engine

/**
 * The ad state the app keeps across launches. The main screen resets it when a user signs in, so
 * the splash ad chosen for whoever was signed in before is not shown again.
 */
class AdxEngine private constructor() {

    fun reset() {
        AdxInfoCache.clear()
    }

    companion object {
        private val instance = AdxEngine()

        /**
         * JvmStatic lets Java callers write AdxEngine.get().
         */
        @JvmStatic
        fun get(): AdxEngine = instance
    }
}
