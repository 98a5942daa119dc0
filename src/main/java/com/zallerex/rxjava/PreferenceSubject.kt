/*
 * Mirrors an OptionalSubject into a string entry of a SharedPreferences file whose key can change:
 * the entry is loaded lazily on the first read or subscription, and writes go to preferences
 * before observers are told.
 */
package com.zallerex.rxjava

import android.content.Context
import android.content.SharedPreferences
import com.zallerex.android.app.AppContext
import io.reactivex.Observer
import org.snailya.kotlinparsergenerator.d
import java.io.IOException

open class PreferenceSubject<T : Any>(
    val preferenceFn: String,
    private var key: String,
    private val adapter: d<T>,
    private val transform: ((T) -> T)? = null,
    private val defaultValue: T? = null
) : OptionalSubject<T>(defaultValue) {

    /**
     * Volatile so the lock-free check in loadFromPreferences sees a true set by another thread.
     */
    @Volatile
    private var initialized: Boolean = false

    private fun loadFromPreferences() {
        if (initialized) return
        synchronized(this) {
            if (!initialized) {
                initialized = true
                try {
                    // With no stored entry and no default, the fallback string comes from
                    // serializing null; a null parse result leaves the subject empty.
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
                    e.printStackTrace()
                    getPreferences().edit().remove(key).apply()
                    // After an IOException the entry is removed; without a default the subject
                    // stays empty.
                    defaultValue?.let { subject.onNext(it) }
                }
            }
        }
    }

    protected open fun getPreferences(): SharedPreferences {
        return AppContext.instance().getSharedPreferences(preferenceFn, Context.MODE_PRIVATE)
    }

    /**
     * Null when nothing is stored and no default was given.
     */
    override fun getValue(): T? {
        loadFromPreferences()
        return super.getValue()
    }

    override fun setValue(value: T) {
        synchronized(this) {
            // Before the first load the comparison is skipped, so once a value is set the stored
            // entry is never read.
            if (!initialized || getValue() != value) {
                initialized = true
                getPreferences().edit().putString(key, adapter.serialize(value)).apply()
                super.setValue(value)
            }
        }
    }

    /**
     * The new key is kept for later writes, but its stored content is not loaded; if already
     * loaded and the value equals the current one, nothing is written under the new key.
     */
    fun setValueForKey(key: String, value: T) {
        if (this.key != key) {
            this.key = key
            synchronized(this) {
                if (!initialized || getValue() != value) {
                    initialized = true
                    getPreferences().edit().putString(key, adapter.serialize(value)).apply()
                    super.setValue(value)
                }
            }
        } else {
            setValue(value)
        }
    }

    /**
     * Loading first gives a new subscriber the stored value as its first item.
     */
    override fun subscribeActual(observer: Observer<in T>) {
        if (!initialized) {
            loadFromPreferences()
        }
        super.subscribeActual(observer)
    }
}
