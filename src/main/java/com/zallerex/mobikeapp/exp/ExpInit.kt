/*
 * One callback marks the end of start-up; it carries no success flag.
 */
package com.zallerex.mobikeapp.exp

/**
 * Told when the experiment SDK has finished starting, whether its config loaded or not.
 */
interface ExpInit {
    fun onDone()
}
