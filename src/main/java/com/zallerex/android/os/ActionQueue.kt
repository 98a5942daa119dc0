/*
 * Runs an action through execute with a running flag around it, so a call to execute made while an
 * action is still running throws IllegalArgumentException instead of nesting.
 */
package com.zallerex.android.os

import java.util.LinkedList
import java.util.Queue

/**
 * 线性 操作队列
 *
 * 当前操作(action)执行期间再次调用 execute 会抛出 IllegalArgumentException
 */
class ActionQueue {

    private val pending: Queue<Any> = LinkedList()
    private var running = false

    private fun acquire() {
        if (running) {
            throw IllegalArgumentException("Not supported")
        }
        running = true
    }

    private fun release() {
        running = false
    }

    /**
     * 执行某个操作
     */
    fun execute(action: () -> Unit) {
        acquire()
        try {
            if (pending.isEmpty()) {
                action()
            } else {
                pending.offer(action)
            }
        } finally {
            // The flag is reset in finally so that an action which throws does not leave the queue
            // stuck in the running state.
            release()
        }
    }


}
