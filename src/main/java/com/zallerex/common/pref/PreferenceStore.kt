/*
 * Wraps one private SharedPreferences file with typed getters and setters that subclasses reach
 * through delegates such as StringPreference. Each write opens its own editor and finishes with
 * apply, so the change shows at once in memory and reaches the disk later.
 */
package com.zallerex.common.pref

import android.content.Context
import android.content.SharedPreferences

abstract class PreferenceStore(private val context: Context, private val fileName: String) {
    /**
     * Opened lazily, so the file is not loaded until the first read or write.
     */
    private val pref: SharedPreferences by lazy { context.getSharedPreferences(fileName, Context.MODE_PRIVATE) }

    fun clear() = pref.edit().clear().apply()

    fun remove(key: String) {
        // Empty keys are ignored here and in every put method, so such calls do nothing; the
        // getters have no such check.
        if(key.isEmpty()) return
        pref.edit().remove(key).apply()
    }

    /**
     * The elvis turns a null result from the platform into the default.
     */
    fun getString(key: String, default: String = ""): String = pref.getString(key, default) ?: default

    fun getInt(key: String, defaultValue: Int = -1): Int = pref.getInt(key, defaultValue)

    fun getFloat(key: String, defaultValue: Float = -1f): Float = pref.getFloat(key, defaultValue)

    fun getLong(key: String, defaultValue: Long = -1): Long = pref.getLong(key, defaultValue)

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean = pref.getBoolean(key, defaultValue)

    fun putString(key: String, value: String) {
        if(key.isEmpty()) return
        return pref.edit().putString(key, value).apply()
    }

    fun putInt(key: String, value: Int) {
        if(key.isEmpty()) return
        return pref.edit().putInt(key, value).apply()
    }

    fun putLong(key: String, value: Long) {
        if(key.isEmpty()) return
        return pref.edit().putLong(key, value).apply()
    }

    fun putFloat(key: String, value: Float) {
        if(key.isEmpty()) return
        return pref.edit().putFloat(key, value).apply()
    }

    fun putBoolean(key: String, value: Boolean) {
        if(key.isEmpty()) return
        return pref.edit().putBoolean(key, value).apply()
    }
}
