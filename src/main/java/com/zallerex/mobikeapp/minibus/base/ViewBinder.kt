package com.zallerex.mobikeapp.minibus.base

import android.view.View

/**
 * Holds the last value bound to [view] and hands every new one to the subclass.
 */
abstract class ViewBinder<T : Any>(val view: View) {
    private var value: T? = null
    protected abstract fun onValueChanged(value: T)
    fun bind(data: T): Unit {
        this.value = data
        // Runs on every call, even when the new value equals the one already held.
        onValueChanged(data)
    }
}
