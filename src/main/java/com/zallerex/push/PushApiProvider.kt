/*
 * Hands out the single PushManager object itself, as a static call for Java.
 */
package com.zallerex.push

/**
 * The app's push, as the screens reach it.
 */
object PushApiProvider {
    @JvmStatic
    fun push(): PushManager = PushManager
}
