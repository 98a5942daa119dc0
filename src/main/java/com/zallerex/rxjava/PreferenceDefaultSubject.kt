/*
 * Mirrors a DefaultSubject into one string entry of a SharedPreferences file: the stored value is
 * loaded lazily, on the first read or subscription, and each accepted change is written with
 * adapter.serialize before observers get it.
 */
package com.zallerex.rxjava

import android.content.Context
import android.content.SharedPreferences
import com.zallerex.android.app.AppContext
import io.reactivex.Observer
import org.snailya.kotlinparsergenerator.d
import java.io.IOException

open class PreferenceDefaultSubject<T : Any>(
    val preferenceFn: String,
    private val key: String,
    private val defaultValue: T,
    private val adapter: d<T>,
    private val transform: ((T) -> T)? = null
) : DefaultSubject<T>(defaultValue) {

    /**
     * Volatile so the lock-free check at the start of loadFromPreferences sees a true written by
     * another thread.
     */
    @Volatile
    private var initialized: Boolean = false

    private fun loadFromPreferences() {
        if (initialized) return
        synchronized(this) {
            if (!initialized) {
                // Marked before reading, so a failed load is not tried again by this instance.
                initialized = true
                try {
                    // A missing key falls back to the serialized default, which is then parsed and
                    // passed through transform like a stored value.
                    getPreferences().getString(key, adapter.nullAdapter().serialize(defaultValue))
                        ?.let { value ->
                            adapter.nullAdapter().parse(value)?.let {
                                subject.onNext(transform?.invoke(it) ?: it)
                            }
                        }
                    if (subject.value == null && defaultValue != null) {
                        subject.onNext(defaultValue)
                    }
                } catch (e: IOException) {
                    // On an IOException the entry is removed and the default emitted, so a new
                    // instance starts from the default.
                    e.printStackTrace()
                    getPreferences().edit().remove(key).apply()
                    defaultValue?.let { subject.onNext(it) }
                }
            }
        }
    }

    protected open fun getPreferences(): SharedPreferences {
        return AppContext.instance().getSharedPreferences(preferenceFn, Context.MODE_PRIVATE)
    }

    override fun getValue(): T {
        loadFromPreferences()
        return super.getValue()
    }


    /**
     * The first call skips the comparison, so the stored entry is never loaded; for example,
     * setValue(defaultValue) as the first call writes the entry but emits nothing, since the
     * subject already holds the default.
     */
    override fun setValue(value: T) {
        synchronized(this) {
            if (!initialized || getValue() != value) {
                initialized = true
                getPreferences().edit().putString(key, adapter.serialize(value)).apply()
                super.setValue(value)
            }
        }
    }

    /**
     * Loading first makes a new subscriber's initial item the stored value rather than the
     * constructor default.
     */
    override fun subscribeActual(observer: Observer<in T>) {
        if (!initialized) {
            loadFromPreferences()
        }
        super.subscribeActual(observer)
    }
}
