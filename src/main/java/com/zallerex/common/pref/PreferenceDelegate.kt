package com.zallerex.common.pref

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Base for delegated preferences on a PreferenceStore; an empty key means the property name is
 * used.
 */
abstract class PreferenceDelegate<T>(private val key: String) : ReadWriteProperty<PreferenceStore, T> {
    // Falls back to the property name when no explicit key was given
    protected val KProperty<*>.resolveKey
        get() = if (key.isEmpty()) name else key
}
