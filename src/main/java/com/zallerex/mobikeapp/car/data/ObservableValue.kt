/*
 * Holds a value whose changes reach observers on the main thread. setValue stores a pending value
 * and reposts a single dispatch runnable, so several sets before it runs publish only the latest
 * value. The runnable copies the pending value into the current value and notifies
 * java.util.Observable observers. Each ChangeObserver then reads getValue and skips null.
 */
package com.zallerex.mobikeapp.car.data

import android.os.Handler
import android.os.Looper
import java.util.Observable
import java.util.Observer

class ObservableValue<T> : Observable() {

    private val lock = Any()

    private val handler = Handler(Looper.getMainLooper())

    fun setValue(value: T) {
        pendingValue = value
        // Removing the callback before posting keeps at most one dispatch queued.
        handler.removeCallbacks(dispatchRunnable)
        handler.post(dispatchRunnable)
    }

    fun getValue(): T? = currentValue

    fun observe(onChanged: (value: T & Any) -> Unit): Observer {
        val observer = ChangeObserver(onChanged)
        addObserver(observer)
        return observer
    }

    fun clearObservers() {
        deleteObservers()
        // A queued dispatch is dropped too, so a pending value set before this call is never
        // published.
        handler.removeCallbacks(dispatchRunnable)
    }

    private fun publishValue(value: T?) {
        currentValue = value
        // notifyObservers does nothing unless setChanged was called first.
        setChanged()
        notifyObservers()
        clearChanged()
    }

    private val dispatchRunnable = object : Runnable {
        override fun run() {
            synchronized(lock) {
                publishValue(pendingValue)
            }
        }
    }

    private var pendingValue: T? = null
    private var currentValue: T? = null

    class ChangeObserver<T>(private val onChanged: (t: T) -> Unit) : Observer {
        override fun update(o: Observable?, arg: Any?) {
            // Reads the current value rather than arg, because notifyObservers is called without
            // an argument.
            val value = (o as ObservableValue<*>?)?.getValue()
            if (value != null) {
                onChanged(value as T)
            }
        }
    }

}
