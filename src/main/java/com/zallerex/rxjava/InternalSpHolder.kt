/*
 * Points a preference-backed subject at a preferences object chosen by the caller, through the
 * getPreferences override, with get and set as plain accessors.
 */
package com.zallerex.rxjava

import android.content.SharedPreferences
import org.snailya.kotlinparsergenerator.d

/**
 * A value kept under one key of the given preferences, its default until first set.
 */
class InternalSpHolder<T : Any>(private val preferences: SharedPreferences, key: String, defaultValue: T, adapter: d<T>)
    : PreferenceDefaultSubject<T>("", key, defaultValue, adapter) {

    override fun getPreferences(): SharedPreferences = preferences

    fun get(): T = getValue()

    fun set(value: T) = setValue(value)
}
