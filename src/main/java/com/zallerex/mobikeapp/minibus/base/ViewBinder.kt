package com.zallerex.mobikeapp.minibus.base

import android.view.View

/**
 * Holds the last value bound to [view] and hands every new one to the subclass.
 */
abstract class ViewBinder<T : Any>(val view: View) {
    private var value: T? = null
    protected abstract fun onValueChanged(value: T)
    fun setValue(value: T): Unit {
        this.value = value
        // Runs on every call, even when the new value equals the one already held.
        onValueChanged(value)
    }
}
